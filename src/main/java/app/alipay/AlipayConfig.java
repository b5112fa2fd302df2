/*
 * Holds the Alipay gateway address, the Alipay public key string and a debug flag as public
 * non-final statics, so any code can read or replace them at runtime.
 */
package app.alipay;

public class AlipayConfig {

    //支付宝网关
    public static String gatewayUrl = "https://mobilegw.alipay.com/mgw.htm";

    //支付宝移动支付公钥
    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";

    //支付宝调试模式
    public static boolean debugEnabled = false;

}
