/*
 * Loads proxy test data for the test-feedback screen and exposes it through two LiveData fields.
 * Each load method runs its repository call on the ThreadPool IO pool and posts the Response to
 * the matching field, so observers get results on the main thread.
 */
package app.testfeedback

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.proxytest.ProxyRepository
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.test.bean.TestFeedbackProxyBean
import com.galtenor.kxqp.ui.test.bean.TestProxyBean

class TestFeedbackViewModel : ViewModel() {

    val proxyResult: MutableLiveData<Response<TestProxyBean>> = MutableLiveData()
    val feedbackResult: MutableLiveData<Response<TestFeedbackProxyBean>> = MutableLiveData()
    /**
     * Taken from ProxyRepository.getInstance(), so every instance of this model uses that same
     * repository.
     */
    private var repository: ProxyRepository = ProxyRepository.getInstance()

    fun loadFeedbackProxy(context: Context, feedbackId: String) {
        ThreadPool.io {
            val response = repository.fetchFeedbackProxy(context, feedbackId)
            // postValue is used because this runs on a background thread; rapid repeated posts may
            // deliver only the latest value.
            feedbackResult.postValue(response)
        }
    }

    fun loadProxyById(context: Context, id: Int) {
        ThreadPool.io {
            // Results go to proxyResult, separate from feedbackResult, so the two loads do not
            // overwrite each other.
            val response = repository.fetchProxyById(context, id)
            proxyResult.postValue(response)
        }
    }
}
