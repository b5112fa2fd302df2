/*
 * Hosts a back button and a tab strip over a view pager with two DownloadItemFragment pages,
 * category 3 (download) then category 4 (update), each titled from a string resource. Each page
 * gets its own UpdatePage callback, which rewrites that page's tab title with an item-count suffix
 * whenever the page reports its list size. The page list and the title list share positions: index
 * 0 is the download page and index 1 is the update page. After the pager is wired, the value from
 * getExistDownloadOrUpdate() on the activity-scoped SwitchModle is set to false.
 */
package com.galtenor.kxqp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.gspace.databinding.DownloadGroupFragmentBinding;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.adapter.MyPagerAdapter;
import com.galtenor.kxqp.ui.data.model.SwitchModle;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadGroupFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "DownLoadGroupFragment";
    private ArrayList<String> titles = new ArrayList<>();
    private List<Fragment> list = new ArrayList<>();
    private DownloadGroupFragmentBinding rootBind;
    private MyPagerAdapter mMyPagerAdapter;
    Context mContext;
    private FragmentActivity activity;

    public DownLoadGroupFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = getContext();
        activity = getActivity();
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attach leaves adding the view to the fragment machinery, which
        // attaches the returned root itself.
        rootBind = DataBindingUtil.inflate(inflater, R.layout.download_group_fragment, container, false);
        return rootBind.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both steps use rootBind, which only exists once onCreateView has inflated the layout.
        setEvent();
        initData();
    }

    private void initData() {
        // onViewCreated runs again whenever the view is recreated, so the lists are emptied first;
        // without this the pages and titles would be appended a second time.
        list.clear();
        titles.clear();
        DownloadItemFragment downLoadFragment = new DownloadItemFragment();
        Bundle bb = new Bundle();
        bb.putInt(DownloadItemFragment.KEY_CATEGORY_ID, 3);
        downLoadFragment.setArguments(bb);
        list.add(downLoadFragment);
        String download = ResourceUtil.getString(mContext, "download_tilte");
        titles.add(download);
        //标题更新
        downLoadFragment.updatePage = new UpdatePage() {
            @Override
            public void updateTitle(int category, int gameSize) {
                titles.set(0, ResourceUtil.getString(mContext, "download_tilte") + getCounterText(gameSize));
                rootBind.tabLayout.changeTabText(0, titles.get(0));
            }
        };

        DownloadItemFragment updateFragment = new DownloadItemFragment();
        bb = new Bundle();
        bb.putInt(DownloadItemFragment.KEY_CATEGORY_ID, 4);
        updateFragment.setArguments(bb);
        list.add(updateFragment);
        String update = ResourceUtil.getString(mContext, "update_tilte");
        titles.add(update);
        //标题更新
        updateFragment.updatePage = new UpdatePage() {
            @Override
            public void updateTitle(int category, int gameSize) {
                titles.set(1, ResourceUtil.getString(mContext, "update_tilte") + getCounterText(gameSize));
                rootBind.tabLayout.changeTabText(1, titles.get(1));
            }
        };

        // The adapter gets the same titles list that the callbacks later change with set(), so the
        // title text stays in step with the tabs.
        mMyPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), list, titles, mContext);
        rootBind.viewPager.setAdapter(mMyPagerAdapter);
        // With two pages the limit is 1, so the page that is not shown stays alive and can still
        // report its count to its tab.
        rootBind.viewPager.setOffscreenPageLimit(list.size() - 1);
        rootBind.tabLayout.setViewPager(rootBind.viewPager);

        // Uses the activity rather than this fragment as the model scope, so the value set here is
        // shared with other components of that activity.
        ViewModelProviders.of(getActivity()).get(SwitchModle.class).getExistDownloadOrUpdate().setValue(false);
    }

    private String getCounterText(int gameSize) {
        // A count of 0 adds nothing, and any other count is wrapped in parentheses: 3 becomes
        // "(3)".
        return gameSize == 0 ? "" : String.format("(%s)", gameSize);
    }

    private void setEvent() {
        rootBind.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Hands the back-button tap to the host activity's normal back handling.
                    getActivity().onBackPressed();

            }
        });
    }

    @Override
    public void onClick(View view) {
        String id = String.valueOf(view.getTag(ViewUtil.getKeyOnClick()));
        switch (id) {

            default:
                break;
        }
    }

    /**
     * category is the reporting page's categoryId and count is the number of items it now lists.
     */
    public interface UpdatePage {
        void updateTitle(int category, int count);
    }
}
