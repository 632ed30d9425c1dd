/*
 * Shows a grid of selectable actions in a title-less dialog with a transparent background and
 * reports the tapped grid position to a listener. The constructor picks the action list from
 * ActionRegistry by ActionType, binds it through ActionListAdapter and shows the dialog right
 * away, so callers attach the listener to a dialog that is already visible. The position passed to
 * onSelect indexes the registry list chosen here.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortetor.assistivetouch.R;
import com.tortetor.util.AppUtils;

import java.util.ArrayList;

import app.action.ActionItem;
import app.data.ActionRegistry;
import app.panel.ActionListAdapter;

public class ActionSelectDialog extends Dialog {
    ArrayList<ActionItem> actions;
    private ActionSelectListener listener;

    public ActionSelectDialog(Context context, ActionType type) {
        super(context);

        // applyLanguage runs before setContentView, so whatever it changes is in place before the
        // layout is inflated.
        AppUtils.applyLanguage(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.select_action_layout);

        final GridView grid = findViewById(R.id.select_action_gv_icon);

        // The enum has only two constants, so each non-null type assigns a list before size() is
        // read below.
        if (type == ActionType.POPUP_ACTION) {
            actions = ActionRegistry.getPopupActions();
        } else if (type == ActionType.GESTURE_ACTION) {
            actions = ActionRegistry.getGestureActions();
        }
        AppUtils.log("Action list : " + actions.size());
        grid.setAdapter(new ActionListAdapter(context, 0, actions));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setListener must be called before the first tap; the dialog closes itself right
                // after reporting.
                listener.onSelect(position);
                dismiss();
            }
        });

        setCanceledOnTouchOutside(true);
        show();
    }

    public void setListener(ActionSelectListener listener) {
        this.listener = listener;
    }

    public enum ActionType {
        POPUP_ACTION,
        GESTURE_ACTION,
    }

    public interface ActionSelectListener {
        void onSelect(int position);
    }
}
