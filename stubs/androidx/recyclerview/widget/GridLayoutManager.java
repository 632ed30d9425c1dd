// Stand-in for AndroidX RecyclerView's GridLayoutManager: rows of spanCount columns, each item as wide as its span size.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    void fill(LinearLayout list, ArrayList<View> items) {
        LinearLayout row = null;
        int used = 0;
        for (int position = 0; position < items.size(); position++) {
            int span = Math.min(spanCount, spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position));
            // An item that does not fit in the rest of the row starts a new row.
            if (row == null || used + span > spanCount) {
                row = new LinearLayout(list.getContext());
                row.setWeightSum(spanCount);
                list.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            row.addView(items.get(position), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, span));
            used += span;
        }
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
