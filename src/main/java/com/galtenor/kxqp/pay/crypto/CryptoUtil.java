package com.galtenor.kxqp.pay.crypto;

/**
 * The pay module's name for the protocol's reply decryption (Decrypt.decrypt(text, key, type)).
 */
public class CryptoUtil extends com.galtenor.user.account.util.Decrypt {
}
