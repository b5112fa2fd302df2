/*
 * Stand-in for the one-tap login SDK (see cn.fly.verify.FlyVerify): a carrier's verification
 * tokens (never produced here).
 */
package cn.fly.verify.datatype;

public class VerifyResult {
    private final String opToken;
    private final String token;
    private final String operator;

    public VerifyResult(String opToken, String token, String operator) {
        this.opToken = opToken;
        this.token = token;
        this.operator = operator;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getToken() {
        return token;
    }

    public String getOperator() {
        return operator;
    }
}
