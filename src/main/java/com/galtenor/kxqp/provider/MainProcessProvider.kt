/*
 * Serves a content provider whose only working entry point is call(), which picks an action by
 * method string and answers with a Bundle. One action passes the caller's bundle to
 * RestartBgService.restoreLastProxyAndSchedule and returns its result, and the other looks up an
 * A/B flag through getAbValue. Query, insert, update, delete and getType do nothing and return
 * null or zero.
 */
package com.galtenor.kxqp.provider

import abtest.AbUtil
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import app.bootstrap.RestartBgService

class MainProcessProvider : ContentProvider() {

    private val tag = "MainProcessProvider"

    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Method names must match exactly; any other name gives an empty Bundle rather than an error,
     * so callers must allow for missing keys.
     */
    override fun call(method: String, arg: String?, bundle: Bundle?): Bundle {
        return if (method == "method_restart_vpn_services") {
            RestartBgService.restoreLastProxyAndSchedule(bundle)
        } else if (method == "method_get_ab_value") {
            getAbValue(bundle)
        } else {
            Bundle()
        }
    }


    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(
        uri: Uri, selection: String?, selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    /**
     * Every path puts "ab_result", so callers can read it directly; a null bundle or a blank name
     * gives false without asking AbUtil.
     */
    fun getAbValue(param: Bundle?): Bundle {
        val bundle = Bundle()
        if (param != null) {
            val abName = param.getString("ab_name", "")
            // A missing "ab_branch" reads as 0, so a bundle holding only ab_name "x" asks AbUtil
            // about branch 0 of "x".
            val branch = param.getInt("ab_branch")
            if (abName.isBlank()) {
                bundle.putBoolean("ab_result", false)
            } else {
                val result = AbUtil.isAbEffective(abName, branch)
                bundle.putBoolean("ab_result", result)
            }
            StringBuilder().append("getAbValue: ab=").append(abName).append('-').append(branch)
                .append(",result=").append(bundle.getBoolean("ab_result")
            )
        } else {
            bundle.putBoolean("ab_result", false)
        }
        return bundle
    }

}
