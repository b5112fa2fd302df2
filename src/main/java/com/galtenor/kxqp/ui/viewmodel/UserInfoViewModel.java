/*
 * Runs user-account operations off the main thread and hands their results to the UI through
 * LiveData. Each public action submits one repository call to ThreadPool.io and posts the returned
 * Response into the LiveData that belongs to that action. A screen observes the matching getter
 * first and then triggers the action. The four channels are independent, and all calls go through
 * the shared instance from UserInfoRepository.getInstance().
 */
package com.galtenor.kxqp.ui.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.ui.data.model.UserInfo;
import com.galtenor.kxqp.ui.repository.Response;
import com.galtenor.kxqp.ui.repository.UserInfoRepository;
import com.galtenor.user.account.util.ThreadPool;

public class UserInfoViewModel extends ViewModel {

    /**
     * One result channel per operation. postValue is used because the writes happen on a worker
     * thread; if two results are posted before the main thread runs, observers see only the later
     * one.
     */
    private MutableLiveData<Response<UserInfo>> mUserInfoResponse;
    private MutableLiveData<Response<String>> mUpdateUserInfoResponse;
    private MutableLiveData<Response<String>> mUploadHeadIconResponse;
    private MutableLiveData<Response<String>> mBoundPhoneNumResponse;

    private UserInfoRepository mUserInfoRepository;

    public UserInfoViewModel() {
        mUserInfoResponse = new MutableLiveData<>();
        mUpdateUserInfoResponse = new MutableLiveData<>();
        mUploadHeadIconResponse = new MutableLiveData<>();
        mBoundPhoneNumResponse = new MutableLiveData<>();
        mUserInfoRepository = UserInfoRepository.getInstance();
    }

    public void requestUserInfo(Context context) {
        ThreadPool.io(() -> {
            Response<UserInfo> response = mUserInfoRepository.getUserInfo(context);
            // The Context captured by the lambda is used on the worker thread, so the repository
            // call never runs on the caller's thread.
            mUserInfoResponse.postValue(response);
        });
    }

    public void updateUserInfo(Context context, String userName, int gender, String birthday,
                               String imageUrl) {
        ThreadPool.io(() -> {
            Response<String> stringResponse = mUserInfoRepository.updateUserInfo(context, userName,
                    gender, birthday, imageUrl, null);
            mUpdateUserInfoResponse.postValue(stringResponse);
        });
    }

    public void uploadHeadIcon(Context context, Bitmap headIcon) {
        ThreadPool.io(() -> {
            Response<String> response = mUserInfoRepository.uploadImage(context, headIcon);
            mUploadHeadIconResponse.postValue(response);
        });
    }

    public void boundPhoneNum(Context context, String phoneNum) {
        ThreadPool.io(() -> {
            Response<String> response = mUserInfoRepository.boundPhoneNum(context, phoneNum);
            mBoundPhoneNumResponse.postValue(response);
        });
    }

    public MutableLiveData<Response<UserInfo>> getUserInfoResponse() {
        return mUserInfoResponse;
    }

    public MutableLiveData<Response<String>> getUpdateUserInfoResponse() {
        return mUpdateUserInfoResponse;
    }

    public MutableLiveData<Response<String>> getUploadHeadIconResponse() {
        return mUploadHeadIconResponse;
    }

    public MutableLiveData<Response<String>> getBoundPhoneNumResponse() {
        return mBoundPhoneNumResponse;
    }
}
