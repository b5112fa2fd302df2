/*
 * Source of attribute values looked up by string key, plus the keys it reports as supported.
 */
package com.zero.support.reporter;

import java.util.List;

public interface AttrProvider {
    Object getAttrValue(String key);
    public List<String> getSupportKeys();
}
