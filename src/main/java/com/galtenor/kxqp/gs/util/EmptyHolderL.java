/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.galtenor.kxqp.gs.util;

public final class EmptyHolderL {
}
