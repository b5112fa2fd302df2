/*
 * Plain holder for connection speed-up, packet loss and diff figures.
 */
package com.galtenor.kxqp.ui.data.model;

public class NetworkConnectionInfo {
    //加速率
    public int accelerate = 90;

    //丢包率
    public int lose = 0;
    public float diff;
}
