/*
 * Sets a view's background drawable through View.setBackground.
 */
package account.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundUtil {
    public static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
