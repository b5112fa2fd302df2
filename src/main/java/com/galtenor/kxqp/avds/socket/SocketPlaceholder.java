/*
 * Declares an empty final class with no fields or methods.
 */
package com.galtenor.kxqp.avds.socket;

public final class SocketPlaceholder {
}
