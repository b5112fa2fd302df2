package exposure.monitor

/**
 * 曝光监控配置
 */
data class ViewExposureConfig(
    val areaRatio: Float? = null,
    val visualDiagnosis: Boolean? = false
)
