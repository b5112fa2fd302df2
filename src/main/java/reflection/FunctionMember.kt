/*
 * Adds function-only modifier flags to a callable member that is also a Kotlin Function.
 */
package reflection

interface FunctionMember<R> : CallableMember<R>,Function<R> {
    val isExternal: Boolean
    val isInfix: Boolean
    val isInline: Boolean
    val isOperator: Boolean

    override val isSuspend: Boolean
    override fun call(vararg args: Any?): R?
}
