/*
 * Holds a server response for ad constants: a result code, a message, and data with a list of ad
 * platform and app id pairs plus a new-user day count. The nested classes carry only accessors and
 * toString, with no logic of their own.
 */
package com.galtenor.kxqp.splash.bean;

import java.util.List;

public class ResponseAdConstantData {

    /**
     * Nothing in this class compares code with these constants; callers do that.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;

    public int code;
    public String msg;
    public DataDTO data;

    @Override
    public String toString() {
        return "ResponseAdConstantData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataDTO {

        private List<AppIdDTO> appId;
        /**
         * Has no setter, so outside this class only reflection-based mapping can fill it; it is 0
         * when absent.
         */
        private int newUserDays;

        public List<AppIdDTO> getAppId() {
            return appId;
        }

        public int getNewUserDays() {
            return newUserDays;
        }

        public void setAppId(List<AppIdDTO> appId) {
            this.appId = appId;
        }

        @Override
        public String toString() {
            return "DataDTO{" +
                    "appId=" + appId +
                    ", newUserDays=" + newUserDays +
                    '}';
        }

        public static class AppIdDTO {

            /**
             * A boxed Integer, so it is null when absent, unlike the primitive newUserDays.
             */
            private Integer adPlat;
            private String appId;

            public Integer getAdPlat() {
                return adPlat;
            }

            public String getAppId() {
                return appId;
            }

            public void setAdPlat(Integer adPlat) {
                this.adPlat = adPlat;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            @Override
            public String toString() {
                return "AppIdDTO{" +
                        "adPlat=" + adPlat +
                        ", appId='" + appId + '\'' +
                        '}';
            }
        }
    }
}
