/*
 * Pairs an IP string with a zone string; equality compares both.
 */
package com.galtenor.kxqp.ui.data.model

data class IPBean(val IP: String, val Zone: String)
