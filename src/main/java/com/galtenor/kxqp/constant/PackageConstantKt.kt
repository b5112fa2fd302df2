/*
 * Declares the package name constant PKG_GT for use elsewhere in the app.
 */
package com.galtenor.kxqp.constant

const val PKG_GT = "com.hotplaygames.gt"
