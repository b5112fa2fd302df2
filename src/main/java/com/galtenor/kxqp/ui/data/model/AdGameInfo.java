/*
 * A GameInfo whose only difference is the fixed string "pkg_ad" passed to the parent constructor.
 */
package com.galtenor.kxqp.ui.data.model;

public class AdGameInfo extends GameInfo {

    public AdGameInfo() {
        super("pkg_ad");
    }
}
