/*
 * Counts down on a worker thread in one-second steps. After each sleep it decrements the
 * activity's shared countdownSeconds and posts a CountdownTickTask to the UI thread. The tick task
 * starts the recorder once the count reaches zero. The screen-capture result code and Intent are
 * held here so they can be forwarded to ScreenRecorderService.
 */
package com.tortetor.assistivetouch;

import android.content.Intent;
import android.widget.TextView;

import com.tortetor.service.ScreenRecorderService;

class CountdownTask implements Runnable {
    final TransparentScreenRecordActivity activity;
    final TextView counterView;
    final int resultCode;
    final Intent resultData;

    CountdownTask(TransparentScreenRecordActivity activity, TextView counterView, int resultCode, Intent resultData) {
        this.activity = activity;
        this.counterView = counterView;
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    @Override
    public void run() {
        // The condition reads the activity's field on every pass, so a starting value of 3 gives
        // three sleeps and three posted ticks.
        while (this.activity.countdownSeconds > 0) {
            try {
                Thread.sleep(1000);
                this.activity.countdownSeconds--;
                this.activity.runOnUiThread(new CountdownTickTask(this));
            } catch (InterruptedException e) {
                e.printStackTrace();
                final Intent intent = new Intent(activity.getApplicationContext(), ScreenRecorderService.class);
                intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
                intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", this.resultCode);
                intent.putExtras(this.resultData);
                this.activity.startService(intent);
                this.activity.finish();
            }

        }
    }
}
