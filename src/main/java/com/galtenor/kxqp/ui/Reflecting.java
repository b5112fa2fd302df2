/*
 * Package-private subclass that adds nothing to the util.reflect Reflecting base.
 */
package com.galtenor.kxqp.ui;

class Reflecting extends com.galtenor.kxqp.util.reflect.Reflecting {
}
