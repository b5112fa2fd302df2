package com.galtenor.kxqp.gs.util;

/**
 * The gs.util name of app.util.EncryptUtil.
 */
public class EncryptUtil extends app.util.EncryptUtil {
}
