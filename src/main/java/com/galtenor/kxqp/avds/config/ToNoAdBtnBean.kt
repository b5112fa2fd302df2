/*
 * Describes one button setting that Gson fills from snake_case JSON keys through SerializedName;
 * pos has no annotation, so it maps from a key named pos.
 */
package com.galtenor.kxqp.avds.config

import com.google.gson.annotations.SerializedName

class ToNoAdBtnBean {
    /**
     * Stays null unless the parsed JSON has a pos key.
     */
    var pos : List<Int> ?= null
    @SerializedName("btn_str") var btnStr = ""
    @SerializedName("btn_color") var btnColor = ""
    @SerializedName("btn_color_end") var btnColorEnd = ""
    @SerializedName("str_color") var strColor = ""
    @SerializedName("btn_ty") var btnSwitch = 0
    @SerializedName("splash_pos") var splashPos = 0
    @SerializedName("insert_pos") var insertPos = 0
    override fun toString(): String {
        return "ToNoAdBtnBean(pos=$pos, btnStr='$btnStr', btnColor='$btnColor', btnColorEnd='$btnColorEnd', strColor='$strColor', btnSwitch='$btnSwitch', splashPos='$splashPos'', insertPos='$insertPos')"
    }


}
