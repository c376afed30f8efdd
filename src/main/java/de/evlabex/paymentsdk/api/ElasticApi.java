/*
 * Retrofit endpoint declarations for creating a payment and checking its status. Each one sends a
 * no-cache header and returns an unexecuted Call.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ElasticApi {

    @Headers("Cache-Control: no-cache")
    @POST("/engine/mobile/v2/payments")
    Call<PaymentResponseWrapper> makeTransaction(@Body SimplePayment simplePayment, @Header("Authorization") String auth);

    /**
     * merchantID and requestID fill the path placeholders; auth goes in the Authorization header.
     */
    @Headers("Cache-Control: no-cache")
    @GET("/engine/mobile/v2/merchants/{merchantID}/payments/{requestID}")
    Call<PaymentResponseWrapper> checkTransactionStatus(@Header("Authorization") String auth, @Path("merchantID") String mID, @Path("requestID") String rID);

    /**
     * An overload on its own path that authenticates with timestamp and signature headers instead
     * of Authorization.
     */
    @Headers("Cache-Control: no-cache")
    @POST("/engine/rest/mobile/payments")
    Call<PaymentResponseWrapper> makeTransaction(@Body SimplePayment simplePayment, @Header("request-timestamp") String authTimestamp, @Header("request-signature") String authHeader);
}
