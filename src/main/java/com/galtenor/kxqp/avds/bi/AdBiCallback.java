/*
 * Receives each ad BI event as one AdBiInfo.
 */
package com.galtenor.kxqp.avds.bi;

public interface AdBiCallback {
    void onAdAction(AdBiInfo adBiInfo);
}
