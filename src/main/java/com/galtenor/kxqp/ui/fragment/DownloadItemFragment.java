/*
 * Shows one list of GameInfo entries, either downloads (category 3) or updates (category 4),
 * chosen by the argument KEY_CATEGORY_ID. fetchData asks DownloadPresenter for data, and results
 * come back through the Viewer method setData. setData switches between the empty and content
 * layouts, keeps existing row objects for packages already listed, and reports the new count to
 * the parent through updatePage. A refetch happens on start when the network is up, on goOn and
 * appUpdate callbacks from App.downReceiver, and on refresh. A package-added or package-replaced
 * broadcast removes the installed package's row. The order of setup matters: onAttach sets
 * activity and the presenter, onCreate registers the receiver on that activity, and onViewCreated
 * reads the category before building views.
 */
package com.galtenor.kxqp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mibelor.na.R;
import com.galtenor.kxqp.action.DownHandleSimple;
import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.ui.adapter.DataAdapter;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.dialog.BaseDialogFragment;
import com.galtenor.kxqp.ui.dialog.FlowNetworkDialog;
import com.galtenor.kxqp.ui.presenter.DownloadPresenter;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.LoadingFooter;
import com.open.netacc.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DownloadItemFragment extends Fragment implements DownloadPresenter.Viewer {

    private static final String TAG = "DownloadItemFragment";
    private ViewGroup layout_empty;
    private ImageView iv_empty;
    private TextView tv_empty;
    private ViewGroup layout_content;
    private LRecyclerView mRecyclerView;
    private LRecyclerViewAdapter mAdapter;
    private DataAdapter dataAdapter;
    //3 下载界面 4 更新界面
    public static final String KEY_CATEGORY_ID = "category_id";

    /**
     * Both callbacks throw away the current state and reload the whole list. The listener is
     * registered in setEvent and removed in onDestroyView and onDestroy.
     */
    DownHandleSimple downHandleSimple = new DownHandleSimple() {
        @Override
        public void goOn(String goon, JSONObject output) {
            fetchData();
        }

        @Override
        public void appUpdate(List<String> pkgs) {
            fetchData();
        }
    };
    public Context mContext;
    FragmentActivity activity;

    /**
     * Stays 0 until onViewCreated reads the argument, so isUpdate is false before then.
     */
    private int categoryId;
    private View btUpdateAll;

    /**
     * Assigned by DownLoadGroupFragment; setData skips the call when it is null.
     */
    public DownLoadGroupFragment.UpdatePage updatePage;
    DownloadPresenter downloadPresenter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        activity = getActivity();
        // The presenter is created here, with this fragment as its viewer, so it exists before any
        // fetchData call.
        downloadPresenter = new DownloadPresenter(context, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme would
        // match none of them.
        filter.addDataScheme("package");
        // Depends on activity having been set in onAttach; it is unregistered on the same activity
        // in onDestroy.
        activity.registerReceiver(packageAddReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loads the layout by name through ResourceUtil, so the inflater and container are not
        // used.
        View rootView = ResourceUtil.getLayout(activity, "download_list_fragment");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before setView, because isUpdate picks the empty image, the empty text and the
        // update-all button from categoryId. The arguments must have been set by the creator.
        categoryId = getArguments().getInt(KEY_CATEGORY_ID);
        setView(view);
        setEvent();
        initData();
    }

    private void initData() {
        // The fragment starts in the empty state and fetches only when a network is connected;
        // otherwise it stays empty until a downReceiver callback calls fetchData.
        switchEmptyView(true);
        if (PhoneInfo.isNetworkConnected(activity)) {
            fetchData();
        }
    }

    private void setView(View view) {
        layout_empty = (ViewGroup) ViewUtil.findViewById("layout_empty", view);
        iv_empty = (ImageView) ViewUtil.findViewById("iv_empty", view);
        tv_empty = (TextView) ViewUtil.findViewById("tv_empty", view);
        iv_empty.setImageResource(isUpdate() ? R.drawable.update_empty : R.drawable.download_empty);
        tv_empty.setText(isUpdate() ? R.string.prompt_update_empty : R.string.prompt_download_empty);

        layout_content = (ViewGroup) ViewUtil.findViewById("layout_content", view);
        mRecyclerView = (LRecyclerView) ViewUtil.findViewById("listView", view);
        btUpdateAll = ViewUtil.findViewById("bt_update_all", view);
        if (isUpdate()) {
            // Only the update page shows this button; on the download page it keeps whatever
            // visibility the layout gives it.
            btUpdateAll.setVisibility(View.VISIBLE);
        }
        dataAdapter = new DataAdapter(mContext, activity, getFragmentManager()) {
            @Override
            public void delete(final GameInfo data, final int position) {
                FlowNetworkDialog flowNetworkDialog = new FlowNetworkDialog();
                flowNetworkDialog.setCallback(new BaseDialogFragment.Callback(mContext) {
                    @Override
                    public void sure() {
                        deleteDownload(data);
                        remove(position);
                        flowNetworkDialog.dismiss();
                        GameDecorate.sendAppUpdate(mContext, data.packageName);
                    }

                    @Override
                    public void cancle() {
                        flowNetworkDialog.dismiss();
                    }

                    @Override
                    public String getContent() {
                        // The question text depends on which list this is: cancel update on the
                        // update page, cancel download otherwise.
                        return DownloadItemFragment.this.isUpdate() ? "确认取消更新吗？" : "确认取消下载吗？";
                    }

                    @Override
                    public String getCancle() {
                        return mContext.getString(R.string.cancel_information);
                    }

                    @Override
                    public String getSure() {
                        return "确认删除";
                    }
                });

                flowNetworkDialog.show(DownloadItemFragment.this.getFragmentManager(), "");
            }
        };
        // Rows show their delete control, which leads to the delete() override above, and hide the
        // VPN time.
        dataAdapter.setShowDelete(true);
        dataAdapter.setShowVpnTime(false);
        mAdapter = new LRecyclerViewAdapter(dataAdapter);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Pulling to refresh and loading more are both turned off, because the list is loaded
        // whole and reloaded through fetchData.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        LoadingFooter loadingFooter = new LoadingFooter(mContext);
        mRecyclerView.setLoadMoreFooter(loadingFooter, true);

        DividerDecoration divider = new DividerDecoration.Builder(mContext)
                .setHeight(R.dimen.default_divider_height)
                .setPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.split)
                .build();
        mRecyclerView.addItemDecoration(divider);
    }

    private boolean isUpdate() {
        // Only 4 counts as the update list; 3 and every other value are treated as the download
        // list.
        return categoryId == 4 ;
    }

    private void switchEmptyView(boolean isEmpty) {
        // Exactly one of the two layouts is visible at a time.
        layout_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        layout_content.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void setEvent() {
        // Both listeners added here are removed in onDestroyView; adding one without removing it keeps
        // the fragment reachable from App.
        if (dataAdapter != null) {
            // dataAdapter is set in setView, which onViewCreated always calls before this method.
            App.downReceiver.add(dataAdapter);
        }
        App.downReceiver.add(downHandleSimple);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        mRecyclerView.setLScrollListener(dataAdapter);
        btUpdateAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<GameInfo> gameInfos = dataAdapter.getDataList();
                // Goes through the rows currently shown and starts a download only for states 0, 2
                // and 7; rows in any other state are left alone.
                for (GameInfo gameInfo : gameInfos) {
                    int downState = gameInfo.getDownState();
                    if (downState == 0 || downState == 2 || downState == 7) {
                        dataAdapter.downloadApp(gameInfo.packageName);
                    }
                }
            }
        });
    }

    protected void fetchData() {
        // Always asks for page 0; the result arrives through setData.
        downloadPresenter.initData(0);
    }

    @Override
    public void onDestroyView() {
        if (dataAdapter != null) {
            // This undoes setEvent's registration when the view goes away; onDestroy repeats the
            // same removal.
            App.downReceiver.remove(dataAdapter);
        }
        App.downReceiver.remove(downHandleSimple);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (dataAdapter != null) {
            App.downReceiver.remove(dataAdapter);
        }

        App.downReceiver.remove(downHandleSimple);
        super.onDestroy();
        // Runs after super.onDestroy and uses the activity captured in onAttach, so registration
        // and unregistration happen on the same object.
        activity.unregisterReceiver(packageAddReceiver);
    }

    @Override
    public void setData(ArrayList<GameInfo> data) {
        if (data == null) {
            // A null result is handled like an empty one: the empty view is shown, the adapter is
            // cleared and the count reported is 0.
            data = new ArrayList<>();
        }

        if (data.size() == 0) {
            switchEmptyView(true);
        } else {
            switchEmptyView(false);
            List<GameInfo> dataList = dataAdapter.getDataList();
            // The current rows are keyed by package name; if a package appears twice, the later
            // row wins.
            Map<String, GameInfo> exitsInfos = new HashMap<>();
            for (GameInfo gameInfo : dataList) {
                exitsInfos.put(gameInfo.packageName, gameInfo);
            }
            // 复用已有条目对象
            for (int i = 0; i < data.size(); i++) {
                GameInfo gameInfo = data.get(i);
                if (exitsInfos.containsKey(gameInfo.packageName)) {
                    data.set(i, exitsInfos.get(gameInfo.packageName));
                }
            }
        }
        dataAdapter.setDataList(data);
        // Tells the list view how many items loaded, which ends any refresh indicator in progress.
        mRecyclerView.refreshComplete(data.size());
        if (updatePage != null) {
            // The parent uses this to rewrite the tab title, for example "(2)" for two rows and no
            // suffix for none.
            updatePage.updateTitle(categoryId, data.size());
        }
    }

    /**
     * 新包已安装到手机上
     */
    private void onNewPkgInstalled(String pkgName) {
        // position follows the loop index, so the row removed is the first one whose package
        // matches; later duplicates stay.
        int position = 0;
        for (GameInfo gameInfo : dataAdapter.getDataList()) {
            if (gameInfo.packageName.equals(pkgName)) {
                dataAdapter.remove(position);
                dataAdapter.notifyDataSetChanged();
                break;
            }
            ++position;
        }
        /*更新title*/
        updatePage.updateTitle(categoryId, dataAdapter.getDataList().size());
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    private final BroadcastReceiver packageAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)
                    || TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)) {
                if (intent.getData() != null) {
                    // For data "package:com.example.app", the scheme-specific part is
                    // "com.example.app", which is matched against GameInfo.packageName.
                    String pkg = intent.getData().getSchemeSpecificPart();
                    onNewPkgInstalled(pkg);
                }
            }
        }
    };
}
