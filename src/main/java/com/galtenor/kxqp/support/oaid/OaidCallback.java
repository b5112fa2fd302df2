package com.galtenor.kxqp.support.oaid;

/**
 * Receives the OAID that OaidUtil.initSdk obtains (empty when the device gives none).
 */
public interface OaidCallback {
    void onOaid(String oaid);
}
