/*
 * Two fixed int id constants, named data and onClick.
 */
package com.tool.resourceutils.sdk;

public final class R$id {
    public static final int data = 2131296836;
    public static final int onClick = 2131298121;
}
