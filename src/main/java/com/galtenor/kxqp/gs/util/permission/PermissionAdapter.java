/*
 * Feeds a RecyclerView with rows that describe permissions. Each row shows an icon picked by the
 * permission key, a name, an explanation and an image for granted or not granted. Rows are
 * inflated from one layout, and PermissionHolder looks up the four child views once, so binding
 * only sets their contents. The list can be given at construction or later through setDataList,
 * which refreshes the whole list.
 */
package com.galtenor.kxqp.gs.util.permission;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.na.R;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionHolder> {

    private static final String TAG = "PermissionAdapter";
    private Context mContext;
    /**
     * May be null until a list is supplied; getItemCount then reports zero rows.
     */
    private List<PermissionBean> mData;

    public PermissionAdapter(Context context) {
        mContext = context;
    }

    public PermissionAdapter(Context context,List<PermissionBean> beanList) {
        mContext = context;
        mData = beanList;
    }

    /**
     * When a list is already held, it is cleared and refilled in place rather than replaced, so
     * the first list handed to the adapter is the one that keeps changing. A full
     * notifyDataSetChanged follows in both cases.
     */
    public void setDataList(List<PermissionBean> beanList) {
        if (mData != null) {
            mData.clear();
            mData.addAll(beanList);
        }else{
            mData = beanList;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PermissionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row its layout params from
        // the RecyclerView and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.permission_dialog_list_item_layout_v2, parent, false);
        return new PermissionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionHolder holder, int position) {
        PermissionBean bean = mData.get(position);
        // Null entries are skipped, so none of the row's views are touched.
        if (bean != null){
            ImageView iv_icon = holder.iv_icon;

            // Keys are compared with platform permission names and with the two keys defined in
            // PermissionUtil. The installed-apps key reuses the phone-state icon, and a key that
            // matches none of them sets no icon.
            if (bean.key.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                iv_icon.setImageResource(R.drawable.permission_storage_v2);
            } else if (bean.key.equals(Manifest.permission.READ_PHONE_STATE)) {
                iv_icon.setImageResource(R.drawable.permission_phone_state_v2);
            } else if (bean.key.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                iv_icon.setImageResource(R.drawable.permission_location_v2);
            } else if (bean.key.equals(Manifest.permission.CAMERA)) {
                iv_icon.setImageResource(R.drawable.permission_camera_icon);
            } else if (bean.key.equals(PermissionUtil.NOTIFICATION_PERMISSION)) {
                iv_icon.setImageResource(R.drawable.permission_notification_icon);
            } else if (bean.key.equals(PermissionUtil.PERMISSION_GET_INSTALLED_APPS)){
                iv_icon.setImageResource(R.drawable.permission_phone_state_v2);
            }

            holder.tv_name.setText(bean.name);
            holder.tv_content.setText(bean.content);
            // In showPermissionRequestDialog, grant is filled from a live permission check at the
            // moment the dialog data is built.
            if(bean.grant){
                holder.iv_status.setImageResource(R.drawable.checkbox_select);
            }else{
                holder.iv_status.setImageResource(R.drawable.round_close_ic);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class PermissionHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_content;
        private ImageView iv_icon;
        private ImageView iv_status;

        public PermissionHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_status = itemView.findViewById(R.id.iv_status);
        }
    }
}
