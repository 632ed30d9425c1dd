/*
 * Shows theme previews, each entry a drawable resource name resolved into an image when the row is
 * drawn, with row views reused through a holder in the view tag.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tortetor.assistivetouch.R;

import java.util.ArrayList;

public class ThemeAdapter extends ArrayAdapter {
    /**
     * Drawable resource names, not ids; this is the same list the superclass holds.
     */
    ArrayList<String> themeNames;
    Context context;
    public ThemeAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.themeNames = objects;
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeHolder holder;
        if(convertView==null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.theme_item_layout, null, false);
            holder = new ThemeHolder();
            holder.iconView = convertView.findViewById(R.id.theme_item_layout_img);
            convertView.setTag(holder);
        } else {
            holder = (ThemeHolder)convertView.getTag();
        }

        String iconName = themeNames.get(position);
        // getIdentifier returns 0 for a name with no drawable in this package. The image is then
        // not set, so the view keeps whatever it showed before.
        int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        if(iconId>0) {
            holder.iconView.setImageResource(iconId);

        }

        return convertView;
    }
    private static class ThemeHolder {
        ImageView iconView;
    }
}
