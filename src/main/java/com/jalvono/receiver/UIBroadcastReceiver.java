/*
 * Refreshes the downloads list screen on any broadcast by calling update on its static instance,
 * if one is set.
 */
package com.jalvono.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvono.cloud.activities.DownloadsListActivity;

public class UIBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (DownloadsListActivity.INSTANCE != null) {
                DownloadsListActivity.INSTANCE.update();
            }
        } catch (Exception e) {
            // Any failure in update is only logged, so the receiver never throws.
            e.printStackTrace();
        }
    }
}
