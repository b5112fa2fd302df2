/*
 * Shows VIP plans as a grid of checkable cards, styled by one of three look types, and tracks the
 * chosen plan. setType sets colours, background, countdown tint and horizontal gap, and update
 * recomputes card size from that gap. setData then rebuilds the cards through addCards, after
 * which applyInitialChecked checks the card whose id was requested and scrolls a
 * HorizontalScrollView parent to it. Each card shows a title, unit price, total and struck-through
 * original price, and the first card can carry a limited-time discount with a countdown. Taps and
 * setCheckedIndex share checkedIndex with the initial check; only taps notify OnItemClickListener.
 */
package com.galtenor.kxqp.ui.vip;

import account.dialog.TextFormatter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.pay.bean.GoodsBean;
import com.galtenor.kxqp.pay.bean.GoodsListBean;
import com.galtenor.kxqp.ui.widget.CountdownTimeView;

import vip.VipUtilsKt;

import java.util.List;

public class VipGridLayout extends GridLayout {

    public Context context;
    public LinearLayout.LayoutParams cardParams;
    public int cardWidth;
    public OnItemClickListener itemClickListener;
    public int horizontalGap = 12;
    public int verticalGap = 12;
    public String totalPriceLabel;
    public SparseArray<VipCardView> cardViews;
    public int initialCheckedIndex = 0;
    public int checkedIndex = 0;
    public float aspectRatio = 10f / 8.125f;
    /**
     * The styling fields stay 0 until setType runs. addCards applies them as they stand, a
     * background resource of 0 clears the card's background, and a colour of 0 is fully
     * transparent.
     */
    public int priceTextColor = 0;
    public int titleTextColor = 0;
    public int cardBackgroundRes = 0;
    public ColorStateList countdownTint;
    public int cardType = 0;

    public VipGridLayout(Context context) {
        super(context);
        init(context);
    }

    public VipGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VipGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public final void init(Context context) {
        this.context = context;
        totalPriceLabel = context.getString(R.string.vip_total_price);
        cardViews = new SparseArray<>();
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int leftAndRightMargin = (getColumnCount() + 1) * horizontalGap;
        // Same width rule as update: what is left after (columns + 1) gaps, divided by 3.2. With
        // 1080 px and a 144 px gap sum, each card is 292 px.
        cardWidth = (int) ((width - ResourceUtil.dip2px(this.context, leftAndRightMargin)) / 3.2f);
        cardParams = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        cardParams.topMargin = ResourceUtil.dip2px(this.context, verticalGap);
    }

