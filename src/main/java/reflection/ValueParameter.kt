/*
 * An annotated parameter of a callable member, used as the key in callBy maps.
 */
package reflection

interface ValueParameter : Annotated {
    val type: Type
}
