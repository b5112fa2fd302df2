/*
 * Adds caller-supplied key-value pairs on top of the user fields when the request is turned into
 * JSON. Two maps are owned and merged into by the add methods; two more are set by reference
 * through the setters. fillJson writes all four maps after the inherited keys.
 */
package com.galtenor.feedback.impl.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 额外添加的属性信息
 */
public class ExtraRequest extends UserRequest {
    protected Map<String, String> txtMap;
    protected Map<String, Integer> intMap;
    /**
     * The setters store the given maps as they are; they may stay null, and fillJson checks for
     * that.
     */
    protected Map<String, String> extraTxtMap;
    protected Map<String, Integer> extraIntMap;

    public ExtraRequest(Context context) {
        super(context);
        txtMap = new HashMap<>();
        intMap = new HashMap<>();
    }

    /**
     * Merges entries into the owned map; a key that is already present takes the new value, and a
     * null argument is ignored.
     */
    public void addTxtMap(Map<String, String> extra) {
        if(extra == null) {
            return;
        }
        Iterator<Map.Entry<String, String>> iterTxt = extra.entrySet().iterator();
        while(iterTxt.hasNext()) {
            Map.Entry<String, String> entry = iterTxt.next();
            txtMap.put(entry.getKey(), entry.getValue());
        }
    }

    public void addIntMap(Map<String, Integer> extra) {
        if(extra == null) {
            return;
        }
        Iterator<Map.Entry<String, Integer>> iterInt = extra.entrySet().iterator();
        while(iterInt.hasNext()) {
            Map.Entry<String, Integer> entry = iterInt.next();
            intMap.put(entry.getKey(), entry.getValue());
        }
    }

    public void setExtraTxtMap(Map<String, String> extraTxtMap) {
        this.extraTxtMap = extraTxtMap;
    }

    public void setExtraIntMap(Map<String, Integer> extraIntMap) {
        this.extraIntMap = extraIntMap;
    }

    @Override
    protected void fillJson(JSONObject obj) {
        // Inherited keys are written first, so any map entry with the same name, such as "rid",
        // replaces them.
        super.fillJson(obj);
        try {
            if(txtMap != null && txtMap.size() > 0) {
                Iterator<Map.Entry<String, String>> iterStr = txtMap.entrySet().iterator();
                while(iterStr.hasNext()) {
                    Map.Entry<String, String> entry = iterStr.next();
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
            if(intMap != null && intMap.size() > 0) {
                Iterator<Map.Entry<String, Integer>> iterInt = intMap.entrySet().iterator();
                while(iterInt.hasNext()) {
                    Map.Entry<String, Integer> entry = iterInt.next();
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
            // The maps are written in a fixed order: text, int, extra text, extra int. A later put
            // replaces an earlier one, so txtMap {"a":"x"} with extraTxtMap {"a":"y"} gives
            // "a":"y".
            if(extraTxtMap != null && extraTxtMap.size() > 0) {
                Iterator<Map.Entry<String, String>> iterTxtExtra = extraTxtMap.entrySet().iterator();
                while(iterTxtExtra.hasNext()) {
                    Map.Entry<String, String> entry = iterTxtExtra.next();
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
            if(extraIntMap != null && extraIntMap.size() > 0) {
                Iterator<Map.Entry<String, Integer>> iterIntExtra = extraIntMap.entrySet().iterator();
                while(iterIntExtra.hasNext()) {
                    Map.Entry<String, Integer> entry = iterIntExtra.next();
                    // An Integer value becomes a JSON number. A null value removes the key, and a
                    // null key throws, which skips the remaining entries.
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
