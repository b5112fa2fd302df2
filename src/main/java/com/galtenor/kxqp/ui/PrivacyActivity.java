/*
 * Shows the privacy text from the asset user_privacy.txt as HTML on a screen whose back icon
 * closes it. Each line of the file is followed by <br/>, because Html.fromHtml would otherwise
 * fold the line breaks into spaces.
 */
package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.push.StoragePermissionActivity;

import com.mibelor.na.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyActivity extends StoragePermissionActivity implements View.OnClickListener {

    public ImageView ivBack;
    public TextView tvContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // initView has to run first, because bindContent uses both views.
        initView();
        bindContent();
    }

    public final void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvContent = findViewById(R.id.tv_privacy_content);
    }

    public final void bindContent() {
        ivBack.setOnClickListener(this);
        String text = loadPrivacyText();
        CharSequence charSequence = Html.fromHtml(text);
        tvContent.setText(charSequence);
    }

    /**
     * If the asset is missing or a read fails, the text read so far is returned and may be empty.
     * The reader is closed in finally either way. InputStreamReader uses the platform default
     * charset, which is UTF-8 on Android.
     */
    public final String loadPrivacyText() {
        StringBuilder builder = new StringBuilder();
        BufferedReader br = null;
        try {
            InputStream is = getAssets().open("user_privacy.txt");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line).append("<br/>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
