/*
 * Holds one menu row parsed by fastjson from the common-function asset. The title and action
 * fields also accept the keys label and link. title and subTitle hold resource names until MeModel
 * replaces them with localized text.
 */
package app.me;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MeMenuItem implements Serializable {

    @JSONField(name = "title", alternateNames = "label")
    public String title;

    @JSONField(name = "subTitle")
    public String subTitle;

    @JSONField(name = "icon")
    public String iconName;

    @JSONField(name = "id")
    public String itemId;

    @JSONField(name = "showDot")
    public boolean showDot;

    @JSONField(name = "action", alternateNames = "link")
    public String actionLink;

    @JSONField(name = "link_type")
    public int linkType;
}
