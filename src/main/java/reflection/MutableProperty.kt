/*
 * A property that can be both read and written. Its setter is an untyped accessor that is also a
 * UnaryFunction of V to Unit.
 */
package reflection

import app.function.UnaryFunction

interface MutableProperty<V> : ReadableProperty<V>, UntypedProperty<V> {

    override fun call(vararg args: Any?): V?

    val setter: Setter<V>

    interface Setter<V> : UntypedProperty.UntypedAccessor<V>, UnaryFunction<V, Unit> {

        override fun call(vararg args: Any?): V?
    }
}
