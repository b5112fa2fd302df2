/*
 * Provides a static report method whose body is empty, so calls have no effect.
 */
package ad.version;

public class PlaceholderReporter {
    public static void report(String adPKgName, String adPlacePlat) {
    }
}
