package com.galtenor.kxqp.ui.data.model

data class DualChanBean(val host: String, val port: Int) {
    /**
     * Replaces the generated toString; equals and hashCode still compare host and port.
     */
    override fun toString(): String {
        return "DualChanBean{" + "host=" + host + "," + "port=" + port
    }
}
