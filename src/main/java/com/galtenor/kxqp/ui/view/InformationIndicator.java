/*
 * A tab strip for a ViewPager that draws a bar under the current tab. setTitles builds one
 * horizontal child per tab, holding a title and a subtitle TextView, and tags it with a TabHolder.
 * setupWithViewPager installs a page listener that recolours the tabs, passes each event on to an
 * optional outside listener, and stores the scroll position and offset. Each dispatchDraw call
 * then measures the tabs, rebuilds the indicator bitmap and draws it at the bottom edge. The bar's
 * x position is the sum of the widths of the tabs before currentPosition plus scrollOffset.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tool.show_custom.R;

import app.util.ResourceUtil2;

/**
 * 底部指示器控件
 */
public class InformationIndicator extends LinearLayout {
    private int selectedColor;
    private int unselectedColor;
    /**
     * A value of 1 (the attribute default) is replaced by 3dp in updateLayoutMetrics, and a bitmap
     * indicator drawable overrides this value on every draw.
     */
    private int indicatorHeight;
    private Paint paint;
    private Context context;
    private Drawable indicatorDrawable; //底部指示器
    //整体偏移量（右移）
    private int scrollOffset = 0;
    private Bitmap indicatorBitmap;// 底部指示器图片
    private int visibleCount; //可见tab数量，超过可见tab,将滚动
    private int indicatorWidth;// 底部指示器宽度
    /**
     * Set to true only by setIndicatorWidth; it stops updateLayoutMetrics from resetting the width
     * to half the first title's width.
     */
    private boolean indicatorWidthSet;
    private int indicatorLeft;// 底部指示器横向起点
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The styleable array is filled by initAttrs before the constructor reads the styled
     * attributes.
     */
    private int[] attrs = null;
    private int translateX;

    //holder for one tab 保存每个tab的两个view
    private static class TabHolder {
        TextView titleView;
        TextView subtitleView;

