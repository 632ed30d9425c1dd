// Stand-in for AndroidX Core's NotificationCompat: a Builder over the framework Notification.Builder, with the obfuscated members the app calls.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        // build
        public Notification b() {
            return builder.build();
        }

        // setAutoCancel
        public Builder f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        // setContentIntent
        public Builder h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        // setContentText
        public Builder i(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        // setContentTitle
        public Builder j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        // setCustomContentView
        public Builder k(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        // setForegroundServiceBehavior (1 = show immediately)
        public Builder n(int behavior) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(behavior);
            }
            return this;
        }

        // setLargeIcon
        public Builder o(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        // setOngoing
        public Builder q(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        // setPriority
        public Builder r(int priority) {
            builder.setPriority(priority);
            return this;
        }

        // setShowWhen
        public Builder s(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }

        // setSmallIcon
        public Builder t(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // setTicker
        public Builder v(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        // setWhen
        public Builder w(long when) {
            builder.setWhen(when);
            return this;
        }
    }
}
