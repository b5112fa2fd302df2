/*
 * URL helpers for switching domains. getRootHost drops the first host label, and replaceDomain and
 * replaceHost swap that root or the whole host inside the URL string. isTrustedHost accepts
 * 10.x.x.x IPv4 hosts or hosts whose root is in trustedHosts, and isUnreachable tries a DNS
 * lookup. Each helper catches its own exceptions and returns a fallback instead of throwing: "",
 * the unchanged URL, or false.
 */
package com.galtenor.kxqp.domain

import android.util.Log
import java.net.InetAddress
import java.net.URL
import java.net.UnknownHostException

/**受信的域名*/
private val trustedHosts = listOf(
    "trusted-a.example",
    "trusted-b.example",
    "trusted-c.example"
)

/**
 * 获取根host，如www.baidu.com获取baidu.com
 */
fun getRootHost(url: String): String {
    var rootHost = ""
    try {
        val parseUrl = URL(url)
        val host = parseUrl.host
        rootHost = if (host.indexOf(".") != host.lastIndexOf(".")) {
            host.substring(host.indexOf(".") + 1)
        } else {
            host
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return rootHost
}

/**
 * 替换新域名
 * @param url current url
 * @param newDomain new domain
 * @return new url
 */
fun replaceDomain(url: String, newDomain: String): String {
    Log.d("DomainUtil", "replaceNewDomain: current:$url,new:$newDomain")
    var replaceUrl = url
    try {
        val currentDomain = getRootHost(url)
        if (currentDomain == newDomain) {
            return replaceUrl
        }
        if (currentDomain.isNotEmpty() && newDomain.isNotEmpty()) {
            replaceUrl = url.replaceFirst(currentDomain, newDomain)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return replaceUrl
}

/** url是否使用可信域名 */
fun isTrustedHost(url: String): Boolean {
    try {
        val host = URL(url).host
        if (isTenNetworkAddress(host)) { // 10.0.0.0 内网段
            return true
        }
        val rootHost = getRootHost(url)
        if (trustedHosts.contains(rootHost)) {
            return true
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/** host是否为 10.0.0.0/8 网段的IPv4地址 */
private fun isTenNetworkAddress(host: String): Boolean {
    val parts = host.split(".")
    if (parts.size != 4) {
        return false
    }
    val valid = parts.all { part ->
        part.isNotEmpty() && part.length <= 3 && part.all { it in '0'..'9' } && part.toInt() <= 255
    }
    return valid && parts[0].toInt() == 10
}

/**
 * 替换新host（若有等效ip，可替换），如 www.google.com 可替换为 172.217.160.238
 * @param url current url
 * @param newHost new host
 * @return new url
 */
fun replaceHost(url: String, newHost: String): String {
    var replaceUrl = url
    try {
        val currentHost = URL(url).host
        if (currentHost == newHost) {
            return replaceUrl
        }
        if (!currentHost.isNullOrEmpty() && newHost.isNotEmpty()) {
            replaceUrl = url.replaceFirst(currentHost, newHost)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return replaceUrl
}

/**
 * 链接主机是否不可达，使用getAllByName(host)解析
 * @return 是否不可达，true不可达
 */
fun isUnreachable(url: String): Boolean {
    try {
        // Only UnknownHostException counts as unreachable, so a malformed URL returns false. The
        // lookup blocks the calling thread.
        InetAddress.getAllByName(URL(url).host)
    } catch (e: UnknownHostException) {
        e.printStackTrace()
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
