/*
 * A Retrofit converter factory that splits its work between two delegates. Request bodies go to
 * one factory and response bodies to the other, so a single Retrofit instance can send one format
 * and read another.
 */
package de.evlabex.paymentsdk.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class CustomConverter extends Converter.Factory {

    private Converter.Factory responseConverterFactory;
    private Converter.Factory requestConverterFactory;

    private CustomConverter(Converter.Factory responseConverterFactory, Converter.Factory requestConverterFactory) {
        this.responseConverterFactory = responseConverterFactory;
        this.requestConverterFactory = requestConverterFactory;
    }

    /**
     * Both factories are needed: a null one fails with NullPointerException the first time
     * Retrofit asks for its direction.
     */
    public static CustomConverter create(Converter.Factory responseConverterFactory, Converter.Factory requestConverterFactory) {
        return new CustomConverter(responseConverterFactory, requestConverterFactory);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return requestConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    /**
     * If the delegate returns null, Retrofit treats the type as unsupported here and tries the
     * next registered factory.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return responseConverterFactory.responseBodyConverter(type, annotations, retrofit);
    }
}
