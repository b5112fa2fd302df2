package com.galtenor.kxqp.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.ui.widget.banner.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages that the user swipes: each page is inflated from the given layout and filled
 * by the caller's adapter; a tap on a page goes to the item click listener.
 */
public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    private final ViewPager pager;
    private final List<BaseBannerInfo> models = new ArrayList<>();
    private int layoutResource;
    private XBannerAdapter adapter;
    private OnItemClickListener itemClickListener;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = LayoutInflater.from(getContext()).inflate(layoutResource, container, false);
                BaseBannerInfo model = models.get(position);
                if (adapter != null) {
                    adapter.loadBanner(XBanner.this, model, page, position);
                }
                page.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(XBanner.this, model, v, position);
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    public void setBannerData(int layoutResource, List<? extends BaseBannerInfo> models) {
        this.layoutResource = layoutResource;
        this.models.clear();
        this.models.addAll(models);
        refresh();
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(listener);
    }

    public int getBannerCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setBannerCurrentItem(int position, boolean smoothScroll) {
        pager.setCurrentItem(position, smoothScroll);
    }

    private void refresh() {
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }
}
