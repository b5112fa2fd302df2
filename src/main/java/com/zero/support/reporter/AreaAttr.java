/*
 * Node in a chain of named areas that carries an attribute provider. The full area name is built
 * once in the constructor by joining the parent's full name and this name with a vertical bar.
 * Attribute lookups go straight to the wrapped provider.
 */
package com.zero.support.reporter;

import java.util.List;

public class AreaAttr implements AttrProvider{
    private final AreaAttr parent;
    private final String areaName;
    private final String name;
    private final AttrProvider provider;
    public AreaAttr(AreaAttr parent,String name,AttrProvider provider){
        this.parent=parent;
        // Example: a parent whose area name is "home" and a child named "list" give "home|list"; a
        // null parent keeps just the name.
        this.areaName=parent==null?name:parent.areaName+"|"+name;
        this.name=name;
        this.provider=provider;
    }

    public AreaAttr getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public AttrProvider provider(){
        return provider;
    }

    public String getAreaName() {
        return areaName;
    }

    @Override
    public Object getAttrValue(String key) {

        // A null provider passed to the constructor makes both lookups throw NullPointerException.
        return provider.getAttrValue(key);
    }

    @Override
    public List<String> getSupportKeys() {
        return provider.getSupportKeys();
    }

}
