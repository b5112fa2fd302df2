/*
 * Adapts Api to ComponentLookup, handing out URL-bound services and, as the default, the shared
 * okHttpClient.
 */
package network

import app.plugin.resources.ComponentLookup
import com.galtenor.kxqp.network.Api

class NetworkApiProvider : ComponentLookup {

    override fun <T : Any?> findInstance(url: String, cls: Class<T>): T {
        return Api.getService(url, cls)
    }

    override fun getDefault(): Any? {
        return Api.okHttpClient
    }

}
