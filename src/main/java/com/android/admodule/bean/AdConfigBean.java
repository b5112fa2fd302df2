/*
 * Holds an ad configuration as a tree of read-only beans: the root carries a new-user day count as
 * text, splash settings, ad-id settings and an integer code version. SplashBean wraps one
 * MainBean, whose timing integers and platform beans describe splash behaviour, while
 * AdIdSettingBean groups lists of entries that each pair an integer adPlat with a String id. No
 * class here has setters or a non-default constructor, so every field keeps its Java default (null
 * for objects and lists, 0 for ints) unless it is assigned from outside this code. Each toString
 * concatenates its fields for logging and reaches nested beans through their own toString.
 */
package com.android.admodule.bean;

import java.util.List;

public class AdConfigBean {

    public static final int FIRST_LY_AD_PLAT_ID = 56;
    public static final int COMMON_LY_AD_PLAT_ID = 57;
    public static final int ERROR_AD_PLAT_ID = -1; //不可用
    /**
     * Equal to the default value of an unset int field, so an adPlat that was never assigned reads
     * as this unavailable value.
     */
    public static final int ERROR_AD_PLAT_ID_1 = 0; //不可用

    /**
     * Nested beans are appended by string concatenation, so a null child prints as null instead of
     * throwing.
     */
    @Override
    public String toString() {
        return "AdConfigBean{" +
                "newUserDays='" + newUserDays + '\'' +
                ", splash=" + splash +
                ", adIdSetting=" + adIdSetting +
                ", codeVer=" + codeVer +
                '}';
    }

    /**
     * Kept as a String rather than an int, so any numeric use needs parsing by the caller, and
     * that parsing can fail on non-numeric text.
     */
    private String newUserDays;
    private SplashBean splash;
    private AdIdSettingBean adIdSetting;
    private int codeVer;

    public String getNewUserDays() {
        return newUserDays;
    }

    public SplashBean getSplash() {
        return splash;
    }

    public AdIdSettingBean getAdIdSetting() {
        return adIdSetting;
    }

    public int getCodeVer() {
        return codeVer;
    }

    /**
     * Wraps a single MainBean; getMain returns null when no main settings were assigned, so
     * callers should check it before reading timings.
     */
    public static class SplashBean {

        private MainBean main;

        public MainBean getMain() {
            return main;
        }

        @Override
        public String toString() {
            return "SplashBean{" +
                    "main=" + main +
                    '}';
        }

        public static class MainBean {

            /**
             * adPlat and first have the same type but are separate references, and either one may
             * be null on its own.
             */
            private AdPlatBean adPlat;
            private AdPlatBean first;
            /**
             * Unlike the int timings below, stopTime is text, so its format is left to whoever
             * reads it.
             */
            private String stopTime;
            /**
             * These int timings default to 0 when unset, and no unit or range check is applied
             * here, so a configured 0 cannot be told apart from a missing value.
             */
            private int time;
            private int minInterTime;
            private int startTime;
            private int codeTime;
            private int hotTime;
            /**
             * getAdPlatTime returns this list by reference without copying, so changes made
             * through the getter affect this bean; the list is null when not assigned.
             */
            private List<AdPlatTime> adPlatTime;

            public AdPlatBean getAdPlat() {
                return adPlat;
            }

            public AdPlatBean getFirst() {
                return first;
            }

            public String getStopTime() {
                return stopTime;
            }

            public int getTime() {
                return time;
            }

            public int getMinInterTime() {
                return minInterTime;
            }

            public int getStartTime() {
                return startTime;
            }

            public int getCodeTime() {
                return codeTime;
            }

            public int getHotTime() {
                return hotTime;
            }

            public List<AdPlatTime> getAdPlatTime() {
                return adPlatTime;
            }

            @Override
            public String toString() {
                return "MainBean{" +
                        "adPlat=" + adPlat +
                        ", first=" + first +
                        ", stopTime='" + stopTime + '\'' +
                        ", time=" + time +
                        ", minInterTime=" + minInterTime +
                        ", startTime=" + startTime +
                        ", codeTime=" + codeTime +
                        ", hotTime=" + hotTime +
                        '}';
            }

