package com.galtenor.kxqp.splash.bean;

import java.util.List;

/**
 * One entry of the server's shake config: the ad platforms (con) that its shake settings (info)
 * apply to.
 */
public class NewShakeBean {
    private List<Integer> con;
    private List<ShakeBean> info;

    public List<Integer> getCon() {
        return con;
    }

    public List<ShakeBean> getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "NewShakeBean{con=" + con + ", info=" + info + '}';
    }
}
