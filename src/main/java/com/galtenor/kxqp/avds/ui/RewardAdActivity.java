/*
 * Shows the activity_reward_ad layout and gives tv_reward_ad an empty click listener, so the view
 * becomes clickable but a tap does nothing. startSelf launches it with an explicit intent.
 */
package com.galtenor.kxqp.avds.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.handle.manager.R;

public class RewardAdActivity extends Activity {
    private static final String TAG = "RewardAdActivity";

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, RewardAdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_ad);
        findViewById(R.id.tv_reward_ad).setOnClickListener(v -> {
        });
    }
}
