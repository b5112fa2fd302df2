/*
 * A singleton provider info with an empty name and the inherited null description.
 */
package plugin

object EmptyProviderInfo : ProviderInfoBase() {
  override val name: String = ""
}
