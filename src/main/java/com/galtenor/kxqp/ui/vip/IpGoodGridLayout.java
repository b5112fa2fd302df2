/*
 * Shows a list of IP goods as a grid of checkable cards and tracks which one is chosen. bindData
 * empties the grid, then addCards inflates one VipCardView per item, fills in its name and unit
 * price, wires a click handler and notes the item whose id matches the requested id.
 * applyInitialChecked then checks that card. The click handler, clearChecked and
 * applyInitialChecked share checkedIndex, and each tap is reported through OnItemClickListener;
 * onMeasure and onLayout size and place the cards by cardWidth.
 */
package com.galtenor.kxqp.ui.vip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.pay.bean.IPGoodBean;
import com.galtenor.kxqp.pay.bean.IPGoodListBean;

import java.util.List;

public class IpGoodGridLayout extends GridLayout{

    public Context context;
    public LinearLayout.LayoutParams cardParams;
    /**
     * Card width in pixels, shared by cardParams, onMeasure and onLayout; only init and update
     * recompute it.
     */
    public int cardWidth;
    public OnItemClickListener itemClickListener;
    public int horizontalGap = 12;
    public int verticalGap = 12;
    public String priceLabel;
    public SparseArray<VipCardView> cardViews;
    /**
     * Set by addCards to the index of the item whose id matches the requested id; if nothing
     * matches it keeps its previous value, 0 at first, so the first card gets checked.
     */
    public int initialCheckedIndex = 0;
    public int checkedIndex = 0;
    public float aspectRatio = 10f / 8.125f;


    public IpGoodGridLayout(Context context) {
        super(context);
        init(context);
    }

    public IpGoodGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IpGoodGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public final void init(Context context) {
        this.context = context;
        priceLabel = context.getString(R.string.vip_total_price);
        cardViews = new SparseArray<>();
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int leftAndRightMargin = (getColumnCount() + 1) * horizontalGap;
        // Divides what is left of the screen after the column gaps by 3.2; e.g. with a 1080 px
        // width and dip2px returning 144 for the gap sum, (1080 - 144) / 3.2 = 292.5, truncated to
        // 292.
        cardWidth = (int) ((width - ResourceUtil.dip2px(this.context,leftAndRightMargin)) / 3.2f);
        cardParams = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        cardParams.topMargin = ResourceUtil.dip2px(this.context,verticalGap);
    }

    public final void addCards(List<IPGoodBean> list, String priceLabelFormat) {
        for (int i = 0; i < list.size(); i++) {
            IPGoodBean goodsBean = list.get(i);
            // Inflating with a null root applies no layout params from the card layout, so addView
            // below gives each card cardParams instead.
            final VipCardView card = (VipCardView) LayoutInflater.from(context).inflate(R.layout.ip_good_set_meal_card,null,false);

            TextView title = card.findViewById(R.id.ip_card_title);
            TextView unitPrice = card.findViewById(R.id.unit_price);
            TextView unitFlag = card.findViewById(R.id.unit_date);

            title.setText(goodsBean.getName());
            unitPrice.setText(goodsBean.getUnit_price());
            unitFlag.setText(String.format("",goodsBean.getUnit_flag()));
            requestLayout();
            addView(card, cardParams);
            // The position tag is what onClick reads back to find the card's index; the bean is
            // stored alongside it under a keyed tag.
            card.setTag(i);
            card.setTag(33554432, goodsBean);
            cardViews.put(i,card);

            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old card is unchecked first. Tapping a different card then checks it and
                    // reports its bean, while tapping the checked card leaves every card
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

            // An empty or null id never matches, so the initial choice is left as it was.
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

    public void bindData(IPGoodListBean setMealBean, String priceLabelFormat) {
        // A null bean or list returns before removeAllViews, so the cards already shown stay.
        if (setMealBean == null || setMealBean.getList() == null) {
            return;
        }
        removeAllViews();
        addCards(setMealBean.getList(), priceLabelFormat);
        applyInitialChecked();
    }


    public int getCheckedIndex() {
        return checkedIndex;
    }


    public final void applyInitialChecked() {
        if (initialCheckedIndex >= 0 && initialCheckedIndex < cardViews.size()) {
            checkedIndex = initialCheckedIndex;
            final VipCardView checkedView = cardViews.get(checkedIndex);
            if (checkedView != null) {
                checkedView.setChecked(true);
            }
        }
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int childCount = getChildCount();
        int columnCount = getColumnCount();

        int widthGap = ResourceUtil.dip2px(context,horizontalGap);
        int heightGap = ResourceUtil.dip2px(context,verticalGap);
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
            // and a gap of 36 put row 1 at 436.
            int rowTop = rowIndex * (child.getHeight() + heightGap);

            child.layout(columnLeft, rowTop, columnLeft + cardWidth, rowTop + child.getHeight());
            // Each next column starts at the previous column's left plus widthGap plus cardWidth;
            // e.g. widthGap 36 and cardWidth 292 give lefts of 36, 364 and 692, and column 0 of
            // each row goes back to widthGap.
            left = columnLeft + widthGap;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is measured against a very large AT_MOST bound so all rows fit whatever the
        // parent's height. Width is then replaced by the cards plus (columns + 1) gaps, e.g. 292 *
        // 3 + 4 * 36 = 1020.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        int w = cardWidth * getColumnCount() + ( getColumnCount() + 1) * ResourceUtil.dip2px(context,horizontalGap);
        setMeasuredDimension(w,getMeasuredHeight());
    }

    public interface OnItemClickListener {
        void onItemSelected(IPGoodBean goodsBean);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Repeats the width rule from init with the current gaps; only cards added afterwards get the
     * new cardParams.
     */
    public void update() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int leftAndRightMargin = (getColumnCount() + 1) * horizontalGap;
        cardWidth = (int) ((width - ResourceUtil.dip2px(this.context,leftAndRightMargin)) / 3.2f);
        cardParams = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        cardParams.topMargin = ResourceUtil.dip2px(this.context,verticalGap);
    }
}
