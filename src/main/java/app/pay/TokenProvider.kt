/*
 * Supplies an auth token and user info, each looked up from a Context.
 */
package app.pay

import android.content.Context

interface TokenProvider {
    fun getToken(context: Context): String?

    fun getUserInfo(context: Context): String?
}
