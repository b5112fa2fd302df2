/*
 * Callback that receives the string key of the selected page.
 */
package com.galtenor.kxqp.ui.interfaces;

public interface OnPageSelectedListener {
    void onPageSelected(String targetPage);
}
