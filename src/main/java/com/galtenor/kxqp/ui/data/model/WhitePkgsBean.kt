/*
 * Carries a list of package name strings in one immutable value.
 */
package com.galtenor.kxqp.ui.data.model

data class WhitePkgsBean(
    val pkgs: List<String>,
)
