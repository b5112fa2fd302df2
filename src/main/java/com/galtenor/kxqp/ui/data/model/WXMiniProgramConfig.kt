/*
 * Holds a list of mini program entries, empty until assigned.
 */
package com.galtenor.kxqp.ui.data.model

class WXMiniProgramConfig {
    var list: List<WXMiniProgram> = ArrayList()
}
