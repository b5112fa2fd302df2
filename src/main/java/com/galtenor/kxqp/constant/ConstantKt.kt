/*
 * Declares the string constant ALL_PACKAGE for use across the app.
 */
package com.galtenor.kxqp.constant

const val ALL_PACKAGE = "__all__"
