/*
 * Lets the user choose one value for resolution, bit rate or frame rate from a radio list, titled
 * by OptionType. The current value is read from EventPrefs under the type's key, with defaults of
 * 1080, 8 and 25, and the matching row starts checked. Tapping only moves the check mark. The
 * dismiss listener saves the checked value to EventPrefs and writes its label into the caller's
 * summary TextView, so any way of closing the dialog commits the choice.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetor.assistivetouch.R;
import com.tortetor.util.EventPrefs;

import java.util.ArrayList;

import app.action.OptionItem;
import app.panel.RadioAdapter;

public class OptionPickerDialog extends Dialog {
    /**
     * Shared by the click and dismiss listeners; the checked flags on these items are the only
     * record of the pending choice.
     */
    ArrayList<OptionItem> options;
    /**
     * Set together with options from the type, so the dismiss listener saves to the preference the
     * list was read from.
     */
    private String optionKey;

    public OptionPickerDialog(final Context context, OptionType type, final TextView summary) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.select_resolution_layout);

        ListView listView = findViewById(R.id.listView);
        TextView title = findViewById(R.id.title);

        int value = 0;
        if (type == OptionType.RESOLUTION) {
            options = resolutionOptions();
            title.setText(R.string.txt_resolution);
            optionKey = EventPrefs.KEY_RESOLUTION;
            // Each default is present in its list, so with nothing stored exactly one row starts
            // checked.
            value = EventPrefs.getInt(optionKey, 1080, context);
        } else if (type == OptionType.BIT_RATE) {
            options = bitRateOptions();
            title.setText(R.string.txt_bit_rate);
            optionKey = EventPrefs.KEY_BIT_RATE;
            value = EventPrefs.getInt(optionKey, 8, context);
        } else if (type == OptionType.FRAME_RATE) {
            options = frameRateOptions();
            title.setText(R.string.txt_frame_rate);
            optionKey = EventPrefs.KEY_FRAME_RATE;
            value = EventPrefs.getInt(optionKey, 25, context);
        }
        // If the stored value matches no item, nothing is checked; dismissing then saves nothing
        // and leaves the summary unchanged.
        for (OptionItem o : options) {
            if (o.getValue() == value)
                o.setChecked(true);
        }
        final RadioAdapter adapter = new RadioAdapter(context, 0, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every item before checking the tapped one keeps a single selection,
                // e.g. tapping "720P" at position 4 unchecks "1080P".
                for (OptionItem o : options) {
                    o.setChecked(false);
                }
                options.get(position).setChecked(true);
                adapter.notifyDataSetChanged();
            }
        });

        // Cancel does not revert anything: the dismiss listener still saves whatever row is
        // checked.
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The click handler keeps at most one item checked, so at most one value is
                // written.
                for (OptionItem o : options) {
                    if (o.isChecked()) {
                        EventPrefs.putInt(optionKey, o.getValue(), context);
                        summary.setText(o.getLabel());
                    }
                }
            }
        });

        show();
    }

    /**
     * List order sets the row positions; values are stored as plain ints, e.g. choosing "720P"
     * stores 720.
     */
    private ArrayList resolutionOptions() {
        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(false, 240, "240P"));
        options.add(new OptionItem(false, 360, "360P"));
        options.add(new OptionItem(false, 480, "480P"));
        options.add(new OptionItem(false, 540, "540P"));
        options.add(new OptionItem(false, 720, "720P"));
        options.add(new OptionItem(false, 1080, "1080P"));
        return options;
    }

    /**
     * Values are frames per second, e.g. "30 FPS" stores 30.
     */
    private ArrayList frameRateOptions() {
        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(false, 15, "15 FPS"));
        options.add(new OptionItem(false, 20, "20 FPS"));
        options.add(new OptionItem(false, 25, "25 FPS"));
        options.add(new OptionItem(false, 30, "30 FPS"));
        return options;
    }

    /**
     * Values are whole megabits per second, e.g. "12 Mbps" stores 12.
     */
    private ArrayList bitRateOptions() {
        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(false, 2, "2 Mbps"));
        options.add(new OptionItem(false, 3, "3 Mbps"));
        options.add(new OptionItem(false, 4, "4 Mbps"));
        options.add(new OptionItem(false, 5, "5 Mbps"));
        options.add(new OptionItem(false, 8, "8 Mbps"));
        options.add(new OptionItem(false, 12, "12 Mbps"));
        return options;
    }

    public enum OptionType {
        RESOLUTION,
        BIT_RATE,
        FRAME_RATE,
    }
}
