/*
 * Shows a ranked list of apps in a RecyclerView. Each row loads the app icon with Glide, shows the
 * name and a 1-based rank, and opens a market page for the app's package when its download button
 * is tapped. The first three rows get distinct badge backgrounds and white rank text, while later
 * rows get no background and gray text. setDataList replaces the whole content and rebinds every
 * row.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.data.model.RankingInfo;
import com.galtenor.kxqp.util.MarketUtil;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingHolder> {
    private Context mContext;
    private List<RankingInfo> mData;

    public RankingAdapter(Context mContext) {
        this.mContext = mContext;
        this.mData = new ArrayList<>();
    }

    /**
     * The items are copied into the adapter's own list, so later edits to the caller's list do not
     * show until the next call. A null argument makes addAll throw.
     */
    public void setDataList(List<RankingInfo> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RankingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ranking_rv_item, parent, false);
        return new RankingHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingHolder holder, int position) {
        RankingInfo data = mData.get(position);
        if (data != null) {
            Glide.with(mContext).load(data.icon)
                    .placeholder(R.mipmap.icon).error(R.mipmap.icon).into(holder.mItemIv);
            holder.mNameTv.setText(data.appname);
            // The rank is position plus one, so position 0 reads "1".
            holder.mRankTv.setText(String.valueOf(position + 1));
            handlePositionTv(holder.mRankTv, position);
            // A new listener is set on every bind and replaces the one left by the row's previous
            // item, so a tap always uses this row's package.
            holder.mDownloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketUtil.gotoMarket(mContext, data.pkg);
                }
            });
        }
    }

    /**
     * Positions 0, 1 and 2 each get their own badge drawable with white text. Every later position
     * clears the background and uses gray, which also removes a badge left by a recycled top-three
     * row. For example, position 3 shows "4" in gray with no background.
     */
    private void handlePositionTv(TextView tv, int position) {
        if (position > 2) {
            tv.setBackground(null);
            tv.setTextColor(mContext.getResources().getColor(R.color.title_gray));
        } else {
            switch (position) {
                case 0:
                    tv.setBackground(mContext.getDrawable(R.drawable.rank_1_bg));
                    break;
                case 1:
                    tv.setBackground(mContext.getDrawable(R.drawable.rank_2_bg));
                    break;
                case 2:
                    tv.setBackground(mContext.getDrawable(R.drawable.rank_3_bg));
                    break;
            }
            tv.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * The four child views are found once in the constructor, so binding does no lookups.
     */
    public static class RankingHolder extends RecyclerView.ViewHolder {

        private ImageView mItemIv;
        private TextView mNameTv;
        private TextView mRankTv;
        private TextView mDownloadBtn;

        public RankingHolder(@NonNull View itemView) {
            super(itemView);
            mRankTv = (TextView) itemView.findViewById(R.id.rank_tv);
            mItemIv = (ImageView) itemView.findViewById(R.id.item_iv);
            mNameTv = (TextView) itemView.findViewById(R.id.item_name_tv);
            mDownloadBtn = (TextView) itemView.findViewById(R.id.download_btn);
        }
    }
}
