/*
 * Returns the given stream unchanged and ignores the bean.
 */
package com.galtenor.kxqp.network.multi.down;

import com.galtenor.kxqp.network.multi.down.model.DownBean;

import java.io.InputStream;

public class InputStreamHandler {

    public InputStream getInputStream(DownBean downloadBean, InputStream inputStream) {
        return inputStream;
    }
}
