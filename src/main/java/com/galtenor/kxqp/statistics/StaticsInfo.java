/*
 * Constants shared by the statistics setup: product, channel and provider authority suffix.
 */
package com.galtenor.kxqp.statistics;

public interface StaticsInfo{
    String STATICS_AUTHORITY = ".staticslioprovider";
    String channel = "200";    //渠道号
    int productID = 7000;	//产品号
    String activeProductID = "105";
    boolean isPay = false;
    int activeProtol = 19;
}
