package com.galtenor.kxqp.support.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.na.R;
import com.galtenor.kxqp.util.info.PhoneInfo;

public class BasePublicNumber {

    public String addr;
    public String name;
    public static final String TAG = "BasePublicNumber";

    /**
     * 跳转到微信公众号
     *
     * @return true跳转成功, faluse跳转失败
     */
    public boolean jump(Context context) {
        // Returns false when starting the activity throws, after logging the error.
        // It also returns false when addr is empty on this branch.
        if (PhoneInfo.isNetworkConnected(context)) {
            if (!TextUtils.isEmpty(addr)) {
                try {
                    Uri uri = Uri.parse(addr);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(it);
                } catch (Exception e) {
                    Log.e(TAG, "jump: "+e);
                    return false;
                }
                return true;
            }
            return false;
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.net_unusable), Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
