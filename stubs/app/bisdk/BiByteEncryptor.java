/*
 * Stand-in for the BI analytics SDK (ByteDance AppLog under the names app.bisdk.*), which no
 * registry here serves: a plain stand-in that keeps what it is given (see BiSdk).
 */
package app.bisdk;

public interface BiByteEncryptor {
    byte[] encrypt(byte[] data, int type);
}
