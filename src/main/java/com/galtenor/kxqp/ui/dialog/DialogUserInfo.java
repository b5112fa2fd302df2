/*
 * Shows a dialog with a transparent theme that lists device and account identifiers: the Android
 * ID, rid, uqid, cqid and device model. invoke() creates and shows it; the back key cancels it,
 * but an outside touch does not. onCreate fills the text views and builds a plain-text summary,
 * which the confirm button copies to the clipboard as it closes the dialog.
 */
package com.galtenor.kxqp.ui.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mibelor.na.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.user.account.util.UserUtil;

public class DialogUserInfo extends Dialog {
    private DialogUserInfo(@NonNull Context context) {
        super(context, R.style.theme_dialog_bg_transparent);
    }

    public static void invoke(Context context) {
        DialogUserInfo dialogUserInfo = new DialogUserInfo(context);
        dialogUserInfo.setCancelable(true);
        dialogUserInfo.setCanceledOnTouchOutside(false);
        dialogUserInfo.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_info);
        TextView tvUUID = findViewById(R.id.tv_uuid);
        TextView tvRid = findViewById(R.id.tv_rid);
        TextView tvUqid = findViewById(R.id.tv_uqid);
        TextView tvCqid = findViewById(R.id.tv_cqid);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        TextView tvModel = findViewById(R.id.tv_model);

        // Each value is shown exactly as its helper returns it.
        String androidId = PhoneInfo.getAndroidId(getContext());
        tvUUID.setText(androidId);
        tvRid.setText(UserUtil.getRid(getContext()));

        String uqid = GameUtil.getUqID(getContext());
        tvUqid.setText(uqid);

        String cqID = GameUtil.getCqID(getContext());
        tvCqid.setText(cqID);

        String model = Build.MODEL;
        tvModel.setText(model);

        // The clipboard text has one "key: value" line per item; rid is shown in the dialog but is
        // not part of this text.
        StringBuilder stringBuilder = new StringBuilder()
                .append("androidId").append(":").append(" ").append(androidId).append("\n")
                .append("uqid").append(":").append(" ").append(uqid).append("\n")
                .append("cqid").append(":").append(" ").append(cqID).append("\n")
                .append("model").append(":").append(" ").append(model).append("\n");

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not stop the copy, because the listener still holds the
                // context and the built text.
                dismiss();
                CopyToClipboard(getContext(), stringBuilder.toString());
            }
        });
    }

    /**
     * Any failure is printed, and since the toast follows setText, no toast appears in that case.
     */
    private void CopyToClipboard(Context context, String str) {
        try {
            ClipboardManager myClipboard;
            myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            myClipboard.setText(str);
            Toast.makeText(context, "已复制", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
