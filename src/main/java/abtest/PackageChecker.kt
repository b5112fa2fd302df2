package abtest

/**
 * @see GameChecker with [packageName]
 */
internal class PackageChecker(@JvmField val packageName: String) : GameChecker {

    /**
     * True only on an exact whole-string match; no prefix or case-insensitive comparison.
     */
    override fun isGameApp(): Boolean = packageName == "com.tencent.ig"

}
