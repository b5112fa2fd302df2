/*
 * A LinearLayout that holds one tab view per PagerAdapter page and draws a rounded cursor under
 * the tabs. notifyDataSetChange rebuilds the children from the adapter, cast to
 * ZmTabLayout.TabProvider, and reuses views kept in a position-keyed cache of ItemWrapper. It also
 * sets a flag, so the next size change either stretches the tabs to equal widths or evens out
 * their margins. ensuredChildParams copies measured widths and margins into the wrappers.
 * getTargetLocation turns those into cursor positions, and handleCursorLocationMove blends two of
 * them by the scroll offset before invalidating, so dispatchDraw repaints the cursor. The cache is
 * cleared on detach.
 */
package com.galtenor.kxqp.ui.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.galtenor.kxqp.util.ViewUtil;

/**
 * 自定义Tab导航栏，模仿Tablayout
 */
public class ZmTabContainer extends LinearLayout {

    private static final String TAG = "ZmTabContainer";
    private Cursor cursor = Cursor.getDefault();
    /**
     * The cache is keyed by tab position and survives removeAllViews, so old views can be handed
     * back to the provider for reuse.
     */
    private SparseArray<ItemWrapper> cache = new SparseArray<>();
    /**
     * Once true, ensuredChildParams skips re-reading sizes. Callers set it to false to force a
     * fresh read.
     */
    public boolean childMeasured = false;
    private Paint paint;

    /**
     * Set by ensuredParamsInited to half its argument; getCenterXDiff measures tab centers against
     * it.
     */
    private int centerCoordinate = 0;//屏幕中心

    //数据源发生变化后，在尺寸变化时进行矫正
    private boolean mOnDataSetChanged = false;

    public ZmTabContainer(Context context) {
        super(context);
        init(context);
    }

