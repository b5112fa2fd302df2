/*
 * Holds one integer status, with data-class equality and copy.
 */
package com.galtenor.kxqp

data class RealNameSwitch(val status: Int)
