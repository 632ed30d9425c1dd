/*
 * Builds a premium purchase screen from an inflated layout and lists purchase plans taken from
 * billing ProductDetails. Fonts, margins and padding are set as fractions of the screen width.
 * InappContentView turns each product's d() entries and its a() details into PlanItemView rows.
 * Each row carries a PlanTag and is outlined by a SelectionBorderView; the first row added is
 * selected, and taps move the selection. The upgrade button hands the selected row's tag to the
 * OnPlanSelectListener, so a tap does something only after both setPremiumOnClick and setPrice
 * have run. The close button finishes the hosting Activity.
 */
package com.tortetor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.ProductDetails;
import com.tortetor.assistivetouch.R;

import java.util.Collections;
import java.util.List;

public final class PremiumView extends RelativeLayout {

    public final View upgradeButton;
    public final InappContentView plansView;
    /**
     * Gets the selected PlanTag when upgrade is tapped. While it is null, taps are ignored.
     */
    public OnPlanSelectListener planListener;

    public PremiumView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.premium_function_text_layout, this);

        // Every size comes from the screen width in pixels. On a 1080 px screen, marginLeft is 54,
        // pad is 13, the close button is 162 wide and the upgrade button gets 47 px of vertical
        // padding.
        final int w = getResources().getDisplayMetrics().widthPixels;
        final int marginLeft = w / 20;

        final MyText title = findViewById(R.id.text1);
        // Weight 600 at 5% of the screen width: 54 px on a 1080 px screen.
        title.applyFont(600, 5);
        //noinspection ConstantConditions
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        lp.setMargins(marginLeft, 0, marginLeft / 3, 0);

        final MyText szContent = findViewById(R.id.text2);
        szContent.applyFont(600, 5);
        // Set after applyFont, which also sets a text color, so white is the color that stays.
        szContent.setTextColor(Color.WHITE);
        szContent.setBackgroundResource(R.drawable.bg_button_rounded);
        szContent.setPadding(marginLeft / 2, 5, marginLeft / 2, 5);

        final View btnClose = findViewById(R.id.close);
        btnClose.setOnClickListener(new OnClickListener() {
            // Precondition: the constructor's context must be an Activity, or this cast throws
            // ClassCastException when the button is tapped.
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

        final int pad = marginLeft / 4;

        final View containerDetail = findViewById(R.id.detail);

        //noinspection ConstantConditions
        lp = (RelativeLayout.LayoutParams) containerDetail.getLayoutParams();
        lp.leftMargin = marginLeft;
        lp.rightMargin = marginLeft;

        //noinspection ConstantConditions
        lp = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
        lp.width = marginLeft * 3;

        final MyText txtPremiumDetail = findViewById(R.id.text3);
        txtPremiumDetail.setTextColor(Color.parseColor("#aaaaaa"));
        txtPremiumDetail.setGravity(Gravity.CENTER_HORIZONTAL);
        // Weight 400 at 2.7% of the width: 1080 * 2.7 / 100 = 29.16 px.
        txtPremiumDetail.applyFont(400, 2.7f);

        //noinspection ConstantConditions
        lp = (RelativeLayout.LayoutParams) txtPremiumDetail.getLayoutParams();
        lp.setMargins(marginLeft, 0, marginLeft, pad);

        upgradeButton = findViewById(R.id.btn_upgrade);
        // Multiplied before the integer division: 54 * 7 / 8 = 47.
        upgradeButton.setPadding(0, marginLeft * 7 / 8, 0, marginLeft * 7 / 8);

        //noinspection ConstantConditions
        lp = (RelativeLayout.LayoutParams) upgradeButton.getLayoutParams();
        lp.setMargins(marginLeft, 0, marginLeft, 0);

        plansView = findViewById(R.id.inapp_content);

        // Black replaces the headline color that applyFont set on the title.
        title.setTextColor(Color.BLACK);
        this.setBackgroundColor(Color.WHITE);

        upgradeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a selected row, a listener and a PlanTag tag. If any is missing, the tap
                // does nothing.
                if (plansView.selectedItem != null && planListener !=null && plansView.selectedItem.getTag() != null && plansView.selectedItem.getTag() instanceof PlanTag) {
                    planListener.onPlanSelected((PlanTag) plansView.selectedItem.getTag());
                }
            }
        });
    }

    public void setPremiumOnClick(OnPlanSelectListener listener) {
        this.planListener = listener;
    }

    public static class MyText extends AppCompatTextView {

        public MyText(Context context, AttributeSet attr) {
            super(context, attr);
        }

        /**
         * The numeric weight is used only on API 28 and up, where Typeface.create(family, weight,
         * italic) exists; older versions fall back to normal weight. Text size is ratio percent of
         * the screen width, so ratio 5 on a 720 px screen gives 36 px. The text color is also
         * reset to the headline color, so any other color must be set afterwards.
         */
        public final void applyFont(int weight, float ratio) {
            final int w = getResources().getDisplayMetrics().widthPixels;
            Typeface typeface = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    ? Typeface.create(Typeface.SANS_SERIF, weight, false)
                    : Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

            setTypeface(typeface);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, w * ratio / 100);
            setTextColor(getContext().getResources().getColor(R.color.text_headline_color));
        }
    }

    /**
     * An exception while building plan rows is printed and swallowed. Any rows added before it
     * stay in place.
     */
    public void setPrice(List<ProductDetails> products) {
        try {
            plansView.setPrice(products);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names a chosen plan. setPrice tags one-time rows with the product alone, and rows from d()
     * with the product plus that entry.
     */
    public static class PlanTag {
        public ProductDetails product;
        public ProductDetails.SubscriptionOfferDetails offer;

        public PlanTag(ProductDetails product) {
            this.product = product;
        }

        public PlanTag(ProductDetails p, ProductDetails.SubscriptionOfferDetails d) {
            product = p;
            offer = d;
        }
    }

    /**
     * Draws the rounded outline behind a plan row: grey when not selected, the accent color when
     * selected. PlanItemView sets selected and calls invalidate.
     */
    public final static class SelectionBorderView extends View {

        public final Paint paint;
        public boolean selected;

        public SelectionBorderView(Context context) {
            super(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The 6 px stroke is centred on the path, so the 3 px inset in onDraw keeps the whole
            // stroke inside the view.
            paint.setStrokeWidth(6);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!selected) {
                paint.setShader(null);
                paint.setColor(Color.parseColor("#aaaaaa"));
            } else {
                paint.setColor(getResources().getColor(R.color.colorAccent));
            }

            // Corner radius is 4% of the screen width: 43.2 px on a 1080 px screen.
            float radius = 4f * getResources().getDisplayMetrics().widthPixels / 100;
            canvas.drawRoundRect(3, 3, getWidth() - 3, getHeight() - 3, radius, radius, paint);
        }
    }

    /**
     * One selectable plan row. The border fills the row behind everything else, the icon is
     * centred vertically at the start, a single-line title sits to its end, and an italic
     * description sits below the icon, lined up with the title.
     */
    public final static class PlanItemView extends RelativeLayout {
        public final TextView title;
        public final ImageView icon;
        public final SelectionBorderView border;
        private final TextView description;
        public int textColor;

        public PlanItemView(Context context) {
            super(context);

            // Added first, with MATCH_PARENT (-1) both ways, so it lies under the later children
            // and spans the whole row.
            border = new SelectionBorderView(context);
            addView(border, -1, -1);

            int sw = getResources().getDisplayMetrics().widthPixels;
            int pad = sw / 10;
            setPadding(pad, 0, pad, 0);

            icon = new ImageView(context);
            // The title and description are placed against this id with END_OF and BELOW.
            icon.setId(767);
            icon.setImageResource(R.drawable.ic_text_go_premium);

            // On a 1080 px screen: icon 43 px, margin m 43 px, row padding 108 px.
            int iSize = sw * 4 / 100;
            LayoutParams lp = new LayoutParams(iSize, iSize);
            int m = sw / 25;
            lp.setMargins(m, 0, m, 0);
            lp.addRule(CENTER_VERTICAL);
            addView(icon, lp);

            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sw * 3.6f / 100f);
            title.setSingleLine();
            lp = new LayoutParams(-1, -2);
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(RelativeLayout.END_OF, icon.getId());
            addView(title, lp);

            description = new TextView(context);
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, sw * 3f / 100f);
            description.setTypeface(null, Typeface.ITALIC);
            lp = new LayoutParams(-1, -2);
            lp.addRule(BELOW, icon.getId());
            // A left margin of 2*m + iSize equals the icon's left margin plus its width plus its
            // right margin, so the description starts right under the title.
            lp.setMargins(2 * m + iSize, context.getResources().getDimensionPixelOffset(R.dimen._5sdp), m, 0);
            addView(description, lp);

        }

        public void setDesText(String s) {
            if (description != null) {
                description.setText(s);
            }
        }

        /**
         * A selected row shows the premium icon and the color last given to setTextColor. Other
         * rows show a grey title and the not-chosen icon.
         */
        public final void setSelectedView(boolean selected) {
            border.selected = selected;
            border.invalidate();

            int icRes;
            if (selected) {
                icRes = R.drawable.ic_text_go_premium;
                title.setTextColor(textColor);
            } else {
                icRes = R.drawable.bg_im_not_choose;
                title.setTextColor(Color.parseColor("#aaaaaa"));
            }
            icon.setImageResource(icRes);
        }

        public final void setText(String s) {
            title.setText(s);
        }

        /**
         * Stored so that setSelectedView can bring the color back when the row is selected again.
         */
        public void setTextColor(int c) {
            title.setTextColor(c);
            textColor = c;
        }
    }

    public static final class InappContentView extends LinearLayout {

        /**
         * The highlighted row. setPrice sets it to the first row added, and taps on rows change
         * it. The upgrade button reads it.
         */
        public PlanItemView selectedItem;

        public InappContentView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
        }

        /**
         * Adds rows in two passes: first one row for each entry of each product's d(), then one
         * row for each product whose a() is not null. Every a() row therefore comes after all the
         * d() rows. Null or empty input adds nothing, and rows are added after any that are
         * already there.
         */
        public void setPrice(List<ProductDetails> products) {
            if (products == null || products.size() == 0) {
                return;
            }

            for (ProductDetails p : products) {
                if (p == null || p.d() == null) {
                    continue;
                }
                // offers, cheapest first phase price first
                List<ProductDetails.SubscriptionOfferDetails> offers = p.d();
                try {
                    // Sorts the list in place, ascending by the long from c().a().get(0).b() of
                    // each entry. If a lookup throws, the error is printed and the rows follow the
                    // list as it stands after the failed sort.
                    Collections.sort(offers, (first, second) -> Long.compare(first.c().a().get(0).b(),
                            second.c().a().get(0).b()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reset for each product, so the first row of every product gets no top margin.
                int index = 0;
                for (ProductDetails.SubscriptionOfferDetails o : p.d()) {
                    PlanItemView item = new PlanItemView(getContext());
                    // The shown price is a() of the first element of c().a().
                    final String priceTxt = o.c().a().get(0).a();
                    String type = getContext().getString(R.string.month);
                    String des = "";
                    // An identifier not listed keeps the month label and an empty description.
                    // "three-month" sets a label but no description.
                    switch (o.a()) {
                        case "one-month":
                            type = getContext().getString(R.string.month);
                            des = getContext().getString(R.string.billed_monthly);
                            break;
                        case "three-month":
                            type = getContext().getString(R.string.three_months);
                            break;
                        case "one-year":
                            type = getContext().getString(R.string.year);
                            des = getContext().getString(R.string.billed_annually);
                            break;
                    }
                    item.setTextColor(Color.BLACK);
                    item.setText(priceTxt + "/" + type);
                    item.setDesText(des);
                    item.setTag(new PlanTag(p, o));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.item_subs_plan_height));
                    if (index > 0) {
                        lp.topMargin = getResources().getDimensionPixelOffset(R.dimen._20sdp);
                    }
                    addView(item, lp);
                    // Only a row added while selectedItem is null becomes selected; every later
                    // row starts unselected, even across repeated setPrice calls.
                    if (selectedItem == null) {
                        selectedItem = item;
                        item.setSelectedView(true);
                    } else {
                        item.setSelectedView(false);
                    }
                    // A tap unmarks the previous row and marks this one. Tapping the row that is
                    // already selected leaves it selected.
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedItem != null) {
                                selectedItem.setSelectedView(false);
                            }
                            selectedItem = item;
                            item.setSelectedView(true);
                        }
                    });
                    index++;
                }
            }

            for (ProductDetails p : products) {
                if (p.a() != null) {
                    ProductDetails.OneTimePurchaseOfferDetails pr = p.a();
                    PlanItemView item = new PlanItemView(getContext());
                    item.setTextColor(Color.BLACK);
                    // The title is a() of the one-time details, then " - ", then the lifetime
                    // label.
                    item.setText(pr.a() + " - " + getResources().getString(R.string.lifetime_access));
                    item.setDesText(getResources().getString(R.string.lifetime_detail));
                    item.setTag(new PlanTag(p));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.item_subs_plan_height));
                    // Set without an index check, so these rows get the top margin even when no
                    // d() row comes before them.
                    lp.topMargin = getResources().getDimensionPixelOffset(R.dimen._20sdp);
                    addView(item, lp);
                    if (selectedItem == null) {
                        selectedItem = item;
                        item.setSelectedView(true);
                    } else {
                        item.setSelectedView(false);
                    }

                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedItem != null) {
                                selectedItem.setSelectedView(false);
                            }
                            selectedItem = item;
                            item.setSelectedView(true);
                        }
                    });
                }
            }

        }

    }

    /**
     * Called by the upgrade button with the selected row's tag.
     */
    public interface OnPlanSelectListener {
        void onPlanSelected(PlanTag tag);
    }
}
