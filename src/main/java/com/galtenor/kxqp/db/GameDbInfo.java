/*
 * Describes one "game_info" key (pkg, uid, type) together with the info text read for it. delete
 * and update hand the object to the shared GameDatabase, and fillInfo there fills info through
 * setInfo.
 */
package com.galtenor.kxqp.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GameDbInfo {
    public static String TYPE_GAME = "game";
    public static String TYPE_OBB = "obb";

    public static String UID_DEFALUT = "0";

    /**
     * All three fields are "%", which buildWhereClause turns into LIKE matches over every row.
     */
    public interface WildcardHolder {
        GameDbInfo allInstance = new GameDbInfo("%", "%", "%");
    }

    public transient String uid = UID_DEFALUT;
    public transient String pkg; //包名
    private transient String type = "";
    protected String info = "";
    protected List<String> allInfo = new ArrayList<>();

    public GameDbInfo(String pkg, String uid, String type) {
        this.pkg = pkg;
        this.uid = uid;
        this.type = type;
    }

    public GameDbInfo getAllIntance() {
        return WildcardHolder.allInstance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Each call also appends to allInfo, so several matched rows accumulate there while info keeps
     * only the last.
     */
    public void setInfo(String info) {
        this.info = info;
        this.allInfo.add(info);
    }

    /**
     * Goes through getInstance, so the first use of either method creates the shared database with
     * this context.
     */
    public void delete(Context context) {
        GameDatabase.getInstance(context).delete(this);
    }

    public void update(Context context) {
        GameDatabase.getInstance(context).update(this);
    }

    @Override
    public String toString() {
        return "GameInfo{" +
                "pkg='" + pkg + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + type + '\'' +
                ", info='" + getInfo() + '\'' +
                '}';
    }

    public List<String> getAllInfo() {
        return allInfo;
    }
}
