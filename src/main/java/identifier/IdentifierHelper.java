/*
 * Static shortcuts that ask the client from IdentifierClient.getInstance for its Oaid value or
 * whether it is supported.
 */
package identifier;

import android.content.Context;

public class IdentifierHelper {

    /**
     * 获取匿名识别码
     *
     * @param context 上下文
     * @return 匿名识别码
     */
    public static String getOaid(Context context) {
        return IdentifierClient.getInstance(context).getOaid();
    }

    /**
     * 是否支持匿名识别码
     */
    public static boolean isSupported(Context context) {
        return IdentifierClient.getInstance(context).isSupported();
    }
}
