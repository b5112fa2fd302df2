/*
 * Binds search-result rows of GameInfo into the search_item layout. It relies on DataAdapter for
 * the data list, the context, the showVpnTime flag and the download click handling. Each row shows
 * the game name, an icon, and a progress view that also serves as the download button. The payload
 * overload updates only the progress view, for partial refreshes.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.widget.ProgressView;
import com.galtenor.kxqp.util.GameInfoUtil;
import proxy.AccelerationManager;

import java.io.File;
import java.util.List;

public class SearchDataAdapter extends DataAdapter {
    private static final String TAG = "DataAdapter";

    public SearchDataAdapter(Context context, FragmentActivity activity, FragmentManager fm) {
        super(context, activity, fm);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position, List<Object> payloads) {
        GameInfo game = mDataList.get(position);
        // 判断是否存在VPN计时信息，如果有则不再设置
        ProgressView pgProgress = (ProgressView) holder.getView(R.id.pg_download);
        boolean timeInfoContains = AccelerationManager.connectStartTimes.containsKey(game.packageName);
        if (!showVpnTime || !timeInfoContains) {
            GameInfoUtil.setPg(mContext, pgProgress, game);
        }
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        GameInfo game = mDataList.get(position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        tvName.setText(game.name);
        ProgressView pgProgress = (ProgressView) holder.getView(R.id.pg_download);

        // The icon_native path is used only when it is non-empty and names a file that exists.
        // Otherwise game.icon is loaded, with the app icon shown as the placeholder and on error.
        Glide.with(mContext).load(!TextUtils.isEmpty(game.icon_native) && new File(game.icon_native).exists() ? game.icon_native : game.icon)
                .placeholder(R.mipmap.icon).error(R.mipmap.icon).into(ivIcon);
        // With VPN time display on, the progress view is reset to state 0 and tied to this game's
        // package first. A recycled row then points at the right package even when setPg is
        // skipped below.
        if (showVpnTime) {
            pgProgress.setState(0);
            pgProgress.getTextView().setPackage(game.packageName);
        }
        // 判断是否存在VPN计时信息，如果有则不再设置
        boolean timeInfoContains = AccelerationManager.connectStartTimes.containsKey(game.packageName);
        if (!showVpnTime || !timeInfoContains) {
            GameInfoUtil.setPg(mContext, pgProgress, game);
        }
        // The listener is replaced on every bind, so a tap always acts on the game now shown in
        // the row.
        pgProgress.setOnClickListener(getOnDownLoadClickListener(game));
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_item;
    }
}
