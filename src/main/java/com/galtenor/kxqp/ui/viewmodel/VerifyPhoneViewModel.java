/*
 * Asks the repository to send an SMS verification code on a ThreadPool.io worker and posts the
 * repository's Response into a single LiveData, which the UI reads through
 * getSendSMSCodeResponse().
 */
package com.galtenor.kxqp.ui.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.ui.repository.Response;
import com.galtenor.kxqp.ui.repository.UserInfoRepository;
import com.galtenor.user.account.util.ThreadPool;

public class VerifyPhoneViewModel extends ViewModel {

    private MutableLiveData<Response<String>> mSendSMSCodeResponse;
    private UserInfoRepository mUserInfoRepository;

    public VerifyPhoneViewModel() {
        mSendSMSCodeResponse = new MutableLiveData<>();
        mUserInfoRepository = UserInfoRepository.getInstance();
    }

    /**
     * mode is passed to sendSMSVerifyCode unchanged. Each call posts a new result that replaces
     * the value observers last saw.
     */
    public void sendSMSCode(Context context, String phoneNum, int mode) {
        ThreadPool.io(() -> {
            Response<String> response = mUserInfoRepository.sendSMSVerifyCode(context, phoneNum, mode);
            mSendSMSCodeResponse.postValue(response);
        });
    }

    public MutableLiveData<Response<String>> getSendSMSCodeResponse() {
        return mSendSMSCodeResponse;
    }
}
