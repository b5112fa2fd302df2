/*
 * Describes a push platform registration; its name, token and version feed
 * PushMessage.buildRequestJson.
 */
package common

data class PushPlatform(val name: String, val token: String?, val reason: String?, val version: String)