    public final void addCards(List<GoodsBean> list, String priceLabelFormat) {
        for (int i = 0; i < list.size(); i++) {
            GoodsBean goodsBean = list.get(i);
            // Inflating with a null root applies no layout params from the card layout, so addView
            // gives each card cardParams instead.
            final VipCardView card = (VipCardView) LayoutInflater.from(context).inflate(R.layout.vip_set_meal_card, null, false);

            TextView title = card.findViewById(R.id.title);
            TextView unitPriceSymbol = card.findViewById(R.id.unit_price_symbol);
            TextView unitPrice = card.findViewById(R.id.unit_price);
            TextView unitFlag = card.findViewById(R.id.unit_date);
            TextView totalPrice = card.findViewById(R.id.total_price);
            TextView original = card.findViewById(R.id.original_price);
            TextView tagView = card.findViewById(R.id.tv_vip_tag);
            final CountdownTimeView countdownView = card.findViewById(R.id.tv_vip_limited_time);

            card.setBackgroundResource(cardBackgroundRes);
            title.setTextColor(titleTextColor);
            unitPriceSymbol.setTextColor(priceTextColor);
            unitPrice.setTextColor(priceTextColor);
            unitFlag.setTextColor(priceTextColor);
            totalPrice.setTextColor(priceTextColor);

            title.setText(goodsBean.getTitle());
            unitPriceSymbol.setText("");
            unitPrice.setText(goodsBean.getUnit_price());
            unitFlag.setText(String.format("",goodsBean.getUnit_flag()));
            totalPrice.setText(TextFormatter.format(totalPriceLabel, new String[]{}));
            // Setting the flags to exactly STRIKE_THRU_TEXT_FLAG draws the original price struck
            // through and drops any other paint flags the view had.
            original.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            String formatOriginal = String.format(context.getString(R.string.vip_original_price),
                    TextFormatter.formatNumber(goodsBean.getOriginal()));
            original.setText(formatOriginal);

            if (TextUtils.isEmpty(goodsBean.getTag())) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(goodsBean.getTag());
            }
            boolean isFirstLimitedTimeExpired = VipUtilsKt.isFirstLimitedTimeExpired(context);
            // A user counts as VIP here only once the first limited-time offer has expired; before
            // that, the offer is shown even to VIP users.
            final boolean isVip = isFirstLimitedTimeExpired && VipManager.Companion.getInstance(context).isVip();
            final long limitedTimeLeft = VipUtilsKt.getLimitedTimeLeft(context);
            // Only the first card gets the offer, and only while time is left and the user does
            // not count as VIP.
            if (i == 0 && limitedTimeLeft != 0 && !isVip) {
                // E.g. an original of 30 and a price of 18 give 12, shown through
                // vip_discounted_price; a discount of 0 or less keeps the plain total label.
                float discount = goodsBean.getOriginal() - goodsBean.getPrice();
                if (discount > 0) {
                    String formatDiscount = String.format(context.getString(R.string.vip_discounted_price),
                            TextFormatter.formatNumber(discount));
                    totalPrice.setText(formatDiscount);
                }
                countdownView.setVisibility(View.VISIBLE);
                countdownView.setBackgroundTintList(countdownTint);
                countdownView.setPrefixText(context.getString(R.string.limited_time) + " ");
                // The remaining time is divided by 1000 with integer division, so 90500 becomes
                // 90.
                countdownView.start(limitedTimeLeft / 1000);
                countdownView.setCountdownCallback(new CountdownTimeView.CountdownCallback() {
                    @Override
                    public void onFinish() {
                        // INVISIBLE keeps the countdown's space in the card, and the total goes
                        // back to the undiscounted label.
                        countdownView.setVisibility(View.INVISIBLE);
                        totalPrice.setText(TextFormatter.format(totalPriceLabel, new String[]{}));
                    }
                });
            }

            requestLayout();
            addView(card, cardParams);
            // The position tag is what onClick reads back as the card's index; the bean is kept
            // under a keyed tag.
            card.setTag(i);
            card.setTag(33554432, goodsBean);
            cardViews.put(i, card);

            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old card is unchecked first. A different card then becomes checked and
                    // its bean is reported, while tapping the checked card leaves every card
                    // unchecked, sets checkedIndex to -1 and reports null.
                    clearChecked();
                    int index = (int) view.getTag();
                    if (index != checkedIndex) {
                        checkedIndex = index;
                        card.setChecked(true);
                        if (itemClickListener != null) {
                            itemClickListener.onItemSelected(goodsBean);
                        }
                    } else {
                        checkedIndex = -1;
                        if (itemClickListener != null) {
                            itemClickListener.onItemSelected(null);
                        }
                    }

                }
            });
            //若传入了指定套餐的id
            if (!TextUtils.isEmpty(priceLabelFormat) && priceLabelFormat.equals(goodsBean.getId())) {
                initialCheckedIndex = i;
            }
        }
    }

    public void clearChecked() {
        if (checkedIndex >= 0 && checkedIndex < cardViews.size()) {
            VipCardView checkedCard = cardViews.get(checkedIndex);
            if (checkedCard != null) {
                checkedCard.setChecked(false);
            }
        }
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /**
     * @param priceLabelFormat 传入一个套餐的id，设置默认选中的套餐
     */
    public void setData(GoodsListBean goodsListBean, String priceLabelFormat) {
        // A null bean or plan list returns before removeAllViews, leaving the current cards in
        // place.
        if (goodsListBean == null || goodsListBean.getVip() == null) {
            return;
        }
        removeAllViews();
        addCards(goodsListBean.getVip(), priceLabelFormat);
        applyInitialChecked();
    }

    public final void applyInitialChecked() {
        // Unlike a tap, this checks the card without notifying the listener.
        if (initialCheckedIndex >= 0 && initialCheckedIndex < cardViews.size()) {
            checkedIndex = initialCheckedIndex;
            final VipCardView checkedView = cardViews.get(checkedIndex);
            if (checkedView != null) {
                checkedView.setChecked(true);
                scrollToCard(checkedView, initialCheckedIndex);
            }
        }
    }

    public final void scrollToCard(View card, int index) {
        final ViewParent parent = getParent();
        if (parent instanceof HorizontalScrollView) {
            // A width of 0 means the card has not been laid out yet, so the scroll is posted to
            // run later. Both branches scroll by index - 1 card widths so that the card before the
            // target stays in view: index 3 with width 292 scrolls to 584, and index 0 or 1
            // scrolls to 0.
            if (card.getWidth() <= 0) {
                card.post(new Runnable() {
                    @Override
                    public void run() {
                        int scrollX = 0;
                        for (int i = 0; i < index - 1; i++) {
                            scrollX += card.getWidth();
                        }
                        ((HorizontalScrollView) parent).smoothScrollTo(scrollX, 0);
                    }
                });
            } else {
                int i = Math.max(0, index - 1);
                ((HorizontalScrollView) parent).smoothScrollTo(i * card.getWidth(), 0);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // GridLayout places the children first, then the loop below moves each one, so their final
        // positions ignore cardParams' top margin.
        super.onLayout(changed, left, top, right, bottom);

        int childCount = getChildCount();
        int columnCount = getColumnCount();

        int widthGap = ResourceUtil.dip2px(context, horizontalGap);
        int heightGap = ResourceUtil.dip2px(context, verticalGap);

        // 手动布局子控件
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // 计算当前子控件的列数
            int columnIndex = i % columnCount;

            // 计算当前子控件的行数
            int rowIndex = i / columnCount;

            // 计算每个子控件的布局位置
            int columnLeft = columnIndex == 0 ? widthGap : left + cardWidth;
            // Rows start at top 0 and step by child height plus heightGap; e.g. a height of 400
            // and a gap of 12 put row 1 at 412.
            int rowTop = rowIndex * (child.getHeight() + heightGap);

            child.layout(columnLeft, rowTop, columnLeft + cardWidth, rowTop + child.getHeight());
            // Each next column starts at the previous left plus widthGap plus cardWidth; e.g.
            // widthGap 12 and cardWidth 300 give lefts of 12, 324 and 636, and column 0 of each
            // row resets to widthGap.
            left = columnLeft + widthGap;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is measured against a very large AT_MOST bound so every row fits. Width becomes
        // the cards plus (columns + 1) gaps, e.g. 300 * 3 + 4 * 12 = 948.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        int w = cardWidth * getColumnCount() + (getColumnCount() + 1) * ResourceUtil.dip2px(context, horizontalGap);
        setMeasuredDimension(w, getMeasuredHeight());
    }

    public void setCheckedIndex(int index) {
        // Asking for the current index returns at once without unchecking or scrolling; this path
        // never calls the listener.
        if (index == checkedIndex) {
            return;
        }
        clearChecked();

        if (index >= 0 && index < cardViews.size()) {
            checkedIndex = index;
            VipCardView checkedCard = cardViews.get(index);
            if (checkedCard != null) {
                checkedCard.setChecked(true);
                scrollToCard(checkedCard, index);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemSelected(GoodsBean goodsBean);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Types 0, 1 and 2 each set colours, background, countdown tint and gap (12 for type 0, 4 for
     * types 1 and 2); any other value only records cardType. update must follow so that cardWidth
     * and cardParams use the new gap, while onLayout and onMeasure read horizontalGap directly.
     */
    public void setType(int type) {
        this.cardType = type;
        if (type == 0) {
            priceTextColor = Color.parseColor("");
            titleTextColor = Color.parseColor("");
            cardBackgroundRes = R.drawable.vip_set_meal_card_bg;
            countdownTint = ColorStateList.valueOf(Color.parseColor(""));
            horizontalGap = 12;
        } else if (type == 1) {
            priceTextColor = Color.parseColor("");
            titleTextColor = Color.parseColor("");
            cardBackgroundRes = R.drawable.vip_set_meal_card_bg2;
            countdownTint = ColorStateList.valueOf(Color.parseColor(""));
            horizontalGap = 4;
        }else if (type == 2) {
            priceTextColor = Color.parseColor("");
            titleTextColor = Color.WHITE;
            cardBackgroundRes = R.drawable.vip_set_meal_card_bg3;
            countdownTint = ColorStateList.valueOf(Color.parseColor(""));
            horizontalGap = 4;
        }
    }

    /**
     * Reuses the init width rule with the current horizontalGap; cards already added keep their
     * old cardParams until setData rebuilds them.
     */
    public void update() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int leftAndRightMargin = (getColumnCount() + 1) * horizontalGap;
        cardWidth = (int) ((width - ResourceUtil.dip2px(this.context, leftAndRightMargin)) / 3.2f);
        cardParams = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        cardParams.topMargin = ResourceUtil.dip2px(this.context, verticalGap);
    }
}
