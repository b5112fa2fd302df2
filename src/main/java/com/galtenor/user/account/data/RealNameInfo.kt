/*
 * Holds a real-name flag; only the value 1 counts as verified, so the default 0 does not.
 */
package com.galtenor.user.account.data

import com.google.gson.annotations.SerializedName

data class RealNameInfo(
	@SerializedName("is_real")
	var is_real: Int = 0
) {
	/**
	 * 是否已实名
	 */
	fun realNameSuccess() = is_real == REAL_NAME_SUCCESS

	companion object {
		const val REAL_NAME_SUCCESS = 1
	}
}
