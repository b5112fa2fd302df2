/*
 * A callable member for properties, adding const and lateinit flags and a nested accessor type
 * that is a function member.
 */
package reflection

interface Property<V> : CallableMember<V> {

    override fun call(vararg args: Any?): V?
    val isConst: Boolean
    val isLateinit: Boolean

    interface PropertyAccessor<V> : FunctionMember<V> {
        override fun call(vararg args: Any?): V?
    }
}
