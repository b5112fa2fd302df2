/*
 * Stand-in for the one-tap login SDK (see cn.fly.verify.FlyVerify): a failed verification.
 */
package cn.fly.verify.common.exception;

public class VerifyException extends Exception {
    private final int code;

    public VerifyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
