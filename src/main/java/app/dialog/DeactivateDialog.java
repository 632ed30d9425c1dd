/*
 * Asks the user to confirm deactivation with Cancel and OK text buttons. Cancel only closes the
 * dialog, while OK calls the owner's onOverlayShown and then dismisses. The constructor shows the
 * dialog last, after both click handlers are attached.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tortetor.assistivetouch.OverlayCallback;
import com.tortetor.assistivetouch.R;

public class DeactivateDialog extends Dialog {
    /**
     * Receives the confirmation; it must be non-null by the time OK is tapped.
     */
    private OverlayCallback owner;

    public DeactivateDialog(Context context, OverlayCallback owner, int themeResId) {
        super(context, themeResId);

        this.owner = owner;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.deactive_dialog);
        final TextView cancel = findViewById(R.id.btCancel);
        final TextView ok = findViewById(R.id.btOK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeactivateDialog.this.owner.onOverlayShown();
                dismiss();
            }
        });
        show();
    }
}
