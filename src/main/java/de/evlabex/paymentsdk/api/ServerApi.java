/*
 * Contract for the network layer. It is set up once with a response listener, environment and
 * timeout. It then sends transactions, signed either by one signature or by a timestamp plus a
 * request signature, checks transaction status and cancels the current request.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.api.models.xml.SimplePayment;

public interface ServerApi {

    /**
     * Uses a ready ElasticApi instead of building one.
     */
    void init(ElasticApi elasticApi, ServerApiResponseListener listener, String environment, int timeout);

    /**
     * clientId goes to the factory, which sends it as mobile-client-id. RestClientImpl passes
     * "0".
     */
    void init(ServerApiResponseListener listener, String environment, String clientId, int timeout);

    void checkTransactionStatus(String signature, String merchantAccountID, String requestID);

    void makeTransaction(SimplePayment simplePayment, String signature);

    void makeTransaction(SimplePayment simplePayment, String requestTimestamp, String requestSignature);

    void cancelPayment();
}