        TabHolder(TextView titleView, TextView subtitleView) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
        }
    }

    /**
     * 所有tab的长度
     */
    private int[] childWidths;
    /**
     * The page that ViewPager reports as scrolling, set from onPageScrolled and by
     * setupWithViewPager; dispatchDraw sums the tab widths up to this index.
     */
    private int currentPosition = 0;

    public InformationIndicator(Context context) {
        this(context, null);
    }

    public InformationIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InformationIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This placeholder is replaced by an array sized to the child count on the first draw that
        // has children.
        childWidths = new int[3];
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setPathEffect(new CornerPathEffect(3));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLUE);
        if (this.attrs == null) {
            initAttrs();
        }
        // Reads the XML AttributeSet passed in against the styleable array held in the field; the
        // defaults are red, gray, 3 visible tabs and a height of 1.
        TypedArray a = context.obtainStyledAttributes(attrs, this.attrs);
        try {
            selectedColor = ResourceUtil2.getColorOrDefault(a, R.styleable.InformationIndicator_message_jar_tab_selected_color, Color.RED);
            unselectedColor = ResourceUtil2.getColorOrDefault(a, R.styleable.InformationIndicator_message_jar_tab_unselected_color, Color.GRAY);
            visibleCount = ResourceUtil2.getIntOrDefault(a, R.styleable.InformationIndicator_message_jar_tab_visible_count, 3);
            indicatorHeight = (int) ResourceUtil2.getDimensionOrDefault(a, R.styleable.InformationIndicator_message_jar_tab_indicator_height, 1f);
            indicatorDrawable = ResourceUtil2.getDrawableOrNull(a, R.styleable.InformationIndicator_message_jar_tab_indicator_color);
            // Clamped to at least 1 because updateOffset takes position % visibleCount, which
            // would divide by zero.
            if (visibleCount < 1) {
                visibleCount = 1;
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no tabs there is no computed indicator size to draw with.
        if (getChildCount() == 0 && !(indicatorDrawable instanceof BitmapDrawable)) {
            return;
        }
        updateLayoutMetrics();
        createIndicatorBitmap();
        canvas.save();
        // 画笔平移到指定的位置
        translateX = scrollOffset;
        // Example: tab widths 120, 150 and 130, currentPosition 2 and scrollOffset 30 give
        // translateX = 30 + 120 + 150 = 300.
        for (int i = 0; i < currentPosition; i++) {
            translateX += childWidths[i];
        }
        new StringBuilder().append("transX:").append(translateX);
        int translateY = getHeight() - indicatorHeight;
        canvas.translate(indicatorLeft + translateX, translateY);
        // Source and destination rects are the same size, so the bitmap is drawn unscaled at its
        // top-left portion.
        Rect src = new Rect(0, 0, indicatorWidth, indicatorHeight);
        Rect dst = new Rect(0, 0, indicatorWidth, indicatorHeight);
        canvas.drawBitmap(indicatorBitmap, src, dst, paint);
        canvas.restore();
    }

    /**
     * 计算各个tab的大小
     */
    private void updateLayoutMetrics() {
        int childCount = getChildCount();
        // With no tabs the previous metrics are kept.
        if (childCount == 0) {
            return;
        }
        // This permanently lowers visibleCount, and it is never raised again if more tabs are
        // added later.
        if (visibleCount > childCount) {
            visibleCount = childCount;
        }
        childWidths = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // Margins are included so that summing the widths steps from one tab's slot to the
            // next; the cast needs children added with LinearLayout params, as setTitles does.
            childWidths[i] = view.getWidth() + ((LayoutParams) view.getLayoutParams()).leftMargin + ((LayoutParams) view.getLayoutParams()).rightMargin;
        }
        View firstView = getChildAt(0);
        // The first child must have been created by setTitles, or its tag is not a TabHolder.
        TabHolder firstTabHolder = (TabHolder) firstView.getTag();
        if (!indicatorWidthSet) {
            indicatorWidth = firstTabHolder.titleView.getWidth() / 2;
        }
        // The value 1 stands for "unset", so an explicit 1px set through setIndicatorHeight also
        // becomes 3dp.
        if (indicatorHeight == 1) {
            indicatorHeight = dpToPx(3);
        }
        //设置下标放置的位置
        new StringBuilder().append("mIndicatorHeight").append(indicatorHeight);
        // Titles sit at the tab's left edge, so a bar half the title's width starting a quarter of
        // the way in is centred under it. Example: a title 80 wide gives a bar 40 wide spanning 20
        // to 60.
        indicatorLeft = getChildAt(0).getLeft() + indicatorWidth / 2;
    }

    /**
     * 创建底部指示器的图形
     */
    private void createIndicatorBitmap() {
        // A bitmap overrides indicatorWidth and indicatorHeight on every draw, including a width
        // from setIndicatorWidth.
        if (indicatorDrawable instanceof BitmapDrawable) {// 如果是图片
            indicatorBitmap = ((BitmapDrawable) indicatorDrawable).getBitmap();
            indicatorHeight = indicatorBitmap.getHeight(); // 高和宽根据传入的图片动态变化
            indicatorWidth = indicatorBitmap.getWidth();
        } else if (indicatorDrawable instanceof ColorDrawable) {// 如果是颜色
            // Bitmap.createBitmap rejects a zero width or height, so this needs the first title
            // laid out with a nonzero width or an explicit width.
            indicatorBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight, Bitmap.Config.ARGB_8888);
            int color = ((ColorDrawable) indicatorDrawable).getColor();
            indicatorBitmap.eraseColor(color);
        } else { // 没哟指定则用高、宽及选中时的颜色创建
            indicatorBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight, Bitmap.Config.ARGB_8888);
            indicatorBitmap.eraseColor(selectedColor);
        }
    }

    public int dpToPx(float dp) {
        // Example: 480 dpi gives a factor of 3, so 12dp becomes (int)(36 + 0.5) = 36.
        float densityDpi = ((float) getContext().getResources().getDisplayMetrics().densityDpi) / 160;
        return (int) ((dp * densityDpi) + 0.5f);
    }

    /**
     * 设置选中项
     */
    private void setTabSelected(int selectIndex) {
        // selectIndex must be an existing child index; it comes from the pager position, so the
        // tab count should match the page count.
        View tabView = getChildAt(selectIndex);
        TabHolder holder = (TabHolder) tabView.getTag();
        holder.titleView.setTextColor(selectedColor);
        holder.subtitleView.setTextColor(selectedColor);
    }

    private void initAttrs() {
        attrs = R.styleable.InformationIndicator;
    }

    /**
     * 设置所有项都未选中状态
     */
    private void setAllTabsUnselected() {
        // Resets every tab so that setTabSelected leaves exactly one tab coloured as selected.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            TabHolder tabHolder = (TabHolder) view.getTag();
            tabHolder.titleView.setTextColor(unselectedColor);
            tabHolder.subtitleView.setTextColor(unselectedColor);
        }
    }

    /**
     * 调整下标位置
     *
     * @param position    下标
     * @param positionOff 偏移量
     */
    private void updateOffset(int position, float positionOff) {
        // The drag fraction is scaled by the current tab's width. Example: a width of 150 and an
        // offset of 0.4 give 60, which dispatchDraw adds to the bar's x.
        scrollOffset = (int) (childWidths[position] * positionOff);
        invalidate();
        String str = "" + position + "%" + visibleCount
                + ":" + (position % visibleCount);
        if (positionOff >= 0f) {
            int rightTabIndex;
            int childCount = getChildCount();
            // Scrolls the strip only when there are more tabs than visible and the position has
            // reached the last visible slot. Example: 5 tabs, 3 visible, position 3, offset 0.5
            // and width 150 give rightTabIndex 1 and scrollX 150 + 75 = 225.
            if (childCount > visibleCount
                    && position > visibleCount - 2) {
                rightTabIndex = position - visibleCount + 1;
            } else {
                return;
            }
            int rightTabWidth = childWidths[position];
            int newScrollX =
                    (rightTabIndex) * rightTabWidth
                    + (int) (positionOff * rightTabWidth);
            scrollTo(newScrollX, 0);
        }
    }

    private void setTabClickListeners() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each listener captures its own index. Tabs added later by setTitles get listeners
            // there once a pager is bound.
            final int position = i;
            View view = getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewPager is read at click time, and listeners are attached only once a
                    // pager is bound.
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }

    public void setTitles(String[] titles, String[] subTitles, float topSize, float bottomSize) {
        if (titles == null || titles.length == 0) {
            return;
        }
        // Any previous tabs and their listeners are discarded.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            String subTitle;
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(HORIZONTAL);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // These 12dp margins are part of each tab's width in childWidths and so move the bar.
            layoutParams.leftMargin = dpToPx(12);
            layoutParams.rightMargin = dpToPx(12);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            TextView tbTitle = new TextView(getContext());
            tbTitle.setLines(1);
            tbTitle.setText(title);
            tbTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, topSize);
            LinearLayout.LayoutParams tbTitlePL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tbTitlePL.leftMargin = dpToPx(0);
            tbTitlePL.rightMargin = dpToPx(2);
            tbTitlePL.gravity = Gravity.BOTTOM;
            layout.addView(tbTitle, tbTitlePL);

            // The tab is added to the strip only inside this branch, so titles beyond the end of
            // subTitles produce no tab.
            if (i < subTitles.length) {
                TextView tbSubTitle;
                subTitle = subTitles[i];
                tbSubTitle = new TextView(getContext());
                tbSubTitle.setLines(1);
                tbSubTitle.setText(subTitle);
                tbSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, bottomSize);
                LinearLayout.LayoutParams tbSubPL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tbSubPL.leftMargin = dpToPx(2);
                tbSubPL.rightMargin = dpToPx(0);
                tbSubPL.gravity = Gravity.BOTTOM;

                layout.addView(tbSubTitle, tbSubPL);
                layout.setTag(new TabHolder(tbTitle, tbSubTitle));

                addView(layout, layoutParams);

            }
        }
        if (viewPager != null) {
            // New tabs start with default text colours, so every tab is recoloured and given a
            // click listener.
            setAllTabsUnselected();
            setTabSelected(viewPager.getCurrentItem());
            setTabClickListeners();
        }
    }


    //绑定viewpager
    public void setupWithViewPager(ViewPager viewPager, int selectPage) {
        this.viewPager = viewPager;
        // This replaces any listener already on the pager; outside code is notified through
        // pageChangeListener instead.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
                new StringBuilder().append("position:").append(position).append(", Offset:").append(positionOffset);
                // The offset is stored before currentPosition changes, but both are read together
                // at the next draw that invalidate schedules.
                updateOffset(position, positionOffset);
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
                setAllTabsUnselected();
                setTabSelected(position);
            }
        });

        // Colours and currentPosition are set directly afterwards, so the strip is right even if
        // the pager sends no callback here.
        this.viewPager.setCurrentItem(selectPage);
        setAllTabsUnselected();
        setTabSelected(selectPage);
        setTabClickListeners();
        currentPosition = selectPage;
    }

    /**
     * A bitmap indicator drawable overrides this on the next draw.
     */
    public void setIndicatorHeight(int mIndicatorHeight) {
        this.indicatorHeight = mIndicatorHeight;
        invalidate();//重新绘制
    }

    /**
     * The flag keeps this width across redraws unless the indicator drawable is a bitmap.
     */
    public void setIndicatorWidth(int width) {
        this.indicatorWidth = width;
        this.indicatorWidthSet = true;
        invalidate();
    }

    /**
     * The field is read on each pager callback, so it can be set before or after
     * setupWithViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }
}
