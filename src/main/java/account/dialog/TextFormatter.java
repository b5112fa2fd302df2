/*
 * String helpers for display and input checks. They cover truncating with an ellipsis, filling
 * format templates, printing whole-valued floats without decimals, matching text against patterns,
 * and masking a string with asterisks.
 */
package account.dialog;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatter {

    /**
     * 文本省略显示
     *
     * @param text 原始文本
     * @param maxLength 最大长度
     * @return 截断后的文本，如果发生截断则添加省略号
     */
    public static String truncateWithEllipsis(String text, int maxLength) {
        // Null text, empty text, or text no longer than maxLength is returned unchanged. For
        // example, "abcdef" with maxLength 4 gives "abcd...", since the ellipsis is added beyond
        // the limit. A negative maxLength makes substring throw.
        if (!TextUtils.isEmpty(text) && maxLength < text.length()) {
            return text.substring(0, maxLength) + "...";
        }
        return text;
    }


    /**
     * Fills a text's placeholders with the given values.
     */
    public static String format(String template, String[] args) {
        // Uses the default locale. A template that needs more values than args holds throws
        // MissingFormatArgumentException.
        return String.format(template, (Object[]) args);
    }

    /**
     * 格式化数字，去掉不必要的小数点
     *
     * @param value 数值
     * @return 格式化后的字符串
     */
    public static String formatNumber(float value) {
        // Casting truncates toward zero, so the difference is zero only for whole values; for
        // example, 3.0f gives "3". Floats beyond int range saturate when cast, so the difference
        // is not zero and they take the second branch.
        int intPart = (int) value;
        if ((value - intPart) == 0) {
            return String.valueOf(intPart);
        }
        return String.format("", value);
    }

    /**
     * 判断文本是否完全匹配规则
     *
     * @param value 待校验文本
     * @return 匹配返回 true
     */
    public static boolean matchesWholePattern(String value) {
        // Unlike the two methods below, this one has no empty check, so a null value makes
        // pattern.matcher throw NullPointerException.
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * 判断非空文本是否匹配规则
     *
     * @param value 待校验文本
     * @return 符合规则返回 true
     */
    public static boolean matchesNonEmptyPattern(String value) {
        // Null or empty input returns false before any matching.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * 判断非空文本是否匹配规则
     *
     * @param value 待校验文本
     * @return 符合规则返回 true
     */
    public static boolean matchesNonEmptyInput(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * 用 * 遮盖字符串的中间或后半部分
     *
     * @param str 原始字符串
     * @return 遮盖后的字符串
     */
    public static String maskMiddle(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        int length = str.length();

        // Strings of length 2 to 8 keep their first half, rounded up, and mask the rest. For
        // example, "abcde" becomes "abc**".
        if (length == 1) {
            return "*";
        }

        if (length < 9) {
            String head = str.substring(0, (str.length() + 1) / 2);
            char[] mask = new char[str.length() / 2];
            java.util.Arrays.fill(mask, '*');
            return head + new String(mask);
        }

        // From length 9 up, the last 4 characters stay visible and the head is n-8 characters,
        // capped at 6. For example, "12345678901" (11 characters) keeps "123", masks 4 and keeps
        // "8901". A 20-character string keeps 6 at the head, masks 10 and keeps 4 at the tail.
        int headLength = Math.min(length - 4 - 4, 6);
        String head = str.substring(0, headLength);

        char[] mask = new char[str.length() - headLength - 4];
        java.util.Arrays.fill(mask, '*');

        String tail = str.substring(str.length() - 4);

        return head + new String(mask) + tail;
    }
}
