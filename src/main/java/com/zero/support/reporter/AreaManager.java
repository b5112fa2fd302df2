/*
 * Empty class with no fields or methods.
 */
package com.zero.support.reporter;

public class AreaManager {
}
