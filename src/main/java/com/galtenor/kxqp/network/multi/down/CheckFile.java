/*
 * Contract pairing a method() string with checking a DownBean against a path.
 */
package com.galtenor.kxqp.network.multi.down;

import com.galtenor.kxqp.network.multi.down.model.DownBean;

public interface CheckFile {
    String method();
    boolean check(DownBean downBean, String file_path);
}
