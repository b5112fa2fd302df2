/*
 * Holds one anti-addiction check result that Gson fills from the JSON keys result, leftTime,
 * isVerified and age, plus a game reference. The four int constants name the possible values of
 * result.
 */
package com.galtenor.kxqp.antiaddiction;

import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.google.gson.annotations.SerializedName;

public class AntiAddictionInfo {

    public static final int NOT_ALLOW_LAUNCHING_GAME = 0;

    public static final int ALLOW_LAUNCH_GAME_BUT_NOT_ALLOW_ACCELERTE = 1;

    public static final int NOT_ALLOW_LAUNCHING_GAME2 = 2;

    public static final int ALL_ALLOW = 3;
    @SerializedName("result")
    public int result;

    @SerializedName("leftTime")
    public int leftTime;

    @SerializedName("isVerified")
    public boolean isVerified;

    @SerializedName("age")
    public int age;

    /**
     * Has no SerializedName annotation and is left out of toString.
     */
    public GameInfo gameInfo;

    @Override
    public String toString() {
        return "AntiAddictionInfo{" +
                "result=" + result +
                ", leftTime=" + leftTime +
                ", isVerified=" + isVerified +
                ", age=" + age +
                '}';
    }
}
