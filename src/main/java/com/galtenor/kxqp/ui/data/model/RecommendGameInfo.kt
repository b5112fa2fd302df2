package com.galtenor.kxqp.ui.data.model

/**
 * One recommended game of the recommend list; disPosition is its 1-based place in the chart.
 */
class RecommendGameInfo {
    var pkg: String = ""
    var name: String = ""
    var desc: String = ""
    var icon: String = ""
    var size: Long = 0
    var version: String = ""
    var star: Float = 5f
    var buttonStatus = 0
    var buttonText: String = ""
    var disPosition = 0
}
