/*
 * Callback that receives the clicked View through its one method, singleClick.
 */
package app.callback2;

import android.view.View;

public interface ClickListener {

    void singleClick(View view);
}
