/*
 * Static string helpers that validate input text (ID numbers, phone numbers, digit codes,
 * decimals), format numbers, sizes and dates, mask and trim strings, count regex matches and XOR
 * characters. The methods keep no state and do not depend on each other, except that the
 * validators share isEmpty, which treats null and "" alike, and isQQ reuses isNumeric.
 * TextWatcherAfter is a nested adapter that stubs out two TextWatcher callbacks.
 */
package com.galtenor.feedback.impl.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    public static boolean isEmpty(String text) {
        return text == null ? true : text.equals("") ? true : false;
    }

    /**
     * 身份证校验：18位，前17位为0~9，末位为0~9或x/X
     */
    public static boolean isID(String ID) {
        // Checks the shape only: exactly 17 digits followed by one digit or x/X. No checksum is
        // computed.
        if (isEmpty(ID)) {
            return false;
        }

        Pattern pattern = Pattern.compile("^[0-9]{17}[0-9xX]{1}$");
        Matcher matcher = pattern.matcher(ID);
        return matcher.matches();
    }


    public static boolean isPhone(String phone) {
        if (isEmpty(phone)) {
            return false;
        }

        // Accepts 11 digits that start with 13, 14, 15, 17 or 18. After 14 or 15 the class [^4,\D]
        // allows any digit except 4.
        Pattern pattern = Pattern.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }



    public static boolean isQQ(String qq){
        if(isEmpty(qq)){
            return false;
        }

        // Length is checked before isNumeric, so the input needs 5 to 10 characters, all digits:
        // "12345" passes, while "1234" and "12a45" fail.
        return (qq.length()>=5 && qq.length()<=10 && isNumeric(qq));

    }

    public static boolean isVerifyCode(String verifyCode) {
        if (isEmpty(verifyCode)) {
            return false;
        }

        // matches() must cover the whole input, so this accepts exactly six digits.
        Pattern pattern = Pattern.compile("\\d{6}$");
        Matcher matcher = pattern.matcher(verifyCode);
        return matcher.matches();
    }

    public static boolean isOneOrTwoDecimalNumber(String text) {
        if (isEmpty(text)) {
            return false;
        }

        // Non-negative decimals with at most two fraction digits: "5", "5.1" and "5.12" match,
        // while "5.", ".5", "-5" and "5.123" do not.
        Pattern pattern = Pattern.compile("\\d+(\\.\\d{1,2})?");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    public static String round2decimal(double source) {
        return String.format("%.2f", source);
    }

    public static String round2decimal2(float source) {
        // Removes at most one trailing zero: 1.5f becomes "1.5" (from "1.50"), 2f becomes "2.0",
        // and 1.25f stays "1.25".
        String s = String.format("%.2f", source);
        if (s.endsWith("0")) {
            return s.substring(0, s.length() - 1);
        } else {
            return s;
        }
    }

    public static String round2decimal(float source) {
        return String.format("%.2f", source);
    }

    public static String round1decimal(double source) {
        return String.format("%.1f", source);
    }

    public static String round2Digit(long count) {
        return String.format("%02d", count);
    }

    public static String checkUnknown(String text) {
        if (isEmpty(text)) {
            return "未知";
        } else {
            return text;
        }
    }

    public static String getLastX(String source, int lastCount) {
        String result = "";
        // A null or empty source, or a count of zero or less, gives "".
        if (TextUtils.isEmpty(source) || lastCount <= 0) {
            return result;
        }

        int len = source.length();

        // Asking for more characters than exist returns the whole source; otherwise ("abcdef", 3)
        // returns "def".
        if (lastCount > len) {
            return source;
        } else {
            return source.substring(len - lastCount);
        }
    }

    public static String getFmt(int w, int h) {
        // The height is written before the width: getFmt(200, 100) gives
        // "image/resize,m_fixed,h_100,w_200".
        return "image/resize,m_fixed,h_" + h + ",w_" + w;
    }

    public static String getMemoryShow(Context context, long totalMem, long leftMem) {
        return Formatter.formatFileSize(context, totalMem) + "/" + Formatter.formatFileSize(context, leftMem);
    }

    public static String getFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String getPercent(long total, long leftMem) {
        // total must not be zero, or the long division throws ArithmeticException. The result is
        // truncated: 333 of 1000 gives "33%".
        return (int) (leftMem * 100 / total) + "%";
    }


    public static boolean isNumeric(String str) {
        // The * quantifier also matches "", so an empty string counts as numeric. A null str makes
        // matcher() throw.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static int getIndex(Character c) {
        // '7' gives 7 % 4 + 1 = 4, and 'a' (numeric value 10) gives 3. A character with no numeric
        // value (-1) gives 0.
        return Character.getNumericValue(c) % 4 + 1;
    }

    public static String trimAll(String str) {
        // Only the space character is removed; tabs and newlines stay.
        return TextUtils.isEmpty(str) ? "" : str.replace(" ", "");
    }


    public static String getContent(String model, Object[] params) {
        if (TextUtils.isEmpty(model) || params == null) {
            return "";
        }
        return String.format(model, params);
    }

    public static String rebuildContent(String content, String splitChar) {
        if (isEmpty(content) || isEmpty(splitChar)) {
            return "";
        }

        // split treats splitChar as a regular expression, so "." or "|" need escaping, and
        // trailing empty pieces are dropped.
        String[] lines = content.split(splitChar);

        // ("a,b", ",") yields "a\nb\n". Content made only of separators splits into an empty
        // array, so the separator itself is returned.
        if (lines.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String line : lines
            ) {
                sb.append(line).append("\n");
                Log.d(TAG, "rebuildContent line: " + line + " splitChar: " + splitChar);
            }


            return sb.toString();

        } else {
            return splitChar;
        }
    }

    /**
     * Values for hideContent's third argument, selecting which part of the source the mask
     * replaces.
     */
    public final static int REPLACE_START = 0;
    public final static int REPLACE_END = 1;
    public final static int REPLACE_MIDDLE = 2;
    private static final String TAG = "TextUtil";

    public static String hideContent(String source, String maskText, int mid) {

        // An empty mask falls back to "***", and an empty source returns just the mask.
        if (TextUtils.isEmpty(maskText)) {
            maskText = "***";
        }
        if (TextUtils.isEmpty(source)) {
            return maskText;
        }
        int len = source.length();

        StringBuilder sb = new StringBuilder();
        // For "abcdef" with "***", START gives "***def" and END gives "abc***". MIDDLE keeps [0,
        // len/4) and [len/2, len), giving "a***def". Any other value yields "".
        switch (mid) {
            case REPLACE_START:
                sb.append(maskText);
                sb.append(source.substring(((int) (len / 2f)), len));
                break;
            case REPLACE_END:
                sb.append(source.substring(0, ((int) (len / 2f))));
                sb.append(maskText);
                break;
            case REPLACE_MIDDLE:
                sb.append(source.substring(0, ((int) (len / 4f))));
                sb.append(maskText);
                sb.append(source.substring(((int) (len / 2f)), len));
                break;
        }

        return sb.toString();
    }


    /**
     * 去掉资源名中语言字段后的数字后缀，如: zh_480 -> zh
     */
    public static String filterRegin(String resPath) {

        if (!TextUtils.isEmpty(resPath)) {
            // Group 1 is a leading run of two or more lowercase letters, and the rest may only be
            // "_digits" parts. So "zh_480" becomes "zh", while "zh_CN" and "en480" do not match
            // and are returned unchanged.
            Pattern pattern = Pattern.compile("(^\\p{Lower}{2,})(_+\\d+)*$");//匹配资源文件名中有语言字段，即: language_dpi
            Matcher matcher = pattern.matcher(resPath);
            if (matcher.find()) {
                resPath = matcher.group(1);
            }
        }

        return resPath;
    }

    public static double formatDouble2(double source, int scale) {
        // new BigDecimal(double) takes the exact binary value of source, so HALF_UP rounds that
        // value rather than its decimal text. For example, (1.25, 1) gives 1.3.
        BigDecimal b = new BigDecimal(source);
        return b.setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatData(long dataTime) {

        String res = "";

        Date date = new Date(dataTime);


        // Formats in the default time zone; dateToStamp parses the same pattern back.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        res = simpleDateFormat.format(date.getTime());
        return res;
    }

    public static String getEncryption(String key) {
        //转为字符数组
        char[] letters = key.toCharArray();
        // XOR with 0x10 flips one bit per char, so 'A' (0x41) becomes 'Q' (0x51), and running the
        // method twice restores the input. A null key throws.
        for (int i = 0; i < letters.length; i++) {
            //将字符转为ascii数字，异或，再将ascii数字转为字符
            letters[i] ^= 0x10;
        }
        return String.valueOf(letters);
    }

    /**
     * Both callbacks are empty, so subclasses implement only afterTextChanged.
     */
    public static abstract class TextWatcherAfter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }

    /**
     * 获取regex在source中出现的次数
     */
    public static int appearTimes(String source, String regex) {

        // A null, empty or whitespace-only source or regex counts as zero matches.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(regex) ||
                TextUtils.isEmpty(source.trim()) || TextUtils.isEmpty(regex.trim())) {
            return 0;
        }
        int count = 0;
        // find() counts non-overlapping matches, so "aaaa" with "aa" gives 2.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            count++;
        }
        return count;
    }


    /**
     * 日期转时间戳
     */
    public static long dateToStamp(String time) {
        long res = 0;

        // A string that does not fit the pattern is logged and 0 is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(time);
            res = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return res;
    }

    public static String trimZero(String source) {

        try {
            // Parsing only validates the input; any exception, including one for null, returns
            // source unchanged.
            Double.valueOf(source);//保证double类型
            int indexOfSame = source.indexOf(".");

            // Only strings with a dot after the first character are trimmed, so "100" keeps its
            // zeros and ".50" is left as it is.
            if (indexOfSame > 0) {

                // Strips trailing zeros and then a dangling dot: "12.500" becomes "12.5", and
                // "3.00" becomes "3." and then "3".
                source = source.replaceAll("0+?$", "");
                source = source.replaceAll("[.]$", "");

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }


    public static String checkNotNull(String source) {
        if(source == null){
            return "";
        }else {
            return source;
        }
    }

}
