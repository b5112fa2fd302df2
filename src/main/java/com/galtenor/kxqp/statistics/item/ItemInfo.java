/*
 * Keeps a list of BiItem entries, at most one per type when filled through set__items, and
 * serializes it with Gson. set__items finds the item for a type or creates it, then replaces its
 * id. get__itemsFirst returns the id of the first item with that type. After
 * set__items("game","7") and then set__items("game","9"), the list has one item whose game list
 * holds a single child with id "9".
 */
package com.galtenor.kxqp.statistics.item;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * item信息
 */
public class ItemInfo {
    public List<BiItem> __items;

    public String getJsonString(){
        Gson gson = new Gson();
        // If no id was ever set, __items is null and Gson returns the text "null".
        return gson.toJson(__items);
    }

    public String get__itemsFirst(String type){
        String id = null;
        if(TextUtils.isEmpty(type)){
            return null;
        }
        if(__items != null && __items.size()>0){
            for (BiItem biItem : __items) {
                if(TextUtils.equals(biItem.type,type)){
                    id =  biItem.getId(type);
                    break;
                }
            }
        }
        return id;
    }

    /**
     * An empty type or id leaves the list untouched and creates nothing.
     */
    public void set__items(String type, String id){
        if(TextUtils.isEmpty(id)||TextUtils.isEmpty(type)){
            return;
        }
        if(__items == null){
            __items = new ArrayList<>();
        }
        BiItem vaild = null;
        if(__items.size()>0){
            //如果有相同就返回，没有就创建新的
            for (BiItem biItem : __items) {
                if(TextUtils.equals(biItem.type,type)){
                    vaild = biItem;
                    break;
                }
            }
        }
        if(vaild == null){
            vaild = new BiItem(type);
            __items.add(vaild);
        }
        vaild.addId(type,id);
    }

}
