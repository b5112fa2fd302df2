/*
 * Adapts an AreaAttr to the AttrProvider interface by forwarding both the per-key value lookup and
 * the supported key list straight to the wrapped area.
 */
package com.zero.support.reporter.ipc;

import com.zero.support.reporter.AreaAttr;
import com.zero.support.reporter.AttrProvider;

import java.util.List;

public class AreaAttrCallback implements AttrProvider {
    private final AreaAttr areaAttr;

    public AreaAttrCallback(AreaAttr areaAttr) {
        this.areaAttr = areaAttr;
    }

    @Override
    public Object getAttrValue(String key) {
        return this.areaAttr.getAttrValue(key);
    }

    @Override
    public List<String> getSupportKeys() {
        return this.areaAttr.getSupportKeys();
    }
}
