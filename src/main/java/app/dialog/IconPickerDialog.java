/*
 * Shows the app's theme icon list in a grid as an overlay window, reports the tapped position to a
 * SelectionListener, then dismisses. The layout is set before show() and again after it, and the
 * grid is looked up only after the second call, so the adapter goes on the content actually
 * displayed. Any exception thrown during setup is caught inside the constructor.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortetor.assistivetouch.EasyTouchApplication;
import com.tortetor.assistivetouch.R;

import app.action.SelectionListener;
import app.panel.ThemeAdapter;

public class IconPickerDialog extends Dialog {
    private SelectionListener listener;
    private EasyTouchApplication app;
    public IconPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        try {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.theme_activity_layout);
            // TYPE_SYSTEM_ALERT below Android O and TYPE_APPLICATION_OVERLAY from O on, the
            // overlay type the platform accepts on each side.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            setCanceledOnTouchOutside(true);
            show();

            app = (EasyTouchApplication) context.getApplicationContext();

            // Setting the layout again replaces the earlier content, so views must be found after
            // this call to be the ones on screen.
            setContentView(R.layout.theme_activity_layout);

            final GridView grid = findViewById(R.id.theme_activity_gv_icon);
        // The adapter's rows follow app.getThemeList() order, which is what makes the reported
        // position usable as an index into it.
        grid.setAdapter(new ThemeAdapter(context, 0, app.getThemeList()));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setListener must be called before the first tap. The position indexes
                // app.getThemeList().
                listener.onSelected(position);
                dismiss();
            }
        });}catch (Exception j){
            
        }

    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
