// Stand-in for AndroidX AppCompat's AlertDialog: the framework AlertDialog, with the obfuscated Builder members the app calls.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            dialog = new AlertDialog(context, themeResId);
        }

        // setMessage(int)
        public Builder g(int messageId) {
            dialog.setMessage(dialog.getContext().getText(messageId));
            return this;
        }

        // setPositiveButton
        public Builder j(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        // setNegativeButton
        public Builder h(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        // setCancelable
        public Builder d(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        // setView
        public Builder m(View view) {
            dialog.setView(view);
            return this;
        }

        // create
        public AlertDialog a() {
            return dialog;
        }
    }
}
