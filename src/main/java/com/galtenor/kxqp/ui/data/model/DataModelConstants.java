/*
 * Empty final class with no constants or members.
 */
package com.galtenor.kxqp.ui.data.model;

public final class DataModelConstants {
}
