/*
 * Lets Retrofit service methods return an Observable of Response. get accepts only such return
 * types, and the adapter wraps each Call in a CallObservable. That observable runs the call once,
 * on the async executor, the first time it becomes active. While the call runs, the method's
 * annotations are published through Mock.writeApiMeta for the converters and interceptors to read,
 * and they are cleared afterwards. Every outcome (success, HTTP error or exception) becomes a
 * Response value.
 */
package com.zero.support.core.api;

import androidx.annotation.NonNull;

import com.zero.support.core.AppExecutor;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ApiCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public ObservableCallAdapter<Object> get(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        //只拦截返回值为Observable的接口定义
        if (getRawType(returnType) != Observable.class) {
            // Returning null lets Retrofit try the next CallAdapter factory.
            return null;
        }

        // For Observable<Response<User>> this is Response<User>, the type Retrofit then asks the
        // converters to produce.
        Type resourceType = getParameterUpperBound(0, (ParameterizedType) returnType);
        //Observable的泛型参数必须是参数化类型
        if (!(resourceType instanceof ParameterizedType)) {
            // A non-generic argument such as Observable<String> fails here when the service is
            // built.
            throw new IllegalArgumentException("resource must be parameterized");
        }

        return new ObservableCallAdapter<Object>(resourceType, annotations);
    }

    private static class ObservableCallAdapter<R> implements CallAdapter<Response<R>, CallObservable<R>> {
        //这里type就是Observable中的泛型参数，
        // Retrofit在处理返回值的时候需要这个类型
        private final Type responseType;
        private final Annotation[] annotations;

        public ObservableCallAdapter(Type responseType, @NonNull Annotation[] annotations) {
            this.responseType = responseType;
            this.annotations = annotations;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public CallObservable<R> adapt(@NonNull Call<Response<R>> call) {
            return new CallObservable<>(call, annotations);
        }
    }

    private static class CallObservable<T> extends Observable<Response<T>> implements Runnable {
        private final Call<Response<T>> call;
        private final Annotation[] annotations;
        /**
         * Stops a second request when the observable goes inactive and then active again.
         */
        private volatile boolean execute;

        public CallObservable(Call<Response<T>> call, @NonNull Annotation[] annotations) {
            this.call = call;
            this.annotations = annotations;
        }

        @Override
        protected void onActive() {
            super.onActive();
            if (execute) {
                return;
            }
            execute = true;
            AppExecutor.async().execute(this);
        }

        @Override
        public void run() {
            Response<T> response;
            try {
                Mock.writeApiMeta(new ApiMeta(annotations));
                // A blocking execute is acceptable because run is already on the async executor.
                retrofit2.Response<Response<T>> call = this.call.execute();
                if (call.isSuccessful()) {
                    response = call.body();
                } else {
                    // A non-2xx reply, e.g. 404 "Not Found", becomes an error Response with that
                    // code and an IOException carrying the message.
                    response = Response.error(call.code(), call.message(), new IOException(call.message()));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Code -1 marks failures thrown during the call, which have no HTTP status.
                response = Response.error(-1, throwable);
            } finally {
                // Clearing in finally keeps this call's meta from reaching a later call.
                Mock.clearApiMeta();
            }
            // Publishes the result to observers; for a successful reply with an empty body, body()
            // may be null.
            setValue(response);
        }
    }
}
