/*
 * Records the outcome of probing one ZalreToConfig as a code, a delay and an optional error
 * message. The companion lists failure kinds as pairs of a negative code, from -1 to -12, and a
 * message, some with a %s slot. Its getter aliases return those same pair objects.
 */
package zalreto

class ZalreToResult(
        val config: ZalreToConfig,
        val code: Int,
        val delay: Int,
        val errorMessage: String? = null
) {


    /**
     * Two results are equal only when all four fields match. Config compares just url and
     * useProxy, so results that differ only in resolvedIp are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZalreToResult) return false

        if (config != other.config) return false
        if (code != other.code) return false
        if (delay != other.delay) return false
        if (errorMessage != other.errorMessage) return false

        return true
    }

    /**
     * Combines the same four fields with multiplier 31, where a null errorMessage adds 0: result =
     * 31*(31*(31*configHash+code)+delay)+messageHash.
     */
    override fun hashCode(): Int {
        var result = config.hashCode()
        result = 31 * result + code
        result = 31 * result + delay
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }

    companion object {

        val TIMEOUT = Pair(-1, "超时")
        val CONNECT_FAILED = Pair(-2, "无法连接ss,%s")
        val PROCESS_NOT_FOUND = Pair(-3, "ss进程不存在")
        val NO_NETWORK = Pair(-4, "无网络")
        val URL_ERROR = Pair(-5, "URL错误")
        val EXCEPTION = Pair(-6, "发生异常:%s")
        val BRIDGE_BIND_ERROR = Pair(-7, "SsBridgeBindError")
        val BRIDGE_ERROR = Pair(-8, "SsBridgeError:%s")
        val FULL_LINK_NODE_ERROR = Pair(-9, "FullLinkNodeErr:%s")
        val PROCEED_DATA_ERROR = Pair(-10, "exWhenProceedData:%s")
        val EMULATOR_32BIT = Pair(-11, "32Bit Emulator")
        val LOCAL_NOT_DETECTED = Pair(-12, "zs_local_not_detect")


        val connectFailedError get() = CONNECT_FAILED
        val emulator32BitError get() = EMULATOR_32BIT
        val exceptionError get() = EXCEPTION
        val processNotFoundError get() = PROCESS_NOT_FOUND
        val timeoutError get() = TIMEOUT
        val urlError get() = URL_ERROR
        val proceedDataError get() = PROCEED_DATA_ERROR
        val bridgeBindError get() = BRIDGE_BIND_ERROR
        val bridgeError get() = BRIDGE_ERROR
        val localNotDetectError get() = LOCAL_NOT_DETECTED

    }

    override fun toString(): String {
        // Prints config through ZalreToConfig.toString, so resolvedIp does not appear.
        return "ZalreToResult(url=${config}, code=$code, delay=$delay, eMsg=${errorMessage})"
    }
}
