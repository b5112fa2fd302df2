/*
 * Forwards token and user-info lookups to a provider set through setDelegate, and returns an empty
 * string while none is set.
 */
package app.pay

import android.content.Context

object DelegatingTokenProvider : TokenProvider{
    private var delegate: TokenProvider? = null

    fun setDelegate(tokenProvider: TokenProvider) {
        this.delegate = tokenProvider
    }

    override fun getToken(context: Context): String {
        return delegate?.getToken(context) ?: ""
    }

    override fun getUserInfo(context: Context): String {
        return delegate?.getUserInfo(context) ?: ""
    }
}
