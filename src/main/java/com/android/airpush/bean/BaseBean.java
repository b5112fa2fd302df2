/*
 * Plain data holder for one pushed item: a payload string, a type string and integer flags for
 * delete, show and read. Each has a getter and setter that copy the value with no checks or
 * conversion.
 */
package com.android.airpush.bean;

public class BaseBean {

    /**
     * The fields are public, so callers can also set them directly without the setters.
     */
    public int delete;
    public String data;
    /**
     * 服务端给的index
     */
    public int index_;
    public int show;
    public int read;
    public String type;

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getIndex_() {
        return index_;
    }

    public void setIndex_(int index_) {
        this.index_ = index_;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
