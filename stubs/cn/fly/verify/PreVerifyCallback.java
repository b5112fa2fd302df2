/*
 * Stand-in for the one-tap login SDK (see FlyVerify): the result of fetching the number ahead.
 */
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;

public abstract class PreVerifyCallback {
    public abstract void onComplete(Void data);

    public abstract void onFailure(VerifyException e);
}
