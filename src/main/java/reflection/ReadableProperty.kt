/*
 * A readable property offering get, a nullable delegate, and a getter that is both a property
 * accessor and a NullaryFunction.
 */
package reflection

import app.function.NullaryFunction

interface ReadableProperty<V> : Property<V>, NullaryFunction<V> {

    override fun call(vararg args: Any?): V?
    fun get(): V?

    val delegate: Any?
    val getter: Getter<V>

    interface Getter<V> : Property.PropertyAccessor<V>, NullaryFunction<V> {
        override fun call(vararg args: Any?): V?
    }
}
