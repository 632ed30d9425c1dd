/*
 * Fills list rows with an icon and a label for each action item, reusing row views through a
 * holder kept in the view tag. Labels come from the action registry's label map by action code,
 * falling back to the item's own name. Icons come from a drawable id or name; for action 2000 the
 * inner task loads the installed app's icon off the main thread. The task checks the image view's
 * tag before drawing, so a row reused for another item is not overwritten by a late result. A row
 * with a null or incomplete item shows a "none" label and a close icon.
 */
package app.panel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetor.assistivetouch.R;
import com.tortetor.util.AppUtils;

import app.data.ActionRegistry;

import app.action.ActionItem;

import java.util.ArrayList;

public class ActionListAdapter extends ArrayAdapter {
    /**
     * Same list that was passed to the superclass; the positions given to getView index into it.
     */
    ArrayList items;
    Context context;
    /**
     * Taken once from the context and used by IconLoadTask to look up app icons by package name.
     */
    PackageManager packageManager;

    public ActionListAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
        packageManager=context.getPackageManager();

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionViewHolder holder;
        // A new row is inflated and its two child views are cached in a holder stored as the row's
        // tag. A recycled row reuses that holder, so the view lookups run once per row view.
        if(convertView==null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.custom_action_setting_layout, null, false);
            holder = new ActionViewHolder();
            holder.iconView = convertView.findViewById(R.id.custom_button_layout_img);
            holder.labelView = convertView.findViewById(R.id.custom_button_layout_text);
            convertView.setTag(holder);
        } else {
            holder = (ActionViewHolder)convertView.getTag();
        }
        ActionItem item = (ActionItem)items.get(position);
        // An icon load still running for the row's previous item sees another tag and skips.
        holder.iconView.setTag(item);
        // A row is drawn only when the item exists, has a non-zero action code, and has both a
        // name and an icon id; anything else falls to the "none" row at the end.
        if(item!=null&&item.getAction()!=0&&item.getActionName()!=null&&item.getIconId()!=null) {
            String iconName = item.getIconId();
            if(iconName==null) {
                iconName =  "ic_close_white" ;
            }
            int iconId;
            // An icon id can be stored as a number, which is used directly as a resource id, or as
            // a drawable name resolved at runtime. getIdentifier returns 0 for an unknown name,
            // and the iconId>0 check below then leaves the image alone.
            if(AppUtils.isNumeric(iconName)) {
                iconId = Integer.parseInt(iconName);
            } else {
                iconId = context.getResources().getIdentifier(iconName,
                        "drawable", context.getPackageName());
            }
            if(!item.equals(ActionRegistry.EMPTY_ITEM)) {
                convertView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.labelView.setVisibility(View.VISIBLE);
                try {
                    // Any exception here, from a code with no label entry or a missing string
                    // resource, goes to the catch and shows the item's own name instead.
                    int labelId = ActionRegistry.getLabelIds().get(item.getAction());

                    holder.labelView.setText(context.getResources().getText(labelId));
                } catch (Exception e) {
                    holder.labelView.setText(item.getActionName());
                }
                // action 2000 shows the icon of the installed app it refers to
                if(item.getAction() == 2000 && item.getPackageName()!=null) {
                    new IconLoadTask(holder.iconView).execute(new String[]{item.getPackageName()});

                } else if(iconId>0){
                    holder.iconView.setImageResource(iconId);

                }
                // An empty name hides the label even when a registry label was just set.
                if(item.getActionName().equals("")) {
                    holder.labelView.setVisibility(View.GONE);
                } else {
                    holder.labelView.setVisibility(View.VISIBLE);
                }


                // This runs after the label and icon are set. For 1008 and 1012, fixed strings
                // replace the registry label and the item's value picks the drawable level; codes
                // 1004–1007 and 1010 show level 1. For example, an item with action 1012 and value
                // 2 shows level 2 of its icon with the sound-mode label.
                switch (item.getAction()) {
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1010:{
                            holder.iconView.setImageLevel(1);
                            break;
                        }

                    case 1008:{

                        holder.iconView.setImageLevel(item.getValue());
                        holder.labelView.setText(R.string.rote_screen);
                        break;
                    }
                    case 1012:{
                        holder.iconView.setImageLevel(item.getValue());
                        holder.labelView.setText(R.string.menu_sound_mode);
                        break;
                    }

                }
            }

        } else {
            // Fallback row for a null item or one missing its action, name or icon id.
            holder.iconView.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(context.getString(R.string.menu_action_none));
            holder.iconView.setImageResource(R.drawable.ic_close_white);
        }
        return convertView;
    }
    private static class ActionViewHolder {
        ImageView iconView;
        TextView labelView;
    }

    /**
     * One icon lookup is started per bind; the first execute parameter is the package name.
     */
    class IconLoadTask extends AsyncTask
    {
        private ImageView target;
        private Object item;
        public IconLoadTask(ImageView target) {
            this.target = target;
            // Records the tag set just before execute, which is the item the row showed when the
            // load began.
            this.item = target.getTag();
        }

        protected Drawable loadIcon(String names[]) {
            Drawable icon = null;
            try {
                // getApplicationIcon throws for a package that is not installed. The exception is
                // swallowed and null is returned, which applyIcon turns into the action_add
                // placeholder.
                icon = packageManager
                        .getApplicationIcon(names[0]);

            } catch (Exception e) {

            }
            return icon ;
        }
        protected void applyIcon(Drawable result) {
            // This is a reference comparison: if the row has since been bound to another item, the
            // result belongs to a stale row and is dropped.
            if(target.getTag()!=item) {
                return;
            }
            if(result!=null && target!=null) {
                target.setImageDrawable(result);
            }else {
                target.setImageResource(R.drawable.action_add);
            }

        }

        /**
         * Runs on a worker thread; its result is handed to onPostExecute on the main thread, where
         * views may be touched.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadIcon((String[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            Drawable img = (Drawable)result;
            applyIcon(img);
        }
    }

}
