/*
 * Describes a headline entry with a title, link, link type and tag, passed on as a Parcel or
 * through Java serialization. The constants from 0 to 4 name the link kinds given in their
 * comments, and TAG_PROXY_CHARGE is compared with tag in isProxyCharge.
 */
package com.galtenor.kxqp.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BigWord implements Parcelable, Serializable {

    /**
     * 内置webview
     */
    public static final int INNER_WEBVIEW = 0;

    /**
     * 外置浏览器
     */
    public static final int OUTER_BROWSER = 1;

    /**
     * 应用内原生页面
     */
    public static final int INNER_ACTIVITY = 2;

    /**
     * 资讯公告
     */
    public static final int INFORMATION_NOTICE = 3;

    public static final int HANZIFY_SETTING = 4;

    /**
     * Compared against tag, not link_type, so sharing the value 1 with OUTER_BROWSER causes no
     * clash.
     */
    public static final int TAG_PROXY_CHARGE = 1;

    public int tid;
    public String title;
    public String link;
    public int link_type;
    public int tag;
    /**
     * Not written to the parcel; an instance read back from a Parcel gets true from this
     * initializer, whatever the sender held.
     */
    public boolean visible = true;  // 是否显示

    public BigWord() {
    }

    public BigWord(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: tid, title, link,
        // link_type, tag.
        tid = in.readInt();
        title = in.readString();
        link = in.readString();
        link_type = in.readInt();
        tag = in.readInt();
    }

    public static final Creator<BigWord> CREATOR = new Creator<BigWord>() {
        @Override
        public BigWord createFromParcel(Parcel in) {
            return new BigWord(in);
        }

        @Override
        public BigWord[] newArray(int size) {
            return new BigWord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tid);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeInt(link_type);
        dest.writeInt(tag);
    }

    public boolean isProxyCharge() {
        // True only when tag is 1.
        return tag == TAG_PROXY_CHARGE;
    }

    @Override
    public String toString() {
        return "BigWord{" +
                "tid=" + tid +
                ", title='" + title + '\'' +
                ", link='" + link + '\'' +
                ", link_type=" + link_type +
                ", tag=" + tag +
                '}';
    }
}
