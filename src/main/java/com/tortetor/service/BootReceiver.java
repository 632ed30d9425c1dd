/*
 * Reacts to a received broadcast by logging its action and starting a service. On Android M and
 * later it schedules a one-off StartJobService job that runs between 1 and 15 seconds later; on
 * older versions it starts EasyTouchService directly with a fixed action string.
 */
package com.tortetor.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tortetor.util.AppUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppUtils.log("BootReceiver:" + intent.getAction());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ComponentName serviceName = new ComponentName(context, StartJobService.class);
            // Fixed job id 0, so scheduling again replaces any job still pending under that id.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            builder.setMinimumLatency(1000); // wait at least
            builder.setOverrideDeadline(15000); // maximum delay

            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());

        } else {
            Intent serviceIntent = new Intent(context, EasyTouchService.class);
            serviceIntent.setAction("com.truiton.foregroundservice.action.startforeground");
            context.startService(serviceIntent);
        }

    }

}
