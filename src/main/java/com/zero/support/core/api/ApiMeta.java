/*
 * Gathers what one API call needs besides Retrofit itself: the method's annotations keyed by type,
 * a mock provider, interceptors named by annotation, a response convertor and the recorded
 * parameter values. The constructor scans the annotations once. collectInterceptors then builds
 * the ordered list that ApiInterceptor walks, and the converters read or fill in the rest while
 * the call runs. The fields are package-private, so ApiJSONInterceptor and the converters read
 * them directly.
 */
package com.zero.support.core.api;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

public class ApiMeta {
    /**
     * An empty immutable list until an ApiInterceptors annotation replaces it.
     */
    List<Interceptor> interceptors = Collections.emptyList();
    Map<Class<?>, Annotation> annotations;
    Map<Type, ParamMeta> paramMetas = new HashMap<>();
    ResponseBodyConvertor<?> responseBodyConvertor;
    MockProvider provider;
    boolean formBody;

    public ApiMeta(@NonNull Annotation[] annotations) {
        ApiMock mock = null;
        ApiInterceptors interceptorsAnnotation = null;
        this.annotations = new HashMap<>(annotations.length);
        for (Annotation annotation : annotations) {
            this.annotations.put(annotation.annotationType(), annotation);
            // ApiMock counts only while mocking is enabled globally; otherwise it is just stored
            // in the map like any other annotation.
            if (Api.isEnabledMock() && annotation.annotationType() == ApiMock.class) {
                mock = (ApiMock) annotation;
            } else if (annotation.annotationType() == ApiInterceptors.class) {
                interceptorsAnnotation = (ApiInterceptors) annotation;
            } else if (annotation.annotationType() == ApiFormUrlEncoded.class) {
                formBody = true;
            } else if (annotation.annotationType() == ApiResponseBodyConvertor.class) {
                responseBodyConvertor = Mock.obtainInstance(((ApiResponseBodyConvertor) annotation).value());
            }
        }
        if (mock != null && mock.enable()) {
            Class<? extends MockProvider> providerClass = mock.provider();
            // A provider class wins over the inline value; the default MockProvider.class means no
            // class was given.
            if (providerClass != MockProvider.class) {
                try {
                    provider = providerClass.newInstance();
                } catch (Throwable e) {
                    // If the provider cannot be created, the error is printed and provider stays
                    // null, so the call is not mocked.
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(mock.value())) {
                // Otherwise a non-empty value is wrapped in a StringMockProvider; an empty value
                // with no class means no mock.
                provider = new StringMockProvider(mock.value());
            }
        }

        if (interceptorsAnnotation != null) {
            this.interceptors = new ArrayList<>(interceptorsAnnotation.value().length);
            for (Class<? extends Interceptor> clazz : interceptorsAnnotation.value()) {
                Interceptor interceptor = Mock.obtainInstance(clazz);
                if (interceptor != null) {
                    interceptors.add(interceptor);
                } else {
                    // Interceptors that cannot be created are logged and skipped, and the call
                    // goes on without them.
                    Log.e("meta", "ApiMeta: create fail for " + clazz.getName());
                }
            }
        }
    }

    public List<Interceptor> collectInterceptors() {
        // The capacity is only a hint; the list grows as the later adds need.
        int capacity = interceptors.size() + (provider != null ? 1 : 0);
        List<Interceptor> interceptors = new ArrayList<>(capacity);
        // Order: annotation interceptors, the ApiJSON conversion, routing, the global interceptors
        // from Api, logging, and the mock provider last, nearest the real chain.
        interceptors.addAll(this.interceptors);

        ApiLog apiLog = getAnnotation(ApiLog.class);
        if ((ApiJSON) getAnnotation(ApiJSON.class) != null) {
            interceptors.add(ApiJSONInterceptor.INSTANCE);
        }
        interceptors.add(RouterInterceptor.INSTANCE);
        interceptors.addAll(Api.interceptors());
        // Logging needs the global switch, plus either no ApiLog annotation or ApiLog with value
        // true.
        if (Api.isEnableLog() && (apiLog == null || apiLog.value())) {
            interceptors.add(new LogInterceptor());
        }
        if (provider != null) {
            interceptors.add(provider);
        }
        return interceptors;
    }


    void setupResponseBodyConvertor(ResponseBodyConvertor<?> convertor) {
        // One response convertor per call; a second one, e.g. a body value on top of an annotation
        // convertor, throws.
        if (responseBodyConvertor != null) {
            // IOException is thrown without being declared
            throw ApiMeta.<RuntimeException>sneakyThrow(new IOException("response body convertor already exists old: "
                    + responseBodyConvertor + " new: " + convertor));
        }
        this.responseBodyConvertor = convertor;
    }

    public <T> ResponseBodyConvertor<T> responseBodyConvertor() {
        return (ResponseBodyConvertor<T>) responseBodyConvertor;
    }

    public <T extends Annotation> T getAnnotation(Class<T> type) {
        return (T) annotations.get(type);
    }

    public void write(Type type, Annotation[] annotations, Object value) {
        // Entries are keyed by parameter type, so a later parameter of the same type replaces the
        // earlier entry.
        paramMetas.put(type, new ParamMeta(type, annotations, value));
    }

    /**
     * The unchecked cast to T lets a checked exception leave a method that declares none; the
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class ParamMeta {
        Type type;
        Annotation[] annotations;
        Object value;
        Field field;
        FieldMap fieldMap;

        public ParamMeta(Type type, Annotation[] annotations, Object value) {
            this.type = type;
            this.annotations = annotations;
            this.value = value;
            // Only the first Field or FieldMap annotation counts, so a parameter has at most one of field
            // and fieldMap.
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == Field.class) {
                    this.field = (Field) annotation;
                    break;
                } else if (annotation.annotationType() == FieldMap.class) {
                    this.fieldMap = (FieldMap) annotation;
                    break;
                }
            }
        }

        public boolean isFieldMap() {
            return fieldMap != null;
        }

        public Object getValue() {
            return value;
        }

        public boolean isField() {
            return field != null;
        }
    }
}
