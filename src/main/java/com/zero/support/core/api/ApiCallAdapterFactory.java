package com.zero.support.core.api;

import androidx.annotation.NonNull;

import com.zero.support.core.AppExecutor;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import d.b_2;
import d.c_2;
import d.k;
import d.l;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Adapts interface methods that return Observable, so the call runs on a background executor when
 * the observable first becomes active.
 */
public class ApiCallAdapterFactory extends c_2.a_2 {

    @Override
    public ObservableCallAdapter<Object> get(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull l retrofit) {
        //只拦截返回值为Observable的接口定义
        if (getRawType(returnType) != Observable.class) {
            return null;
        }

        // A raw Observable return type fails this cast.
        Type resourceType = getParameterUpperBound(0, (ParameterizedType) returnType);
        //Observable的泛型参数必须是参数化类型
        if (!(resourceType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }

        return new ObservableCallAdapter<Object>(resourceType, annotations);
    }

    private static class ObservableCallAdapter<R> implements c_2<Response<R>, CallObservable<R>> {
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
        public CallObservable<R> adapt(@NonNull b_2<Response<R>> call) {
            return new CallObservable<>(call, annotations);
        }
    }

    private static class CallObservable<T> extends Observable<Response<T>> implements Runnable {
        private final b_2<Response<T>> call;
        private final Annotation[] annotations;
        /**
         * One-shot guard: the call starts on the first activation only, and later activations do
         * not run it again.
         */
        private volatile boolean execute;

        public CallObservable(b_2<Response<T>> call, @NonNull Annotation[] annotations) {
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
                // Meta is written before the call and cleared in finally, so converters and
                // interceptors running inside the call can read it through Mock.apiMeta().
                Mock.writeApiMeta(new ApiMeta(annotations));
                k<Response<T>> call = this.call.a();
                if (call.c()) {
                    response = call.d();
                } else {
                    // An unsuccessful result still becomes a Response, built as an error that
                    // carries the message in an IOException.
                    response = Response.error(call.a(), call.b(), new IOException(call.b()));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Any throwable becomes an error response with code -1, so observers always
                // receive a value and the exception does not propagate.
                response = Response.error(-1, throwable);
            } finally {
                Mock.clearApiMeta();
            }
            setValue(response);
        }
    }
}
