package com.galtenor.kxqp.splash.bean;

import java.util.List;

/**
 * Reply of the ad jar check (ad/adJar): the ad SDK jars to download, each with its version.
 */
public class ResponseAdJarData {
    public int code;
    public String msg;
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseAdJarData{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }

    public static class DataBean {
        private String jarName;
        private int jarVer;
        private String downloadUrl;

        public String getJarName() {
            return jarName;
        }

        public int getJarVer() {
            return jarVer;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        @Override
        public String toString() {
            return "DataBean{jarName='" + jarName + "', jarVer=" + jarVer + ", downloadUrl='" + downloadUrl + "'}";
        }
    }
}
