/*
 * Adapter factory, used through INSTANCE, that makes Retrofit parse a Call<T> method's body as T
 * and wrap each retrofit2.Call into this package's Call.
 */
package com.jalralin.libhttputil.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets service methods return this package's Call&lt;T&gt;.
 */
public final class CallAdapterFactory extends CallAdapter.Factory {
    public static final CallAdapterFactory INSTANCE = new CallAdapterFactory();

    private CallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Null lets Retrofit try its other adapter factories for other return types.
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            // A raw Call has no body type to parse.
            throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo>");
        }
        // E.g. Call<BaseResult<String>> yields BaseResult<String>; a wildcard such as ? extends X
        // yields X.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Call<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<Object> adapt(retrofit2.Call<Object> call) {
                return new Call<>(call);
            }
        };
    }
}
