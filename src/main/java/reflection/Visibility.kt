/*
 * The four visibility levels that a CallableMember reports through its visibility property.
 */
package reflection

enum class Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE
}
