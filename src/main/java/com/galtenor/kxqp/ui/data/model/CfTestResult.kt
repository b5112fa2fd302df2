/*
 * Holds one test result with its delay, download speed, sent and received counts, a settable time,
 * and an IP wrapper whose address ip exposes.
 */
package com.galtenor.kxqp.ui.data.model

data class CfTestResult(
    val Delay: Long,
    val DownloadSpeed: Long,
    val IP: IPBean,
    val Received: Int,
    var time: Long,
    val Sended: Int
) {
    val ip: String
        get() {
            return IP.IP
        }
}
