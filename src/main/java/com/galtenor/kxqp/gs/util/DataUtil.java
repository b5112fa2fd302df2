/*
 * Passes a string through EncryptUtil.decrypt and returns its result unchanged.
 */
package com.galtenor.kxqp.gs.util;

public class DataUtil {
    public static String handleData(String data){
        return EncryptUtil.decrypt(data);
    }

}