            /**
             * Holds con1, con2, con3 and oder as plain ints with getters only; this class attaches
             * no meaning to them beyond exposing their values.
             */
            public static class AdPlatBean {

                private int con1;
                private int con2;
                private int con3;
                private int oder;

                public int getCon1() {
                    return con1;
                }

                public int getCon2() {
                    return con2;
                }

                public int getCon3() {
                    return con3;
                }

                public int getOder() {
                    return oder;
                }

                @Override
                public String toString() {
                    return "AdPlatBean{" +
                            "con1=" + con1 +
                            ", con2=" + con2 +
                            ", con3=" + con3 +
                            ", oder=" + oder +
                            '}';
                }
            }

            /**
             * Entries are identified only by their adPlat value, and nothing here prevents two
             * entries in the list from sharing the same adPlat.
             */
            public static class AdPlatTime {

                private int adPlat;
                private int spaceTime;
                private int showTimes;

                public int getAdPlat() {
                    return adPlat;
                }

                public int getSpaceTime() {
                    return spaceTime;
                }

                public int getShowTimes() {
                    return showTimes;
                }

                @Override
                public String toString() {
                    return "AdPlatTime{" +
                            "adPlat=" + adPlat +
                            ", spaceTime=" + spaceTime +
                            ", showTimes=" + showTimes +
                            '}';
                }
            }
        }
    }

    /**
     * adId groups two separate lists, while appId is a single flat list; each element pairs an
     * adPlat int with a String adId.
     */
    public static class AdIdSettingBean {

        private AdIdBean adId;
        private List<AppIdBean> appId;

        public AdIdBean getAdId() {
            return adId;
        }

        public List<AppIdBean> getAppId() {
            return appId;
        }

        @Override
        public String toString() {
            return "AdIdSettingBean{" +
                    "adId=" + adId +
                    ", appId=" + appId +
                    '}';
        }

        /**
         * splashMain and video are independent lists, so a given adPlat may appear in one and not
         * in the other.
         */
        public static class AdIdBean {
            private List<SplashMainBean> splashMain;
            private List<VideoBean> video;

            public List<SplashMainBean> getSplashMain() {
                return splashMain;
            }

            public List<VideoBean> getVideo() {
                return video;
            }

            @Override
            public String toString() {
                return "AdIdBean{" +
                        "splashMain=" + splashMain +
                        "video=" + video +
                        '}';
            }

            /**
             * Adds the adFloat int to the adPlat and adId pair that VideoBean and AppIdBean also
             * carry.
             */
            public static class SplashMainBean {

                private int adPlat;
                private int adFloat;
                private String adId;

                public int getAdPlat() {
                    return adPlat;
                }

                public int getAdFloat() {
                    return adFloat;
                }

                public String getAdId() {
                    return adId;
                }

                @Override
                public String toString() {
                    return "SplashMainBean{" +
                     "adPlat=" + adPlat +
                     "adFloat=" + adFloat +"'" +
                            ", adId='" + adId + '\'' +
                            '}';
                }
            }

            public static class VideoBean {

                private int adPlat;
                private String adId;

                public int getAdPlat() {
                    return adPlat;
                }

                public String getAdId() {
                    return adId;
                }

                @Override
                public String toString() {
                    return "VideoBean{" +
                            "adPlat=" + adPlat +
                            ", adId='" + adId + '\'' +
                            '}';
                }
            }
        }

        /**
         * Has the same fields as VideoBean but is a separate type, so lists of the two cannot be
         * used in place of each other.
         */
        public static class AppIdBean {

            private int adPlat;
            private String adId;

            public int getAdPlat() {
                return adPlat;
            }

            public String getAdId() {
                return adId;
            }

            @Override
            public String toString() {
                return "AppIdBean{" +
                        "adPlat=" + adPlat +
                        ", adId='" + adId + '\'' +
                        '}';
            }
        }
    }
}
