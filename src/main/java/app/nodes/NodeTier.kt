/*
 * Two node tiers, each carrying the JSON key that names it.
 */
package app.nodes

enum class NodeTier(val label: String) {
    common("common"), vip("vip");
}
