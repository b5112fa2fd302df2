/*
 * Static helpers that validate phone numbers, six-digit codes and passwords with regular
 * expressions, and format strings for display by masking digits, shortening text or printing
 * prices.
 */
package com.galtenor.user.account.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtil {
    public static boolean isPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Accepts eleven digits in all, starting with 1 and then a digit from 3 to 9.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    public static boolean isVerifyCode(String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            return false;
        }
        // matches() must cover the whole input, so this accepts exactly six digits.
        Pattern p = Pattern.compile("\\d{6}$");
        Matcher m = p.matcher(verifyCode);
        return m.matches();
    }

    public static boolean isPassword(String newPassword) {
        // Accepts letters and digits only, 6 to 20 long; there is no empty check here, so the
        // argument must not be null.
        Pattern p = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        Matcher m = p.matcher(newPassword);
        return m.matches();
    }

    /*隐藏部分号码，用*号代替*/
    public static String getConcealedNumber(String numberStr) {
        if (TextUtils.isEmpty(numberStr)) return "";
        int lenth = numberStr.length();
        if (lenth == 1) return "*";
        int numberShow;
        // Under nine characters, the first half (rounded up) is shown and the rest becomes stars:
        // "1234567" gives "1234***".
        if (lenth < 9) {
            numberShow = (numberStr.length() + 1) / 2;
            String tempTwoStr = numberStr.substring(0, numberShow);
            char[] star = new char[numberStr.length() / 2];
            Arrays.fill(star, '*');
            tempTwoStr += new String(star);
            return tempTwoStr;
        }
        /*前面展示 lenth-8 位（最多6位），末尾展示4位*/
        int numberMoreShow = Math.min(lenth - 8, 6);
        /*隐藏中间的四位*/
        String tempThreeStr = numberStr.substring(0, numberMoreShow);
        // The star count is what remains after the shown prefix and the last four: "13812345678"
        // has a prefix of 3 and 4 stars, giving "138****5678".
        char[] star = new char[numberStr.length() - (4 + numberMoreShow)];
        Arrays.fill(star, '*');
        tempThreeStr += numberStr.substring(numberStr.length() - 4);
        tempThreeStr = tempThreeStr.substring(0, numberMoreShow) + new String(star)
                + tempThreeStr.substring(numberMoreShow);
        return tempThreeStr;
    }

    /**
     * 当String字符串大于maxLength时 截取字符串
     *
     * @param src       原字符串
     * @param maxLength 最大长度
     * @return 处理完成后的字符串
     */
    public static String getMaxLenStr(String src, int maxLength) {
        String resultString = src;
        if (!TextUtils.isEmpty(src)) {
            if (maxLength < src.length()) {
                resultString = src.substring(0, maxLength) + "...";
            }
        }
        return resultString;
    }

    /**
     * 将float数字 转换成 00.00 字符串 如果是整数则返回00
     */
    public static String getPriceStr(float money) {
        int point = (int) money;
        // Whole values print with no decimals: 12.0 gives "12" and 12.5 gives "12.50"; the format
        // uses the default locale's decimal separator.
        if (money - point != 0) {
            return String.format("%.2f", money);
        }
        return String.valueOf(point);
    }
}
