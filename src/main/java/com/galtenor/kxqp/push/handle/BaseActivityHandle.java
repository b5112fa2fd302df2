/*
 * Chain-of-responsibility node: activity passes an item along the next links until it reaches a
 * node whose type equals the item's type, and that node handles it. If no node matches, the item
 * is dropped silently.
 */
package com.galtenor.kxqp.push.handle;

import android.text.TextUtils;

import com.galtenor.kxqp.bean.InfoItemBean;

public abstract class BaseActivityHandle {

    String type;
    BaseActivityHandle next;

    public BaseActivityHandle(String type) {
        this.type = type;
    }

    public BaseActivityHandle(String type, BaseActivityHandle next) {
        this(type);
        setNext(next);
    }

    /**
     * Refuses to link a node to itself, but returns the argument rather than this, so chained
     * setNext calls append nodes one after another.
     */
    public BaseActivityHandle setNext(BaseActivityHandle next) {
        if(next != this) {
            this.next = next;
        }
        return next;
    }

    public void activity(InfoItemBean itemBean) {
        if(TextUtils.equals(itemBean.getType(),type)) {
            handleForActivity(itemBean);
        }else {
            if(next != null) {
                next.activity(itemBean);
            }
        }
    }

    public abstract void handleForActivity(InfoItemBean itemBean);
}
