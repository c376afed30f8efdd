/*
 * Builds the ElasticApi client for a named environment. newInstance assembles an OkHttp client
 * with timeouts and a header-adding interceptor, then resolves the environment through
 * getEnvironmentEnumValue. It picks the URL scheme and, for internal environments, installs the
 * platform trust manager. Finally it wraps the client in Retrofit with the split Gson/SimpleXml
 * converter. getBaseURL runs the same host lookup without building anything and returns null
 * instead of throwing.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.api.helper.Tls12Helper;
import de.evlabex.paymentsdk.helpers.InvalidEnvironmentException;
import de.evlabex.paymentsdk.tracker.TrackerProvider;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public final class ElasticApiFactory {

    private static final MediaType xmlMediaType = MediaType.parse("application/xml;charset=UTF-8");
    private static final MediaType textMediaType = MediaType.parse("text/xml");


    /**
     * Sets the socket factory on the builder passed in, so the caller's later build of that
     * builder keeps it. Any failure, including a missing X509TrustManager, is rethrown wrapped in
     * a RuntimeException.
     */
    private static OkHttpClient useDefaultTrustManager(OkHttpClient.Builder builder) {
        try {
            // Use the platform's default trust manager to validate certificate chains
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (defaultTrustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            // Install the default trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered.
            sslContext.init(null, new TrustManager[] { defaultTrustManager }, new SecureRandom());

            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An unknown or null name is printed, reported to TrackerProvider and yields null, so callers
     * must check the result.
     */
    public static String getBaseURL(String environment) {
        String baseUrl = null;
        try {
            baseUrl = getEnvironmentEnumValue(environment).getHost();
        } catch (InvalidEnvironmentException e) {
            e.printStackTrace();
            TrackerProvider.trackException(e);
        }
        return baseUrl;
    }

    /**
     * Matches case-insensitively against either the enum constant's name or its host and returns
     * the first match in declaration order. Null or no match throws InvalidEnvironmentException.
     */
    public static ApiEnvironment getEnvironmentEnumValue(String environment) throws InvalidEnvironmentException {
        if (environment != null)
            for (ApiEnvironment apiEnvironment : ApiEnvironment.values()) {
                if (environment.equalsIgnoreCase(apiEnvironment.name()) || environment.equalsIgnoreCase(apiEnvironment.getHost())) {
                    return apiEnvironment;
                }
            }
        throw new InvalidEnvironmentException();
    }

    /**
     * timeout is in seconds and applies to both connect and read.
     */
    public static ElasticApi newInstance(String environment, final String clientId, int timeout) throws InvalidEnvironmentException {

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.readTimeout(timeout, TimeUnit.SECONDS)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    // Application interceptors run in the order they are added, so this one sets
                    // the headers before any later interceptor sees the request. header replaces
                    // any value already present under the same name.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        Request request = original.newBuilder()
                                .header("Accept", "application/json; wrap=true")
                                .header("Content-Type", "text/xml")
                                .header("mobile-client-id", clientId)
                                .header("mobile-client-platform", "android")
                                .header("mobile-client-version", "2180")
                                .method(original.method(), original.body())
                                .build();

                        return chain.proceed(request);
                    }
                });

        // A case-insensitive check; a null environment throws NullPointerException here, before
        // the enum lookup. The name must still resolve below, or InvalidEnvironmentException
        // follows.
        if (environment.equalsIgnoreCase("mock")) {
            builder.addInterceptor(new MockResponseInterceptor());
        }

        ApiEnvironment environmentEnum = getEnvironmentEnumValue(environment);

        String baseUrl;

        if (environmentEnum.isInternal()) {
            useDefaultTrustManager(builder);
            baseUrl = environmentEnum.equals(ApiEnvironment.QA) ? "https://" : "http://";
        } else {
            baseUrl = "https://";
        }

        baseUrl += environmentEnum.getHost();
        // The system property "evlabex.url" replaces scheme and host, e.g. http://127.0.0.1:8080.
        baseUrl = System.getProperty("evlabex.url", baseUrl);

        // Disables OkHttp's response cache for this client.
        builder.cache(null);
        // The builder passes through Tls12Helper before build, after every option above has been
        // set.
        OkHttpClient client = new Tls12Helper().enableTls12OnPreLollipop(builder).build();

        // JSON responses are read with Gson, XML request bodies are written with SimpleXml
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(CustomConverter.create(GsonConverterFactory.create(), SimpleXmlConverterFactory.create()))
                .build()
                .create(ElasticApi.class);
    }
}
