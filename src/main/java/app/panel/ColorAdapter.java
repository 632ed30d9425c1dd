/*
 * Shows color swatches from an array of color ints and marks at most one of them, the selected
 * position, with a check view. Setting the selection redraws the visible rows. Each getView call
 * recomputes the check, so a reused row never keeps another row's mark.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tortetor.assistivetouch.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ColorAdapter extends ArrayAdapter {
    Integer[] colors;
    Context context;
    public ColorAdapter(Context context, int textViewResourceId, Integer[] objects) {
        super(context, textViewResourceId, objects);
        this.colors = objects;
        this.context = context;
    }
    /**
     * -1 means no selection; any value outside the array also leaves every check hidden.
     */
    int selectedPosition = -1;
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Makes getView run again for the visible rows so the check moves.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorHolder holder;
        if(convertView==null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.color_item_layout, null, false);
            holder = new ColorHolder();
            holder.swatchView = convertView.findViewById(R.id.theme_item_layout_img);
            holder.checkView = convertView.findViewById(R.id.color_item_layout_check);
            convertView.setTag(holder);
        } else {
            holder = (ColorHolder)convertView.getTag();
        }

        // The color fills the circle behind a transparent image with no border, so only the swatch
        // color shows.
        holder.swatchView.setCircleBackgroundColor(colors[position]);
        holder.swatchView.setImageResource(R.color.transparent);
        holder.swatchView.setBorderWidth(0);
        holder.checkView.setVisibility(selectedPosition>=0&&selectedPosition==position ? View.VISIBLE : View.GONE);

        return convertView;
    }
    private static class ColorHolder {
        CircleImageView swatchView;
        ImageView checkView;

    }

}
