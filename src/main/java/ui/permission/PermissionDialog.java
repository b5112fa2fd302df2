/*
 * A full-width, bottom-anchored, cancellable dialog that lists the requested permissions in a
 * vertical RecyclerView and has a confirm button. initViews picks the title: text from
 * setTitleText wins; otherwise the listener decides between the off and on strings, and the off
 * string has a plural form for more than one permission. Confirm passes the whole list to the
 * listener; the dialog does not dismiss itself.
 */
package ui.permission;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.permission.PermissionBean;

import java.util.List;

import app.permission.PermissionAdapter;

/**
 *  权限申请对话框
 */
public class PermissionDialog extends BaseDialog {

    public RecyclerView recyclerView;
    public PermissionAdapter adapter;

    public List<PermissionBean> permissions;
    public PermissionListener listener;
    public TextView titleView;

    public String title;

    public PermissionDialog(Context context, List<PermissionBean> permissions, PermissionListener listener) {
        super(context);
        this.permissions = permissions;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.permission_get_dialog_layout_v2;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isCanceledOutside() {
        return true;
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        titleView = findViewById(R.id.top_title_tv);

        // setTitleText must be called before the first show, because initViews runs once from
        // onCreate and a later call does not update the view.
        if (TextUtils.isEmpty(title)) {
            // With no title and no listener, the title keeps the layout's own text.
            if (listener != null) {

                if (listener.isPermissionOff()) {
                    int res;

                    // Two or more permissions choose permission_first_need_off_2; one permission
                    // or a null list chooses the singular string.
                    if (permissions != null && permissions.size() > 1) {
                        res = R.string.permission_first_need_off_2;
                    } else {
                        res = R.string.permission_first_need_off;
                    }

                    titleView.setText(context.getString(res));
                } else {
                    titleView.setText(context.getString(R.string.permission_first_need_on));
                }
            }
        } else {
            titleView.setText(title);
        }

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener after showing changes the
                // target; it must be non-null by the time the button is pressed.
                listener.onConfirm(permissions);
            }
        });

        // The adapter is given the same list that onConfirm later receives.
        adapter = new PermissionAdapter(context, permissions);

        LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
        layoutMgr.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutMgr);
        recyclerView.setAdapter(adapter);
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String titleText) {
        this.title = titleText;
    }

    public interface PermissionListener {
        void onConfirm(List<PermissionBean> selectedPermissions);
        boolean isPermissionOff();
    }
}
