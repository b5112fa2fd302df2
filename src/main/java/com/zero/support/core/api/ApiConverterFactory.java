/*
 * Retrofit converter factory that picks its convertors per call from the ApiMeta held in Mock for
 * the running request. It decodes response bodies only for Response<T> types. Request bodies use,
 * in order of choice, a convertor named by an annotation, a body value that is itself a convertor,
 * or HttpRequestConvertor as the default. String parameters are recorded into the ApiMeta before
 * being turned into text. All of this relies on the call adapter writing the ApiMeta before the
 * call executes.
 */
package com.zero.support.core.api;

import androidx.annotation.NonNull;

import com.zero.support.core.task.Response;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class ApiConverterFactory extends Converter.Factory {

    public static ApiConverterFactory create() {
        return new ApiConverterFactory();
    }

    private ApiConverterFactory() {
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(@NonNull Type type, @NonNull Annotation[] annotations,
                                            @NonNull Retrofit retrofit) {
        if (getRawType(type) == Response.class) {
            // For Response<User>, realType is User, the type the chosen convertor decodes into.
            Type realType = getParameterUpperBound(0, (ParameterizedType) type);
            return new InternalResponseBodyConverter<>(realType);
        }
        // null leaves non-Response types to the factories added later.
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(@NonNull Type type, @NonNull Annotation[] parameterAnnotations,
                                           @NonNull Annotation[] methodAnnotations, @NonNull Retrofit retrofit) {
        // Claims every request body type, so factories added after this one never see request
        // bodies.
        return new InternalRequestBodyConverter<>(type);
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new InternalStringConverter(type, annotations);
    }

    static final class InternalResponseBodyConverter<T> implements Converter<ResponseBody, Response<T>> {

        private final Type type;

        InternalResponseBodyConverter(Type type) {
            this.type = type;
        }

        @Override
        public Response<T> convert(ResponseBody value) throws IOException {
            value.contentType();
            // The first choice is the convertor set on the meta, either from the
            // ApiResponseBodyConvertor annotation or by ApiInterceptor.
            ApiMeta meta = Mock.apiMeta();
            ResponseBodyConvertor convertor = meta.responseBodyConvertor();
            // A convertor obtained through ApiResponseBody.consume replaces the one from the meta.
            ApiResponseBody responseBody = ApiResponseBody.consume();
            if (responseBody != null) {
                convertor = responseBody.convertor();
            }
            if (convertor == null) {
                // HttpResponseConvertor is the fallback when neither source supplies a convertor.
                convertor = HttpResponseConvertor.INSTANCE;
            }
            try {
                Response response = convertor.convert(meta, type, value);
                // A convertor that returns null hands the same body on to the default convertor.
                if (response == null) {
                    response = HttpResponseConvertor.INSTANCE.convert(meta, type, value);
                }
                return response;
            } finally {
                // The body is closed whether conversion succeeds or throws.
                value.close();
            }
        }
    }

    static final class InternalRequestBodyConverter<T> implements Converter<T, RequestBody> {

        private final Type type;

        InternalRequestBodyConverter(Type type) {
            this.type = type;
        }

        @Override
        public RequestBody convert(@NonNull T value) throws IOException {
            ApiMeta meta = Mock.apiMeta();
            RequestBodyConvertor convertor;
            ApiRequestBodyConvertor requestBodyConvertor = meta.getAnnotation(ApiRequestBodyConvertor.class);
            if (requestBodyConvertor != null) {
                convertor = Mock.obtainInstance(requestBodyConvertor.value());
            } else {
                convertor = null;
            }
            if (value instanceof RequestBodyConvertor) {
                if (convertor != null) {
                    // A body value that is itself a convertor clashes with one named by an
                    // annotation, so the call fails rather than picking one.
                    throw new IOException("multi covertor");
                }
                convertor = (RequestBodyConvertor) value;
            }
            if (convertor == null) {
                convertor = HttpRequestConvertor.INSTANCE;
            }
            RequestBody body = convertor.convert(meta, type, value);
            if (body == null) {
                // On a null result the default convertor's body is returned without the
                // ApiRequestBody wrapper.
                return HttpRequestConvertor.INSTANCE.convert(meta, type, value);
            }
            // The wrapper keeps the original value so that ApiInterceptor can check whether it is
            // an Interceptor or a ResponseBodyConvertor.
            return new ApiRequestBody(body, value);
        }
    }

    private static class InternalStringConverter implements Converter<Object, String> {
        private final Type type;
        private final Annotation[] annotations;

        public InternalStringConverter(Type type, Annotation[] annotations) {
            this.type = type;
            this.annotations = annotations;
        }

        @Override
        public String convert(Object value) {
            // Records the parameter's type, annotations and value in the meta; ApiJSONInterceptor
            // later reads these for Field and FieldMap values.
            Mock.apiMeta().write(type, annotations, value);
            return value.toString();
        }
    }
}
