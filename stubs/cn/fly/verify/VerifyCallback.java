/*
 * Stand-in for the one-tap login SDK (see FlyVerify): the result of a verification.
 */
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

public abstract class VerifyCallback {
    public abstract void onComplete(VerifyResult result);

    public abstract void onUserCanceled();

    public abstract void onOtherLogin();

    public abstract void onFailure(VerifyException e);
}
