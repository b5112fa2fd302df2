/*
 * String helpers for URLs: they get a parent domain from a URL host, decide whether a URL points
 * to an allowed host, and swap a domain or host inside a URL string. isTrustedUrl accepts a dotted
 * 10.x.x.x host, or a host whose parent domain, as computed by getParentDomain, appears in
 * trustedDomains. Each method parses with java.net.URL and catches exceptions from malformed
 * input, falling back to "" for getParentDomain, false for isTrustedUrl, or the unchanged url for
 * the replace helpers.
 */
package app.domain

import logging.Logger
import java.net.URL

object DomainUtil {
    private val trustedDomains: List<String> = arrayListOf("primary.example", "", "secondary.example", "api.primary.example")

    /**
     * Drops the first label only when the host has at least two dots: "a.b.example.com" gives
     * "b.example.com", while "example.com" (first and last dot both at 7) and "localhost" (both
     * -1) are returned unchanged.
     */
    fun getParentDomain(url: String): String {
        var parentDomain: String
        try {
            val host = URL(url).host
            val firstDotIndex = host.indexOf(".")
            val lastDotIndex = host.lastIndexOf(".")
            if (firstDotIndex == lastDotIndex) {
                parentDomain = host
            } else {
                parentDomain = host.substring(firstDotIndex + 1)
            }
            return parentDomain
        } catch (e: Exception) {
            // A malformed URL throws here and the method returns "".
            e.printStackTrace()
        }
        return ""
    }

    fun isTrustedUrl(url: String): Boolean {
        try {
            val host = URL(url).host
            if (host.isNullOrEmpty()) {
                return false
            }
            if (isTenNetworkAddress(host)) {
                return true
            }
            val parentDomain = getParentDomain(url)
            // This is an exact list match on the computed parent, so "x.primary.example" matches
            // through "primary.example".
            if (trustedDomains.contains(parentDomain)) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun isTenNetworkAddress(host: String): Boolean {
        val parts = host.split(".")
        if (parts.size != 4 || parts[0] != "10") {
            return false
        }
        // Length and digit checks run before toInt, so toInt cannot throw or overflow here.
        return parts.all { part ->
            part.isNotEmpty() && part.length <= 3 && part.all { it in '0'..'9' } && part.toInt() <= 255
        }
    }

    fun replaceUrlDomain(url: String, newDomain: String): String {
        Logger.debug("DomainUtil", "replaceNewDomain: current:" + url + ",new:" + newDomain)
        var result = url
        try {
            val parentDomain = getParentDomain(url)
            if (parentDomain != newDomain && !parentDomain.isEmpty() && !newDomain.isEmpty()) {
                result = url.replace(parentDomain, newDomain)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun replaceUrlHost(url: String, newHost: String): String {
        var result = url
        try {
            val host = URL(url).host
            // The url is returned unchanged when its host is empty, equals newHost, or newHost is
            // empty.
            if (host != newHost && !host.isNullOrEmpty() && newHost.isNotEmpty()) {
                result = url.replace(host, newHost)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
