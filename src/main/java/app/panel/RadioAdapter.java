/*
 * Lists options as radio buttons and keeps the checked state in the data. Checking a row clears
 * every option's flag, sets the tapped option, and redraws the list from the flags, so at most one
 * option stays checked after any tap.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.tortetor.assistivetouch.R;

import app.action.OptionItem;

import java.util.ArrayList;
import java.util.Iterator;

public class RadioAdapter extends ArrayAdapter {
    /**
     * Same list as the superclass; its elements must be OptionItem.
     */
    ArrayList items;
    Context context;
    public RadioAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioHolder holder;
        if(convertView==null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.select_radio_item, null, false);
            holder = new RadioHolder();
            holder.radioButton = convertView.findViewById(R.id.radio_btn);
            convertView.setTag(holder);
        } else {
            holder = (RadioHolder) convertView.getTag();
        }
        final OptionItem option = (OptionItem) items.get(position);

        // The listener is removed before setChecked so that restoring a reused button's state does
        // not fire the previous row's listener and change the data.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setChecked(option.isChecked());
        holder.radioButton.setSelected(option.isChecked());
        holder.radioButton.setText(option.getName());


        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored. A row only loses its check when another row is checked
                // and the redraw reads the cleared flag.
                if(isChecked) {
                    Iterator<OptionItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().setChecked(false);
                    }
                    option.setChecked(true);
                    notifyDataSetChanged();
                }

            }
        });

        return convertView;
    }
    private static class RadioHolder {
        RadioButton radioButton;
    }
}