    public ZmTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZmTabContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        // This color is overwritten with the cursor's color on every draw.
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The flag is only ever set in this class, so once the data has changed, every later size
        // change repeats the correction.
        if (needCorrect()) {
            correct();
            if (getChildCount() > 0) {
                // correctChildParams reads the current measured widths, which still hold the old
                // values if correct has just reset the params and only posted the relayout.
                correctChildParams();
            }
        }
    }

    private boolean needCorrect() {
        return mOnDataSetChanged;
    }

    private void correct() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }
        View parent = (View) getParent();

        // The parent's measured width is the space the tabs are meant to fill.
        int width = parent.getMeasuredWidth();
        if (width <= 0) {
            return;
        }

        int total = getChildTotalWidth(childCount);
        Log.d(TAG, "correct total: " + total + " width: " + width);
        // A total of 0 means at least one child has not been measured yet, so nothing is
        // corrected.
        if (total <= 0) {
            return;
        }

        // Example: a parent 1080 wide with three tabs totalling 600 gives each tab 360; integer
        // division can leave a remainder, for instance 1000 / 3 = 333 leaves 1 pixel unused.
        if (total < width) {
            //填充剩余空间，保证宽度一致
            int height = getChildHeight(getChildAt(0));
            //重置布局参数
            int expectedWidth = width / childCount;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                LayoutParams layoutParams = new LayoutParams(expectedWidth, height);
                child.setLayoutParams(layoutParams);
            }
            // The layout request is posted so that it runs after the current onSizeChanged pass
            // rather than inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else {
            //计算每个子view的实际位置，便于后续滚动之后回掉事件中动画计算根据偏移量计算位置
            childMeasured = false;
            // The tabs overflow the parent, so their sizes are re-read for cursor positioning
            // instead of being stretched.
            ensuredChildParams();
        }
    }

    private int getChildTotalWidth(int childCount) {
        int total = 0;
        for (int i = 0; i < childCount; i++) {
            int childWidth = getChildAt(i).getMeasuredWidth();
            if (childWidth <= 0) {
                return 0;
            }
            total += childWidth;
        }
        return total;
    }

    private int getChildHeight(View child) {
        int height = child.getMeasuredHeight();
        Log.d(TAG, "ChildHeight: " + height);
        // The fallback goes from measured height to a positive layout-params height, which skips
        // MATCH_PARENT and WRAP_CONTENT, and then to the parent's measured height.
        if (height <= 0) {
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            height = layoutParams == null ? 0 : layoutParams.height;
            if (height <= 0) {
                height = ((View) getParent()).getMeasuredHeight();
            }
        }
        return height;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        //绘制游标
        drawCursor(canvas);
    }

    private void drawCursor(Canvas canvas) {
        // Nothing is drawn while cursor is null.
        if (cursor == null) {
            return;
        }
        RectF rect = new RectF();
        float x = getX();
        // The cursor x is kept relative to the tab row, and this view's own x is added to it
        // before drawing.
        int left = (int) (cursor.getX() + x);
        int right = left + cursor.getWidth();
        int top = cursor.getY();
        int bottom = top + cursor.getHeight();
        rect.set(left, top, right, bottom);
        paint.setColor(cursor.cursorColor);
        Log.d(TAG, "drawCursor x: " + x + "  getX: " + left);
        canvas.drawRoundRect(rect, cursor.xRadius(), cursor.yRadius(), paint);
    }

    public void resetCacheView(int start) {
        // Entries with keys at or above start are removed, so tabs past the new count are not
        // reused. Iterating backwards keeps removeAt from shifting entries not yet visited.
        for (int index = cache.size() - 1; index >= 0; index--) {
            if (cache.keyAt(index) >= start) {
                cache.removeAt(index);
            }
        }
    }

    private void addTabView(int i, View view, OnClickListener clickListener) {
        // The tag stores the position, so a shared click listener can tell which tab was tapped.
        view.setTag(i);
        addView(view, i);
        view.setOnClickListener(clickListener);
    }

    /**
     * 更新对应的所有的视图
     * 如果数据源的View发生变化,刷新和原始对比发生变化的View
     */
    protected void notifyDataSetChange(PagerAdapter adapter, OnClickListener clickListener) {

        // Children are removed but the cache is kept, so cached views are re-added below.
        removeAllViews();

        final int count = adapter.getCount();

        // After this prune and the loop below, the cache keys are exactly 0 to count-1.
        // ensuredChildParams and getTargetLocation rely on this when they look up keys by index.
        resetCacheView(count);

        ZmTabLayout.TabProvider provider = (ZmTabLayout.TabProvider) adapter;

        for (int i = 0; i < count; i++) {

            //从缓存中提取
            ItemWrapper cacheView = takeCacheView(i);
            View oldChild = cacheView == null ? null : cacheView.child;
            View childTab;

            // The tab at the cursor position gets the selected view, and every other tab gets the
            // unselected one.
            if (i == getCursorPos()) {
                childTab = provider.getSelectTabView(i, this, oldChild);
            } else {
                childTab = provider.getUnSelectTabView(i, this, oldChild);
            }

            // Only new views are cached. A reused wrapper keeps its old measurements until
            // ensuredChildParams reads them again.
            if (oldChild == null) {
                //只装载新的View
                //缓存新的view
                cache.put(i, new ItemWrapper(childTab));
            }
            decorateViewStyle(childTab);
            addTabView(i, childTab, clickListener);
        }

        //数据源发生变化
        OnDataSetChanged();
    }

    private void decorateViewStyle(View child) {
    }

    private void OnDataSetChanged() {
        mOnDataSetChanged = true;
    }

    public void changeSelectedTab(int position) {
        // position is bounded by the cache size. Clicking runs the same listener as a user tap.
        if (position >= 0 && position < cache.size()) {
            cache.get(position).child.performClick();
        }
    }

    protected void ensuredCursorInitialLocation() {
        if (cache.size() <= 0) {
            return;
        }
        // Only the first tab's size is used, and x is centered only when the cursor is at position
        // 0. Example: width 200, margins 10 and 10, cursor 60 gives (220 - 60) / 2 = 80.
        ItemWrapper itemWrapper = cache.get(0);
        int width = (int) itemWrapper.width;
        int pos = getCursorPos();
        if (pos == 0) {
            int offSet = itemWrapper.leftMargin + itemWrapper.rightMargin;
            int cursorX = (int) ((width + offSet - cursor.getWidth()) / 2f);
            cursor.setX(cursorX);
        }
        int height = getMeasuredHeight();
        // Example: a container 120 high, a cursor 6 high and an altitude of 4 give y = 110.
        cursor.setY(height - cursor.getHeight() - cursor.altitude);
    }

    protected void ensuredChildParams() {
        if (childMeasured) {
            return;
        }
        for (int i = 0; i < cache.size(); i++) {
            ItemWrapper childWrapper = cache.get(i);
            View child = childWrapper.child;
            // The measured size and the LinearLayout margins are copied, so getTargetLocation can
            // add them up without reading the views.
            childWrapper.hegiht = child.getMeasuredHeight();
            childWrapper.width = child.getMeasuredWidth();
            childWrapper.leftMargin = ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin;
            childWrapper.rightMargin = ((LinearLayout.LayoutParams) child.getLayoutParams()).rightMargin;
        }
        ensuredCursorInitialLocation();
        childMeasured = true;
    }

    /**
     * 矫正tab中item之间的间隙,使布局均匀分布
     */
    private void correctChildParams() {
        // Widths are accumulated tab by tab. At the first tab whose running total falls within
        // half the next tab's width of the visible width, the spare space is spread as equal
        // margins over that tab and all before it.
        int targetWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            targetWidth += getChildAt(i).getMeasuredWidth();
            if (i + 1 < getChildCount()) {
                View next = getChildAt(i + 1);//下一个
                int totalWidth = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
                //只展示部分的时候，矫正子项之间的边距
                if (targetWidth <= totalWidth + next.getMeasuredWidth() / 2
                        && targetWidth > totalWidth - next.getMeasuredWidth() / 2) {
                    // Example: visible width 1000 and tabs 300 wide. At i = 2 the total is 900,
                    // which lies in (850, 1150]. remain = 1000 - 900 + 150 = 250 and dx = 250 / 3
                    // = 83, so tabs 0 to 2 get margins of 41 on each side.
                    int remain = totalWidth - targetWidth + getChildAt(i).getMeasuredWidth() / 2;
                    int dx = remain / (i + 1);
                    Log.d(TAG, "correctChildParams/dx: " + dx);
                    for (int j = 0; j <= i; j++) {
                        View child = getChildAt(j);
                        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                        layoutParams.leftMargin = layoutParams.rightMargin = dx / 2;
                        child.setLayoutParams(layoutParams);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 根据位置计算对应得位置
     */
    protected int getTargetLocation(int position) {
        // A position past the cache returns -1.
        if (position >= cache.size()) {
            return -1;
        }
        ensuredChildParams();
        int total = 0;
        for (int i = 0; i < position; i++) {
            ItemWrapper itemWrapper = cache.get(i);
            int width = itemWrapper.width;
            int leftMargin = itemWrapper.leftMargin;
            int rightMargin = itemWrapper.rightMargin;
            total += width + rightMargin + leftMargin;
        }
        ItemWrapper itemWrapper = cache.get(position);
        int childWidth = itemWrapper.width;
        int leftMargin = itemWrapper.leftMargin;
        int rightMargin = itemWrapper.rightMargin;
        // The float half is truncated when it is added to the int total. Example: one earlier tab
        // of 200 plus margins 10 and 10 gives 220, and the current tab of the same size with a
        // cursor of 60 adds 80, for 300.
        total += (childWidth + leftMargin + rightMargin - cursor.getWidth()) / 2f;
        Log.d(TAG, "getTargetLocation location: " + total);
        return total;
    }


    public void ensuredParamsInited(int position) {
        childMeasured = false;
        ensuredChildParams();
        // Half the argument, truncated; for example 1080 gives 540.
        centerCoordinate = (int) (0 + position / 2f);//屏幕中心x
    }

    /**
     * 处理指标移动动画
     */
    protected void handleCursorLocationMove(int position, float positionOffset) {
        int first = getTargetLocation(position);
        int next = getTargetLocation(position + 1);

        // Example: first 80, next 300 and offset 0.5 give 80 + 110 = 190.
        int offset = (int) ((next - first) * positionOffset);
        int target = first + offset;

        // Only a positive target moves the cursor, so a result of 0 or below leaves it where it
        // was.
        if (target > 0) {
            cursor.setX(target);
            invalidate();
        }
    }

    protected int getCenterXDiff(int position) {
        int centerX = getCenterX(position);
        Log.d(TAG, "getCenterXDiff: " + centerX);
        return centerX - centerCoordinate;
    }

    protected int getCenterX(int position) {
        ItemWrapper itemWrapper = cache.get(position);
        // The tab's on-screen left edge plus half its cached width.
        return (int) (ViewUtil.getXOnScreen(itemWrapper.child) + itemWrapper.width / 2f);
    }

    /**
     * Holds a tab view with its measured size and horizontal margins. ensuredChildParams fills
     * these fields, and the cursor math reads them later.
     */
    public static class ItemWrapper {

        public int width;//item宽度
        public int hegiht;//item高度
        public int leftMargin;//左边距
        public int rightMargin;//右边距

        public View child;//内部的子view

        ItemWrapper(View child) {
            this.child = child;
        }

        @Override
        public String toString() {
            return "ItemWrapper{" +
                    "width=" + width +
                    ", hegiht=" + hegiht +
                    ", leftMargin=" + leftMargin +
                    ", rightMargin=" + rightMargin +
                    ", child=" + child +
                    '}';
        }
    }

    public ItemWrapper takeCacheView(int position) {
        return cache.get(position);
    }

    /**
     * Holds the cursor's position, size, corner radii, color and gap above the bottom edge. Its
     * setters ignore values that are not positive.
     */
    public static class Cursor {
        private int cursorPos;//cursor的位置
        private int altitude;
        private int cursorColor;//游标颜色
        private Point cursorSize = new Point(CURSOR_SIZE_WIDTH, CURSOR_SIZE_HEIGHT);//游标宽高
        private Point cursorRadius = new Point(CURSOR_RADIUS, CURSOR_RADIUS);//游标圆角
        private Point cursorLocation = new Point(0, 0);//游标位置


        public static final int CURSOR_SIZE_WIDTH = 60;
        public static final int CURSOR_SIZE_HEIGHT = 6;
        public static final int CURSOR_RADIUS = 3;

        private Cursor() {
            altitude = 0;
            cursorPos = 0;
        }

        public static Cursor getDefault() {
            // The default cursor is white, 60 by 6, with corner radius 3, at the origin and at tab
            // 0.
            Cursor cursor = new Cursor();
            cursor.cursorColor = Color.WHITE;
            return cursor;
        }

        public int xRadius() {
            return cursorRadius.x;
        }

        public int yRadius() {
            return cursorRadius.y;
        }

        public int getX() {
            return cursorLocation.x;
        }

        public int getY() {
            return cursorLocation.y;
        }

        public void setX(int x) {
            cursorLocation.x = x;
        }

        public void setY(int y) {
            cursorLocation.y = y;
        }

        public int getWidth() {
            return cursorSize.x;
        }

        public int getHeight() {
            return cursorSize.y;
        }

        public void setHeight(int height) {
            // Both radii become half the height, truncated; for example, a height of 9 gives
            // radius 4.
            if (height > 0) {
                cursorSize.y = height;
                float v = height / 2f;
                int radius = (int) v;
                //暂时先处理成一样
                cursorRadius.y = cursorRadius.x = radius;
            }
        }

        public void setWidth(int width) {
            if (width > 0) {
                cursorSize.x = width;
            }
        }

        public void setAltitude(int altitude) {
            if (altitude > 0) {
                this.altitude = altitude;
            }
        }
    }

    //--------------------------------------- get set -----------------------------------------

    public int getCursorPos() {
        return cursor.cursorPos;
    }

    /**
     * This changes which tab gets the selected view at the next notifyDataSetChange, and whether
     * ensuredCursorInitialLocation centers x.
     */
    public void setCursorPos(int pos) {
        cursor.cursorPos = pos;
    }

    public void setColor(int color) {
        cursor.cursorColor = color;
    }

    public void setWidth(int x) {
        cursor.setWidth(x);
    }

    public void setHeight(int height) {
        cursor.setHeight(height);
    }

    public void setAltitude(int altitude) {
        cursor.setAltitude(altitude);
    }

    public boolean isChildMeasured() {
        return childMeasured;
    }

    public void setChildMeasured(boolean childMeasured) {
        this.childMeasured = childMeasured;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //清除绑定的信息
        cache.clear();
    }
}
