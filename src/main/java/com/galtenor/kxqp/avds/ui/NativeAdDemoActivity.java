/*
 * Inflates the same activity_ad_demo layout as AdDemoActivity but plays nothing and sets no
 * listeners. startActivity opens it with an explicit intent from any Context, and the lifecycle
 * overrides only call through to Activity.
 */
package com.galtenor.kxqp.avds.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.handle.manager.R;

public class NativeAdDemoActivity extends Activity {
    private static final String TAG = "AdDemoActivity";
    private Context context;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NativeAdDemoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_demo);
        context = this;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
