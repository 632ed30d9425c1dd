/*
 * Shows the application's background colors in a grid as an overlay window, marks the color
 * currently in use, and reports the tapped index to a SelectionListener. The constructor shows the
 * window before setting its layout, then reads the current color and the color array from
 * EasyTouchApplication. It keeps the adapter's selection in step with taps. Any exception thrown
 * during setup is caught inside the constructor, so it never reaches the caller.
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
import app.panel.ColorAdapter;

public class BackgroundPickerDialog extends Dialog {
    /**
     * Position of the current color in app.getBackgroundColors(), or -1 when that color is not in
     * the array.
     */
    int selectedIndex;
    int currentBackgroundId;
    private SelectionListener listener;
    private EasyTouchApplication app;
    public BackgroundPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        try {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Below Android O the window uses TYPE_SYSTEM_ALERT; from O on it uses
            // TYPE_APPLICATION_OVERLAY, the overlay type the platform accepts there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            setCanceledOnTouchOutside(true);
            show();

            app = (EasyTouchApplication) context.getApplicationContext();
            currentBackgroundId = app.getDisplayColor();
            // Both the index and the adapter below use the same getBackgroundColors() array, so
            // positions line up between them.
            selectedIndex = indexOf(currentBackgroundId, app.getBackgroundColors());

            setContentView(R.layout.color_activity_layout);

            final GridView grid = findViewById(R.id.theme_activity_gv_background);
            final ColorAdapter adapter = new ColorAdapter(context, 0, app.getBackgroundColors());
            adapter.setSelectedPosition(selectedIndex);
            grid.setAdapter(adapter);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // setListener must be called before the first tap; the reported position
                    // indexes getBackgroundColors().
                    listener.onSelected(position);
                    adapter.setSelectedPosition(position);
                    dismiss();
                }
            });
        } catch (Exception r) {

        }
    }

    //Get item index of their ID
    int indexOf(int id, Integer[] array) {
        // Linear scan that returns the first matching position, e.g. id equal to array[2] gives 2,
        // and -1 when nothing matches or the array is empty.
        for (int i = 0; i < array.length; i++)
            if (id == array[i]) return i;

        return -1;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
