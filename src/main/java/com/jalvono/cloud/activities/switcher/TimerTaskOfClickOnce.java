/*
 * Performs one click on a stored view from a timer: run(), on the Timer thread, sends the view in
 * a message to timerHandler, which clicks it.
 */
package com.jalvono.cloud.activities.switcher;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.TimerTask;

public class TimerTaskOfClickOnce extends TimerTask {
    /**
     * Handler() binds to the looper of the thread that builds the task, so create the task on a
     * looper thread such as the UI thread.
     */
    Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            View v = (View) msg.obj;
            if (v != null) {
                v.performClick();
            }

        }
    };

    private View mView;

    TimerTaskOfClickOnce(View v) {
        mView = v;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        message.obj = mView;
        timerHandler.sendMessage(message);
    }
}
