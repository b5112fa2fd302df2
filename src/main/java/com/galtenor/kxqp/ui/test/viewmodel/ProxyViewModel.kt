/*
 * Runs the repository fetches on an IO thread and publishes each Response through its own LiveData
 * for UI observers. The two fetches are independent, and both use the shared ProxyRepository
 * singleton.
 */
package com.galtenor.kxqp.ui.test.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.test.bean.TestFeedbackProxyBean
import com.galtenor.kxqp.ui.test.bean.TestProxyBean
import com.galtenor.kxqp.ui.test.repository.ProxyRepository
import com.galtenor.user.account.util.ThreadUtils

/**
 * ViewModel for proxy operations
 */
class ProxyViewModel : ViewModel() {

    /**
     * Written from a background thread with postValue, so observers receive the result on the main
     * thread.
     */
    val proxyLiveData = MutableLiveData<Response<TestProxyBean>>()
    val feedbackLiveData = MutableLiveData<Response<TestFeedbackProxyBean>>()

    private var repository = ProxyRepository.getInstance()

    /**
     * Fetch proxy by ID in the background
     */
    fun fetchProxy(context: Context, id: Int) {
        // The context is captured by the background task and stays referenced until the request
        // finishes.
        ThreadUtils.runOnIoThread {
            val response = repository.fetchProxyById(context, id)
            // If several results are posted before the main thread runs, LiveData delivers only
            // the latest one.
            proxyLiveData.postValue(response)
        }
    }

    /**
     * Fetch feedback proxies in the background
     */
    fun fetchFeedbackProxy(context: Context, feedbackId: String) {
        ThreadUtils.runOnIoThread {
            val response = repository.fetchFeedbackProxies(context, feedbackId)
            feedbackLiveData.postValue(response)
        }
    }
}
