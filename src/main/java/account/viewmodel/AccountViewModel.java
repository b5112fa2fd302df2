/*
 * Holds four LiveData results, for user info, login, avatar and name requests, and each is filled
 * by one UserRepository call run on the io thread pool. A caller observes the getter's LiveData
 * and then invokes the matching method. postValue delivers the Response on the main thread, and if
 * a second call posts before the first is delivered, observers may see only the later value.
 */
package account.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.UserInfo;
import com.galtenor.kxqp.ui.repository.Response;

import app.repository.UserRepository;

public class AccountViewModel extends ViewModel {
    /**
     * The shared repository instance, obtained once in the constructor and used by every request
     * method.
     */
    private UserRepository repository;
    private MutableLiveData<Response<UserInfo>> userInfoResult = new MutableLiveData<>();
    private MutableLiveData<Response<String>> loginResult = new MutableLiveData<>();
    private MutableLiveData<Response<String>> avatarResult = new MutableLiveData<>();
    private MutableLiveData<Response<String>> nameResult = new MutableLiveData<>();

    public AccountViewModel() {
        repository = UserRepository.getInstance();
    }

    /**
     * The getters return the mutable holders themselves, so observers can also set values on them.
     */
    public MutableLiveData<Response<String>> getNameResult() {
        return nameResult;
    }

    public MutableLiveData<Response<String>> getLoginResult() {
        return loginResult;
    }

    public MutableLiveData<Response<String>> getAvatarResult() {
        return avatarResult;
    }

    public MutableLiveData<Response<UserInfo>> getUserInfoResult() {
        return userInfoResult;
    }

    public void fetchUserInfo(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<UserInfo> result = repository.getUserInfo(context);
                userInfoResult.postValue(result);
            }
        });
    }

    public void login(final Context context, final String account,
                      final int type, final String password, final String verifyCode) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Login goes through updateUserInfo with a null last argument, and account, type,
                // password and verifyCode are passed unchanged.
                Response<String> result = repository.updateUserInfo(context, account, type, password, verifyCode, null);
                loginResult.postValue(result);
            }
        });
    }

    public void uploadAvatar(final Context context, final Bitmap bitmap) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<String> result = repository.uploadHeadImage(context, bitmap);
                avatarResult.postValue(result);
            }
        });
    }

    public void updateName(final Context context, final String phone) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The name result is filled from bindPhone, called with the phone argument.
                Response<String> result = repository.bindPhone(context, phone);
                nameResult.postValue(result);
            }
        });
    }
}
