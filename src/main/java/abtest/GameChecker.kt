package abtest

/**
 * Tells whether the app an A/B branch is checked for is a game (see [PackageChecker]).
 */
interface GameChecker {
    fun isGameApp(): Boolean
}
