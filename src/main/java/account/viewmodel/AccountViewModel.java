package account.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t_2;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.UserInfo;
import com.galtenor.kxqp.ui.repository.Response;

import app.repository.UserRepository;

/**
 * Holds one result holder per account request. Each request runs on the io pool, and its result is
 * delivered from that thread through m.
 */
public class AccountViewModel extends ViewModel {
    private UserRepository repository;
    private t_2<Response<UserInfo>> userInfoResult = new t_2<>();
    private t_2<Response<String>> loginResult = new t_2<>();
    private t_2<Response<String>> avatarResult = new t_2<>();
    private t_2<Response<String>> nameResult = new t_2<>();

    public AccountViewModel() {
        repository = UserRepository.getInstance();
    }

    public t_2<Response<String>> getNameResult() {
        return nameResult;
    }

    public t_2<Response<String>> getLoginResult() {
        return loginResult;
    }

    public t_2<Response<String>> getAvatarResult() {
        return avatarResult;
    }

    public t_2<Response<UserInfo>> getUserInfoResult() {
        return userInfoResult;
    }

    /**
     * Returns immediately. Observers of userInfoResult get the response once the repository call
     * finishes on the pool thread.
     */
    public void fetchUserInfo(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<UserInfo> result = repository.getUserInfo(context);
                userInfoResult.m(result);
            }
        });
    }

    public void login(final Context context, final String account,
                      final int type, final String password, final String verifyCode) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The last argument is always null here. Only account, type, password and verify
                // code are sent.
                Response<String> result = repository.updateUserInfo(context, account, type, password, verifyCode, null);
                loginResult.m(result);
            }
        });
    }

    public void uploadAvatar(final Context context, final Bitmap bitmap) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<String> result = repository.uploadHeadImage(context, bitmap);
                avatarResult.m(result);
            }
        });
    }

    /**
     * The phone value goes to bindPhone, and its response lands in nameResult.
     */
    public void updateName(final Context context, final String phone) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<String> result = repository.bindPhone(context, phone);
                nameResult.m(result);
            }
        });
    }
}
