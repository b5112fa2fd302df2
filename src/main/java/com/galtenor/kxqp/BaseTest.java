/*
 * A public class with no fields, methods or constructors of its own.
 */
package com.galtenor.kxqp;

public class BaseTest {
}
