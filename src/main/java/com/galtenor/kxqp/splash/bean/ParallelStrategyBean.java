/*
 * A Gson-mapped data holder for a parallel ad strategy. The outer bean carries a list of
 * ShakeBean, one ParallelBean for each of the four placements, and an int switch flag. Each
 * ParallelBean holds four nested lists of ParallelAdBean. All fields are filled by reflection
 * during JSON parsing and then read through the getters.
 */
package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParallelStrategyBean {

    public static final String TAG_STRATEGY_OK_PER = "ok_per";
    public static final String TAG_STRATEGY_PRICE = "price";
    /**
     * banner摇一摇
     */
    private List<ShakeBean> shake;
    /**
     * 开屏
     */
    private ParallelBean splash;
    /**
     * 插屏
     */
    private ParallelBean insert;
    /**
     * banner
     */
    private ParallelBean banner;
    /**
     * 视频
     */
    private ParallelBean video;
    /**
     * 开关
     */
    @SerializedName("switch")
    private int switchX;

    /**
     * Gson leaves a field null when its JSON key is absent, so this getter and the other getters
     * may return null, and callers should check.
     */
    public List<ShakeBean> getShake() {
        return shake;
    }

    public void setShake(List<ShakeBean> shake) {
        this.shake = shake;
    }

    public ParallelBean getSplash() {
        return splash;
    }

    public void setSplash(ParallelBean splash) {
        this.splash = splash;
    }

    public ParallelBean getInsert() {
        return insert;
    }

    public void setInsert(ParallelBean insert) {
        this.insert = insert;
    }

    public ParallelBean getBanner() {
        return banner;
    }

    public void setBanner(ParallelBean banner) {
        this.banner = banner;
    }

    public ParallelBean getVideo() {
        return video;
    }

    public void setVideo(ParallelBean video) {
        this.video = video;
    }

    @Override
    public String toString() {
        // Prints every field, including switchX. Gson fills switchX from the JSON key "switch",
        // which is a Java keyword and so cannot be the field name.
        return "ParallelStrategyBean{" +
                "splash=" + splash +
                ", insert=" + insert +
                ", banner=" + banner +
                ", video=" + video +
                ", shake=" + shake +
                ", switchX=" + switchX +
                '}';
    }

    /**
     * Holds the ad lists for a single placement, split into the four keys main, app, short and
     * home.
     */
    public static class ParallelBean {
        /**
         * Each key maps to a JSON array of arrays, so the outer list contains inner lists of
         * ParallelAdBean rather than single entries.
         */
        private List<List<ParallelAdBean>> main;
        private List<List<ParallelAdBean>> app;
        /**
         * Maps the JSON key "short", a Java keyword, onto the field shortX.
         */
        @SerializedName("short")
        private List<List<ParallelAdBean>> shortX;
        private List<List<ParallelAdBean>> home;

        public List<List<ParallelAdBean>> getMain() {
            return main;
        }

        public void setMain(List<List<ParallelAdBean>> main) {
            this.main = main;
        }

        public List<List<ParallelAdBean>> getApp() {
            return app;
        }

        public void setApp(List<List<ParallelAdBean>> app) {
            this.app = app;
        }

        public List<List<ParallelAdBean>> getShortX() {
            return shortX;
        }

        public void setShortX(List<List<ParallelAdBean>> shortX) {
            this.shortX = shortX;
        }

        public List<List<ParallelAdBean>> getHome() {
            return home;
        }

        public void setHome(List<List<ParallelAdBean>> home) {
            this.home = home;
        }

        @Override
        public String toString() {
            return "ParallelBean{" +
                    "main=" + main +
                    ", app=" + app +
                    ", shortX=" + shortX +
                    ", home=" + home +
                    '}';
        }
    }
}
