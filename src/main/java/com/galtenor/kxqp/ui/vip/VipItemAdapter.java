/*
 * Binds each VipBean to a RecyclerView row showing title, unit price, duration, a struck-through
 * original price and an optional most-favorable badge. Selection is tracked by one field holding
 * the currently checked PurchaseItemLayout. Binding position 0 makes that row checked, and each
 * click unchecks the held layout before checking the clicked one. The bean list is copied at
 * construction, so the adapter shows only what was passed in then.
 */
package com.galtenor.kxqp.ui.vip;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.na.R;

import java.util.ArrayList;
import java.util.List;

public class VipItemAdapter extends RecyclerView.Adapter<VipItemAdapter.VipViewHolder> {

    /**
     * Looks up the row's child views once per inflated row so that binding does not search for
     * them again.
     */
    public static class VipViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleTv;
        private final TextView priceTv;
        private final TextView dateTv;
        private final TextView originalPriceTv;
        private final PurchaseItemLayout purchaseItemLayout;
        private final TextView mostFavorableTv;

        public VipViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(com.galtenor.kxqp.ui.R.id.title);
            priceTv = itemView.findViewById(R.id.unit_price);
            dateTv = itemView.findViewById(R.id.date);
            originalPriceTv = itemView.findViewById(R.id.original_price);
            purchaseItemLayout = itemView.findViewById(R.id.purchased_item_layout);
            mostFavorableTv = itemView.findViewById(R.id.most_favorable_tv);
        }
    }

    /**
     * A separate list from the caller's: later changes to the caller's list do not reach the
     * adapter, and no method here changes this one.
     */
    private final List<VipBean> mVipBeanList = new ArrayList<>();
    /**
     * The layout currently shown as checked. Click handling reads it, so it must already have been
     * set by binding position 0.
     */
    private PurchaseItemLayout currentCheckItem;
    private Context mContext;

    public VipItemAdapter(List<VipBean> vipBeanList, Context context) {
        mVipBeanList.addAll(vipBeanList);
        mContext = context;
    }

    @NonNull
    @Override
    public VipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from((parent.getContext()))
                .inflate(R.layout.vip_item_layout, parent, false);
        return new VipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VipViewHolder holder, int position) {
        VipBean vipBean = mVipBeanList.get(position);
        holder.titleTv.setText(vipBean.title);
        holder.priceTv.setText(vipBean.price);
        holder.dateTv.setText(vipBean.date);
        // The original_price string resource is a format pattern that receives the bean's original
        // price. The resulting text is drawn with a strike-through line.
        holder.originalPriceTv.setText(
                String.format(mContext.getString(R.string.original_price),
                        vipBean.original_price));
        holder.originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Whenever the first row is bound, it becomes the checked item again.
        if (position == 0) {
            currentCheckItem = holder.purchaseItemLayout;
            currentCheckItem.setChecked(true);
        }
        holder.purchaseItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks the previous choice before taking the clicked view as the new one. For
                // example, tapping the third row after the first unchecks the first and checks the
                // third.
                currentCheckItem.setChecked(false);
                currentCheckItem = (PurchaseItemLayout) v;
                currentCheckItem.setChecked(true);
            }
        });
        // GONE rather than INVISIBLE, so rows without the badge take no space for it.
        holder.mostFavorableTv.setVisibility(vipBean.isMostFavorable ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mVipBeanList.size();
    }

}
