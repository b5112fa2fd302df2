/*
 * Substring search helpers used by ScopedStorage.hideAndroidDataPath. The WithDefaults forms take
 * a bit mask that swaps selected arguments for defaults before calling contains or indexOfString.
 */
package app.storage2;

public class StringSearchKt {

    public static final int indexOfString(CharSequence text, String needle, int startIndex, boolean ignoreCase) {
        // Searches only when case matters and the text is a String; every other combination
        // returns -1, meaning not found.
        if (!ignoreCase && (text instanceof String)) {
            return ((String) text).indexOf(needle, startIndex);
        }
        return -1;
    }

    /* bit 2 of mask: use the default for ignoreCase */
    public static boolean containsWithDefaults(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        return contains(text, other, (mask & 2) != 0 ? false : ignoreCase);
    }

    public static final boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        if (other instanceof String) {
            return indexOfWithDefaults(text, (String) other, 0, ignoreCase, 2, null) >= 0;
        }
        return false;
    }

    /* bit 2 of mask: default startIndex, bit 4: default ignoreCase */
    public static int indexOfWithDefaults(CharSequence text, String needle, int startIndex, boolean ignoreCase, int mask, Object unused) {
        // Mask 6 from ScopedStorage sets both bits, 2 and 4, giving startIndex 0 and ignoreCase
        // false. Mask 2 from contains resets only startIndex.
        return indexOfString(text, needle, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) != 0 ? false : ignoreCase);
    }
}
