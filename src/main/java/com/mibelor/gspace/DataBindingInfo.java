/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.mibelor.gspace;

public class DataBindingInfo {
}
