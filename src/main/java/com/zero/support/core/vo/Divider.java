/*
 * Empty class with no fields or behaviour of its own.
 */
package com.zero.support.core.vo;

public class Divider {
}
