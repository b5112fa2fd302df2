/*
 * A property whose nested accessor type is a function member.
 */
package reflection

interface UntypedProperty<V> : Property<V> {

    override fun call(vararg args: Any?): V?


    interface UntypedAccessor<V> : FunctionMember<V> {
        override fun call(vararg args: Any?): V?
    }
}
