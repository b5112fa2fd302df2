/*
 * Binds a list of PermissionBean rows into a RecyclerView, one inflated list-item layout per row.
 * onCreateViewHolder inflates the row, and the holder looks up its four views once.
 * onBindViewHolder then fills them from the bean at that position: an icon picked by the bean's
 * key, the name and content texts, and a status image that follows the grant flag. The adapter
 * keeps the caller's list by reference, so the row count and contents follow whatever that list
 * holds when RecyclerView next asks.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.permission.PermissionBean;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>{
    public Context context;
    public List<PermissionBean> permissions;

    public PermissionAdapter(Context context, List<PermissionBean> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called and its unguarded get
        // never runs on null.
        return permissions == null ? 0 : permissions.size();
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {
        // Null entries bind nothing. Non-null entries need a non-null key, since every branch
        // below calls key.equals on it.
        PermissionBean permissionBean = permissions.get(position);
        if(permissionBean != null){
            ImageView iv_icon = PermissionViewHolder.getIconView(holder);
            // Keys are compared exactly. A key that matches no branch leaves the icon view as it
            // was, and the installed-apps key reuses the phone-state drawable.
            if(permissionBean.key.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                iv_icon.setImageResource(R.drawable.permission_storage_v2);
            }else if(permissionBean.key.equals(Manifest.permission.READ_PHONE_STATE)){
                iv_icon.setImageResource(R.drawable.permission_phone_state_v2);
            }else if(permissionBean.key.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                iv_icon.setImageResource(R.drawable.permission_location_v2);
            }else if(permissionBean.key.equals(Manifest.permission.CAMERA)) {
                iv_icon.setImageResource(R.drawable.permission_camera_icon);
            }else if(permissionBean.key.equals("NOTIFICATION_PERMISSION")) {
                iv_icon.setImageResource(R.drawable.permission_notification_icon);
            }else if(permissionBean.key.equals("com.android.permission.GET_INSTALLED_APPS")) {
                iv_icon.setImageResource(R.drawable.permission_phone_state_v2);
            }
            PermissionViewHolder.getNameView(holder).setText(permissionBean.name);
            PermissionViewHolder.getContentView(holder).setText(permissionBean.content);
            // A grant of true shows the checkbox image, and false shows the round close image.
            if(permissionBean.grant){
                PermissionViewHolder.getStatusView(holder).setImageResource(R.drawable.checkbox_select);
            }else {
                PermissionViewHolder.getStatusView(holder).setImageResource(R.drawable.round_close_ic);
            }
        }
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(context).inflate(R.layout.permission_dialog_list_item_layout_v2, parent, false);
        return new PermissionViewHolder(view);
    }

    /**
     * Caches the row's views, so binding a recycled row does not call findViewById again.
     */
    public static class PermissionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView contentView;
        public ImageView iconView;
        public ImageView statusView;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            iconView = itemView.findViewById(R.id.iv_icon);
            statusView = itemView.findViewById(R.id.iv_status);
        }

        /**
         * These static accessors only return the cached fields, and onBindViewHolder reads the
         * views through them.
         */
        public static ImageView getIconView(PermissionViewHolder holder) {
            return holder.iconView;
        }

        public static TextView getNameView(PermissionViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getContentView(PermissionViewHolder holder) {
            return holder.contentView;
        }

        public static ImageView getStatusView(PermissionViewHolder holder) {
            return holder.statusView;
        }
    }
}
