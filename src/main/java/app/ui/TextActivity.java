/*
 * Minimal activity whose content is a single TextView centred in a FrameLayout. It shows the
 * string the subclass returns from getText.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class TextActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FrameLayout rootLayout = new FrameLayout(this);
        
        TextView textView = new TextView(this);
        textView.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.Gravity.CENTER
        ));
        
        // getText is read once during onCreate, so its value must be ready by then, and later
        // changes to it are not shown.
        String setText = getText();
        textView.setText(setText);
        
        rootLayout.addView(textView);
        setContentView(rootLayout);
    }
    public abstract String getText();
}
