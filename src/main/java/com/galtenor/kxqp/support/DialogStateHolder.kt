/*
 * Holds one process-wide Int dialog state as LiveData; setState assigns value, so it must be
 * called on the main thread.
 */
package com.galtenor.kxqp.support

import androidx.lifecycle.MutableLiveData

/**
 * 状态持有类
 */
object DialogStateHolder {

    /**
     * 状态
     */
    @JvmStatic
    val state = MutableLiveData<Int>()

    /**
     * 更新状态
     */
    @JvmStatic
    fun setState(s:Int) {
        state.value = s
    }

}
