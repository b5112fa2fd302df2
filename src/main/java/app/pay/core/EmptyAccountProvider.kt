/*
 * Token provider that ignores the context and returns an empty string for both the token and the
 * user info.
 */
package app.pay.core

import android.content.Context
import app.pay.TokenProvider

object EmptyAccountProvider : TokenProvider {
    override fun getToken(context: Context): String {
        return ""
    }

    override fun getUserInfo(context: Context): String {
        return ""
    }
}
