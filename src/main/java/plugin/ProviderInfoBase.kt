/*
 * Sealed base for provider info. Subclasses must supply a name, and description stays null unless
 * overridden.
 */
package plugin

sealed class ProviderInfoBase {
  abstract val name: String

  open val description: String? = null
}
