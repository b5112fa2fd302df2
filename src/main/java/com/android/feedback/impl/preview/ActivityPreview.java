package com.android.feedback.impl.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.feedback.R;

/**
 * Shows one attached feedback image ("imagePath", "index"); its delete button hands both back, so
 * the feedback screen removes the image.
 */
public class ActivityPreview extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("imagePath");
        int index = getIntent().getIntExtra("index", -1);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button delete = new Button(this);
        delete.setText(R.string.feedback_delete_image);
        delete.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("imagePath", path);
            data.putExtra("index", index);
            setResult(RESULT_OK, data);
            finish();
        });
        layout.addView(delete);
        setContentView(layout);
    }
}
