/*
 * Reflective description of a callable member: its return type, parameters, visibility and
 * modifier flags. It is invoked positionally through call or by a parameter map through callBy.
 */
package reflection

interface CallableMember<R> : Annotated {
    abstract val returnType: Type
    abstract val parameters: List<ValueParameter>
    abstract val typeParameters: List<Any?>
    abstract val visibility: Visibility
    abstract val isAbstract: Boolean
    abstract val isFinal: Boolean
    abstract val isOpen: Boolean
    abstract val isSuspend: Boolean

    abstract fun call(vararg args: Any?): R?
    abstract fun callBy(args: Map<ValueParameter, Any?>): R?
}
