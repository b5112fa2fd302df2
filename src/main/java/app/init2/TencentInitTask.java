/*
 * Tells the Tencent SDK, through its static setter, that permission has been granted. No other
 * setup happens here.
 */
package app.init2;

import android.content.Context;

import com.tencent.tauth.Tencent;

public class TencentInitTask extends BaseInitTask {
    public TencentInitTask(Context context) {
        super(context, 1);
    }

    @Override
    public void run() {
        Tencent.setIsPermissionGranted(true);
    }
}
