/*
 * Supplies fragments and page titles to a ViewPager through FragmentPagerAdapter, and builds the
 * tab views for ZmTabLayout: the selected tab is bold in the checked color, and unselected tabs
 * are normal weight in the unchecked color. The fragment list and the title list are treated as
 * parallel, since getPageTitle indexes titles by pager position. setDatas swaps both lists
 * together and raises the id offset, so the fragment manager sees the new pages as new fragments.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.ui.tablayout.ZmTabLayout;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter implements ZmTabLayout.TabProvider {
    private static final String TAG = "MyPagerAdapter";
    private List<Fragment> list;
    private List<String> titles;
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Raised by setDatas, so that the new fragments get new ids and the pager reuses no old one by
     * its tag; the same pages keep their ids when the pager is built again.
     */
    private long idBase = 0;

    public MyPagerAdapter(@NonNull FragmentManager fm, List<Fragment> list, List<String> titles, Context context) {
        super(fm);
        this.list = list;
        this.titles = titles;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * The call is ignored when either list is null or empty, and the current pages stay. idBase
     * must grow by the old list's size before that list is replaced. For example, with 3 old pages
     * holding ids 0..2, idBase becomes 3 and the new pages get ids 3, 4 and so on.
     */
    public void setDatas(List<Fragment> list, ArrayList<String> titles) {
        if (list == null || list.size() <= 0) {
            return;
        }
        if (titles == null || titles.size() <= 0) {
            return;
        }
        idBase += this.list.size();
        this.list = list;
        this.titles = titles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return idBase + position;
    }

    /**
     * Returning POSITION_NONE for a fragment that is no longer in the list lets
     * notifyDataSetChanged drop its page. A fragment still in the list reports its new index.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = list.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // This relies on titles having at least as many entries as list. Otherwise a valid page
        // position throws here.
        return titles.get(position);
    }

    @Nullable
    @Override
    public View getSelectTabView(int position, @NonNull ViewGroup parent, @Nullable View convertView) {
        // A given convertView is reused, so each call only resets the text, color and typeface.
        // Both tab states share the ranking_zm_tab_item layout.
        View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.ranking_zm_tab_item, parent, false);
        }
        TextView text = (TextView) ViewUtil.findViewById("item", view);
        text.setText(getPageTitle(position));
        text.setTextColor(ResourceUtil.getcolor(mContext, "game_library_tab_checked"));
        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LogUtil.d(TAG, "getSelectTabView position: " + position);
        return view;
    }

    @Nullable
    @Override
    public View getUnSelectTabView(int position, @NonNull ViewGroup parent, @Nullable View convertView) {
        // This does the same as getSelectTabView, but sets the unchecked color and normal
        // typeface. Every field is set again so that a view reused from a selected tab loses its
        // bold styling.
        View view = convertView;
        if(view == null){
            view = layoutInflater.inflate(R.layout.ranking_zm_tab_item, parent, false);
        }
        TextView text = (TextView) view.findViewById(ResourceUtil.getId(mContext, "item"));
        text.setText(getPageTitle(position));
        text.setTextColor(ResourceUtil.getcolor(mContext, "game_library_tab_unchecked"));
        text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        Log.d(TAG, "getUnSelectTabView position: " + position);
        return view;
    }
}
