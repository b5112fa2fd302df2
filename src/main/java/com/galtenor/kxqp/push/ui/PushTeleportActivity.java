/*
 * A screenless activity that forwards its launch intent to a service. When the "action" extra is
 * present, it starts SmtServService with an action made from the package name plus that extra and
 * copies all extras onto the new intent. It finishes in every case, and a failure to start the
 * service is only logged.
 */
package com.galtenor.kxqp.push.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.SmtServService;

public class PushTeleportActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        new StringBuilder().append("onCreate: action = ").append(action);
        if (!TextUtils.isEmpty(action)) {
            // Package name and action are joined with no separator, so the "action" extra must
            // supply any leading dot itself.
            String act = getPackageName() + action;
            Intent mIntent = new Intent(act);
            mIntent.setClass(this, SmtServService.class);
            intent.setPackage(getPackageName());
            mIntent.putExtras(intent.getExtras());
            try {
                startService(mIntent);
            } catch (Exception e) {
                Log.e("PushTeleportActivity", "startService: ", e);
            }
        }
        finish();
    }
}
