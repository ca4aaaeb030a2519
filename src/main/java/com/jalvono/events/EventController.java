package com.jalvono.events;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the download events to their listeners on the main thread.
 */
public final class EventController {

	private static EventController INSTANCE = null;

	private final List<IDownloadEventsListener> mDownloadListeners = new ArrayList<IDownloadEventsListener>();

	public static synchronized EventController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EventController();
		}
		return INSTANCE;
	}

	private EventController() {
	}

	public void addDownloadListener(IDownloadEventsListener listener) {
		mDownloadListeners.add(listener);
	}

	public void removeDownloadListener(IDownloadEventsListener listener) {
		mDownloadListeners.remove(listener);
	}

	public void fireDownloadEvent(final String eventName, final Object eventParam) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (IDownloadEventsListener listener : new ArrayList<IDownloadEventsListener>(mDownloadListeners)) {
					listener.onDownloadEvent(eventName, eventParam);
				}
			}
		});
	}
}
