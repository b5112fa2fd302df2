package app.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.config.AdToNoAdBean;
import com.galtenor.kxqp.network.AxAd;
import com.galtenor.kxqp.ui.data.model.ResponseData;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the delete-ad button config request and keeps its answer where AdConfig reads it.
 */
public class LocalAdUtil {
    private static final String TAG = "LocalAdUtil";

    public static void handleAdDelBtnCallback(Context context, Call<ResponseData<AdToNoAdBean>> call, String from,
                                              String adDelBtn, AxAd axAd) {
        if (call == null) {
            Log.d(TAG, from + ": no delete-ad button asked for");
            return;
        }
        call.enqueue(new Callback<ResponseData<AdToNoAdBean>>() {
            @Override
            public void onResponse(Call<ResponseData<AdToNoAdBean>> c, Response<ResponseData<AdToNoAdBean>> response) {
                ResponseData<AdToNoAdBean> body = response.body();
                if (body != null && body.data != null) {
                    AdConfig.updateAdToNoAdConfig(context, new Gson().toJson(body.data));
                }
            }

            @Override
            public void onFailure(Call<ResponseData<AdToNoAdBean>> c, Throwable t) {
                Log.e(TAG, from + ": " + t.getMessage());
            }
        });
    }
}
