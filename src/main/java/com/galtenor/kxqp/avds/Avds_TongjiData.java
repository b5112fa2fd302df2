package com.galtenor.kxqp.avds;

/**
 * Statistics of one ad request: its ad type (AvdsFactory.ADTYPE_*) and platform.
 */
public class Avds_TongjiData {
    public int adType;
    public int adPlat;

    public Avds_TongjiData(int adType, int adPlat) {
        this.adType = adType;
        this.adPlat = adPlat;
    }

    @Override
    public String toString() {
        return "Avds_TongjiData{adType=" + adType + ", adPlat=" + adPlat + '}';
    }
}
