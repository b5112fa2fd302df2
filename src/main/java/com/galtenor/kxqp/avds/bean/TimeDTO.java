/*
 * Gson-bound settings object that splits timing values into two groups, insert and splash, each a
 * nested Time. Each Time holds integer values for four categories (main, home, app, short), with a
 * base value, a minimum and a jump. The getters and setters only read and write fields, so any
 * meaning of the numbers is decided by the callers.
 */
package com.galtenor.kxqp.avds.bean;

import com.google.gson.annotations.SerializedName;

public class TimeDTO {

    /**
     * With no annotation, the JSON keys are the field names "insert" and "splash"; either stays
     * null when its key is absent.
     */
    private Time insert;
    private Time splash;

    public Time getInsert() {
        return insert;
    }

    public void setInsert(Time insert) {
        this.insert = insert;
    }

    public Time getSplash() {
        return splash;
    }

    public void setSplash(Time splash) {
        this.splash = splash;
    }

    @Override
    public String toString() {
        // Concatenation calls Time.toString for each group and prints "null" for any group that
        // was never set.
        return "TimeDTO{" +
                "insert=" + insert +
                ", splash=" + splash +
                '}';
    }

    public static class Time {

        /**
         * The JSON key "main_time" fills this field; with the annotation, Gson reads only that
         * key, so a key named "time" is ignored.
         */
        @SerializedName("main_time")
        private int time;

        @SerializedName("main_min")
        private int min_time;

        /**
         * With no annotation, this binds to the JSON key "home_time", while its siblings use
         * "home_min" and "home_jump"; a missing key leaves 0.
         */
        private int home_time;

        @SerializedName("home_min")
        private int home_min_time;

        @SerializedName("main_jump")
        private int jump_time;

        @SerializedName("home_jump")
        private int home_jump_time;

        /**
         * Bound by its field name "app_time", like home_time; absent means 0.
         */
        private int app_time;

        @SerializedName("app_min")
        private int app_min_time;

        @SerializedName("app_jump")
        private int app_jump_time;

        /**
         * Bound by its field name "short_time"; absent means 0.
         */
        private int short_time;

        @SerializedName("short_min")
        private int short_min_time;

        @SerializedName("short_jump")
        private int short_jump_time;

        /**
         * Returns the value read from "main_time"; the getter names follow the fields, not the
         * JSON keys.
         */
        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getMinTime() {
            return min_time;
        }

        public void setMinTime(int min_time) {
            this.min_time = min_time;
        }

        public int getHomeTime() {
            return home_time;
        }

        public void setHomeTime(int home_time) {
            this.home_time = home_time;
        }

        public int getHomeMinTime() {
            return home_min_time;
        }

        public void setHomeMinTime(int home_min_time) {
            this.home_min_time = home_min_time;
        }

        public int getJumpTime() {
            return jump_time;
        }

        public void setJumpTime(int jump_time) {
            this.jump_time = jump_time;
        }

        public int getHomeJumpTime() {
            return home_jump_time;
        }

        public void setHomeJumpTime(int home_jump_time) {
            this.home_jump_time = home_jump_time;
        }

        public int getAppTime() {
            return app_time;
        }

        public void setAppTime(int app_time) {
            this.app_time = app_time;
        }

        public int getAppMinTime() {
            return app_min_time;
        }

        public void setAppMinTime(int app_min_time) {
            this.app_min_time = app_min_time;
        }

        public int getAppJumpTime() {
            return app_jump_time;
        }

        public void setAppJumpTime(int app_jump_time) {
            this.app_jump_time = app_jump_time;
        }

        public int getShortTime() {
            return short_time;
        }

        public void setShortTime(int short_time) {
            this.short_time = short_time;
        }

        public int getShortMinTime() {
            return short_min_time;
        }

        public void setShortMinTime(int short_min_time) {
            this.short_min_time = short_min_time;
        }

        public int getShortJumpTime() {
            return short_jump_time;
        }

        public void setShortJumpTime(int short_jump_time) {
            this.short_jump_time = short_jump_time;
        }

        @Override
        public String toString() {
            // Prints the Java field names, not the JSON keys, so a log shows "time=" where the
            // input said "main_time".
            return "Time{" +
                    "time=" + time +
                    ", min_time=" + min_time +
                    ", home_time=" + home_time +
                    ", home_min_time=" + home_min_time +
                    ", jump_time=" + jump_time +
                    ", home_jump_time=" + home_jump_time +
                    ", app_time=" + app_time +
                    ", app_min_time=" + app_min_time +
                    ", app_jump_time=" + app_jump_time +
                    ", short_time=" + short_time +
                    ", short_min_time=" + short_min_time +
                    ", short_jump_time=" + short_jump_time +
                    '}';
        }
    }
}
