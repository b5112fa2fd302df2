/*
 * Holds at most one id for each of three categories, game, content and node, each stored as a
 * single-element list of BiChildItem. The add methods replace any earlier id rather than
 * appending, and the getters return the first element's id or null. type is transient, so Gson
 * leaves it out when ItemInfo serializes these items; lists that were never filled stay null.
 */
package com.galtenor.kxqp.statistics.item;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * item信息
 */
public class BiItem {
    /**
     * Transient, so the type tag stays in memory for lookups by ItemInfo but is not written to
     * JSON.
     */
    public transient String type;
    public List<BiChildItem> game;
    public List<BiChildItem> content;
    public List<BiChildItem> node;
    public BiItem(String type){
        this.type = type;
    }

    /**
     * Clearing before the add keeps the list at exactly one element: after addGameId("1") then
     * addGameId("2"), game holds only "2".
     */
    public void addGameId(String id){
        if(game == null){
           game = new ArrayList<>();
        }
        if(game.size()>0){
            game.clear();
        }
        BiChildItem biChildItem = new BiChildItem();
        biChildItem.id = id;
        game.add(biChildItem);
    }
    public void addContentId(String id){
        if(content == null){
           content = new ArrayList<>();
        }
        if(content.size()>0){
            content.clear();
        }
        BiChildItem biChildItem = new BiChildItem();
        biChildItem.id = id;
        content.add(biChildItem);
    }

    public void addNodeId(String id){
        if(node == null){
            node = new ArrayList<>();
        }
        if(node.size()>0){
            node.clear();
        }
        BiChildItem biChildItem = new BiChildItem();
        biChildItem.id = id;
        node.add(biChildItem);
    }

    /**
     * The type argument chooses the list and is not checked against this.type. An empty id or
     * type, or a type other than "game", "content" or "node", is ignored without error.
     */
    public void addId(String type,String id){
        if(TextUtils.isEmpty(id)){
            return;
        }
        if(TextUtils.isEmpty(type)){
            return;
        }
        if(TextUtils.equals(type,"game")){
            addGameId(id);
        }
        else if(TextUtils.equals(type,"content")){
            addContentId(id);
        }else if(TextUtils.equals(type,"node")){
            addNodeId(id);
        }
    }

    /**
     * Returns null when no game id has been set or the stored child is null.
     */
    public String getGameId(){
        if(game != null && game.size()>0){
            BiChildItem biChildItem = game.get(0);
            if(biChildItem!= null){
                return biChildItem.id;
            }
        }
        return null;
    }

    public String getContentId(){
        if(content != null && content.size()>0){
            BiChildItem biChildItem = content.get(0);
            if(biChildItem!= null){
                return biChildItem.id;
            }
        }
        return null;
    }

    public String getNodeId(){
        if(node != null && node.size()>0){
            BiChildItem biChildItem = node.get(0);
            if(biChildItem!= null){
                return biChildItem.id;
            }
        }
        return null;
    }

    /**
     * Returns null for an empty or unknown type, so callers cannot tell a missing id from an
     * unsupported type.
     */
    public String getId(String type){
        if(TextUtils.isEmpty(type)){
            return null;
        }
        if(TextUtils.equals(type,"game")){
            return getGameId();
        }
        else if(TextUtils.equals(type,"content")){
            return getContentId();
        }else if(TextUtils.equals(type,"node")){
            return getNodeId();
        }
        return null;
    }

}
