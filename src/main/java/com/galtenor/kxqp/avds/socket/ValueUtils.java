package com.galtenor.kxqp.avds.socket;

/**
 * Declares no members, so instances carry no state or behavior.
 */
public class ValueUtils {
}
