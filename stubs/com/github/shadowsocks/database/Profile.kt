/*
 * Stand-in for the VPN core's profile (outside code: the core and its database can't be had here):
 * the node settings that the app fills for the core, kept in memory.
 */
package com.github.shadowsocks.database

import org.json.JSONObject

class Profile {
    var host = ""
    var remotePort = 0
    var method = ""
    var password = ""
    var remoteDns = ""
    var aclPath = ""
    var dlAndLoginNode = ""
    var pkgName = ""
    var andid = ""
    var rid = ""
    var appName = ""
    var vip = 0
    var udpBypass = 0
    var proxyApps = false
    var bypass = false
    var udpdns = false
    /** The dual-channel config (with its "servers"), or null for a single node. */
    var dualChan: JSONObject? = null
}
