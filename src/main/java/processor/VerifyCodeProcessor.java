package processor;

import com.galtenor.user.account.controls.VerifyCodeChecker;

/**
 * Asks the server to send an SMS code to a phone number and reports the outcome to the checker.
 */
public interface VerifyCodeProcessor {
    void sendCode(String phoneNum, VerifyCodeChecker checker);
}
