/*
 * Requests a verify code for a phone through UserRepository on the io thread pool and publishes
 * the Response in codeResult, which callers observe through getCodeResult.
 */
package account.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.repository.Response;

import app.repository.UserRepository;

public class VerifyCodeViewModel extends ViewModel {
    private UserRepository repository;
    private MutableLiveData<Response<String>> codeResult = new MutableLiveData<>();

    public VerifyCodeViewModel() {
        repository = UserRepository.getInstance();
    }

    public MutableLiveData<Response<String>> getCodeResult() {
        return codeResult;
    }

    public void sendVerifyCode(final Context context, final String phone, final int password) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The int parameter named password is passed to the repository as it is.
                Response<String> result = repository.requestPhoneVerifyCode(context, phone, password);
                codeResult.postValue(result);
            }
        });
    }
}
