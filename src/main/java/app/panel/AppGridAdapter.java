/*
 * Shows apps in a RecyclerView where each row's view type is the item's state field. State 1 gets
 * an ad card; any other state gets an icon-and-title cell. Binding fills only the app cells,
 * loading the icon with Glide and sending taps, with the tapped item, to the listener given at
 * construction.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tortetor.assistivetouch.R;
import com.tortetor.util.AppUtils;
import com.tortetor.view.NativeAdCardView;

import app.action.AppItem;

import java.util.ArrayList;

public class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor takes a raw list, so its elements must be AppItem, or reads here fail with a
     * cast error.
     */
    ArrayList<AppItem> items;
    Context context;
    private OnAppClickListener listener;
    public interface OnAppClickListener {
        void onAppClick(AppItem app);
    }

    public AppGridAdapter(Context context, ArrayList items, OnAppClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The state value doubles as the view type, so onCreateViewHolder sees every state that
        // appears; only 1 is treated specially.
        return items.get(position).state;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppUtils.log("");

        // Ad rows created for view type 1 are CustomViewHolder instances and get no binding here.
        if (holder instanceof  AppViewHolder) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            final AppItem item = items.get(position);
            viewHolder.labelView.setText(item.getTitle());
            // The final item is captured on each bind, so a reused cell reports the item it
            // currently shows.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppClick(item);
                }
            });
            // Glide ties the request to the context and replaces any earlier load into the same
            // ImageView when the cell is reused.
            Glide.with(context)
                    .load(item.getIcon())
                    .into(viewHolder.iconView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==1) {
            NativeAdCardView nativeAdCard = new NativeAdCardView(parent.getContext());
            return new CustomViewHolder(nativeAdCard);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new AppViewHolder(inflater.inflate(R.layout.custom_app_layout, null, false));
        }


    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;
        View contentView;
        public AppViewHolder(View v) {
            super(v);
            labelView = v.findViewById(R.id.custom_button_layout_text);
            iconView = v.findViewById(R.id.custom_button_layout_img);
            contentView = v.findViewById(R.id.content);
        }
    }
    /**
     * Wraps the ad card view and has no fields of its own.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }
}
