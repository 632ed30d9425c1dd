/*
 * Runs on the UI thread after each countdown step: it shows the remaining seconds with a scale-in
 * animation or, once the count is zero, hides the counter and starts the recorder.
 */
package com.tortetor.assistivetouch;

import android.content.Intent;
import android.view.View;

import com.tortetor.service.ScreenRecorderService;

class CountdownTickTask implements Runnable {
    final CountdownTask countdownTask;

    CountdownTickTask(CountdownTask countdownTask) {
        this.countdownTask = countdownTask;
    }

    @Override
    public void run() {
        // Starting from 3, the ticks show 2 and then 1; the third tick sees 0 and launches
        // recording, about three seconds after capture was granted.
        if (countdownTask.activity.countdownSeconds > 0) {
            countdownTask.counterView.setText("" + countdownTask.activity.countdownSeconds);
            this.countdownTask.activity.setViewScaleIn(countdownTask.counterView);
        } else {
            countdownTask.counterView.setVisibility(View.GONE);
            final Intent intent = new Intent(countdownTask.activity.getApplicationContext(), ScreenRecorderService.class);
            intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
            intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", countdownTask.resultCode);
            // putExtras copies every extra of the screen-capture result Intent, so the service
            // receives them together with the result code.
            intent.putExtras(countdownTask.resultData);
            countdownTask.activity.startService(intent);
            countdownTask.activity.finish();
        }

    }
}
