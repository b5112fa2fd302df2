/*
 * Single-method callback that receives the clicked view.
 */
package com.galtenor.kxqp.ui.interfaces;

import android.view.View;

public interface OnSingleClickListener {

    void singleClick(View view);

}
