/*
 * Wraps ElasticApi. The API is either injected or built by the factory at init, and built again on
 * demand if it is still missing. Each request stores its Retrofit Call in the single call field
 * and enqueues it. Transaction replies go to onServerResponse and status replies to
 * onCheckPaymentServerResponse. Network failures of both kinds go to onServerResponse with a
 * network error. Because only the latest Call is kept, cancelPayment affects only that one.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.EvlabexErrorCode;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.InvalidEnvironmentException;
import de.evlabex.paymentsdk.helpers.communication.RequestHelper;
import de.evlabex.paymentsdk.tracker.TrackerProvider;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerApiImpl implements ServerApi {
    private ElasticApi elasticApi;
    /**
     * Replaced by every request, so only the most recent one can be cancelled.
     */
    private Call<PaymentResponseWrapper> call;
    private ServerApiResponseListener listener;
    private String environment;
    private int timeout;

    /**
     * Builds the API on first use with client ID "0" when no ElasticApi was injected or an
     * earlier creation failed. If it fails again, the error is reported and the request is not
     * made: false is returned.
     */
    private boolean ensureElasticApi() {
        if (elasticApi == null) {
            createElasticApi("0");
        }
        return elasticApi != null;
    }

    /**
     * If the environment is rejected, elasticApi keeps its earlier value and the listener is told.
     * Both init methods set the listener before this can run.
     */
    private void createElasticApi(String clientId) {
        try {
            elasticApi = ElasticApiFactory.newInstance(environment, clientId, timeout);
        } catch (InvalidEnvironmentException e) {
            listener.onInvalidEnvironmentExceptionThrown();
        }
    }

    /**
     * Status codes of 400 or more produce an errorBody made of the code and message, for example
     * "500 Internal Server Error". Below 400, a missing body leads to reading the raw error body.
     * The parsed body is passed on as it is and may be null.
     */
    private void enqueueServerResponse() {
        call.enqueue(new Callback<PaymentResponseWrapper>() {
            @Override
            public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> response) {
                String errorBody = null;
                if (response.code() >= 400) {
                    errorBody = response.code() + " " + (response.message() != null ? response.message() : "");
                } else if (response.body() == null) {
                    try {
                        errorBody = response.errorBody().string();
                    } catch (IOException e) {
                        TrackerProvider.trackException(e);
                    }
                }
                listener.onServerResponse(response.body(), null, errorBody);
            }

            @Override
            public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                // A null wrapper and a network-issue error carrying the throwable's message.
                listener.onServerResponse(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_NETWORK_ISSUE, t.getMessage()), null);
            }
        });
    }

    /**
     * Unlike transaction replies, the status code is not checked here; the error body is read only
     * when the parsed body is null.
     */
    private void enqueueCheckStatusResponse() {
        call.enqueue(new Callback<PaymentResponseWrapper>() {
            @Override
            public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> response) {
                String errorBody = null;
                if (response.body() == null) {
                    try {
                        errorBody = response.errorBody().string();
                    } catch (IOException e) {
                        TrackerProvider.trackException(e);
                    }
                }
                listener.onCheckPaymentServerResponse(response.body(), errorBody);
            }

            @Override
            public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                // Failures go to onServerResponse rather than the status callback, so
                // RestClientImpl reports them without making a polling decision.
                listener.onServerResponse(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_NETWORK_ISSUE, t.getMessage()), null);
            }

        });
    }

    @Override
    public void cancelPayment() {
        // Nothing happens when no request has been made yet or the call is already cancelled.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    @Override
    public void checkTransactionStatus(String signature, String merchantAccountID, String requestID) {
        if (!ensureElasticApi()) {
            return;
        }

        // RequestHelper adds the auth scheme to the signature. The timestamp variant of
        // makeTransaction sends its values unchanged.
        call = elasticApi.checkTransactionStatus(RequestHelper.appendAuthScheme(signature), merchantAccountID, requestID);
        enqueueCheckStatusResponse();
    }

    /**
     * Stores the given API without building one, so ensureElasticApi only builds when null was
     * passed.
     */
    @Override
    public void init(ElasticApi elasticApi, ServerApiResponseListener serverApiResponseListener, String environment, int timeout) {
        this.elasticApi = elasticApi;
        listener = serverApiResponseListener;
        this.environment = environment;
        this.timeout = timeout;
    }

    @Override
    public void init(ServerApiResponseListener listener, String environment, String clientId, int timeout) {
        this.listener = listener;
        this.environment = environment;
        this.timeout = timeout;
        // Built at once with the given client ID; later rebuilds in ensureElasticApi use "0".
        createElasticApi(clientId);
    }

    @Override
    public void makeTransaction(SimplePayment simplePayment, String signature) {
        if (!ensureElasticApi()) {
            return;
        }
        call = elasticApi.makeTransaction(simplePayment, RequestHelper.appendAuthScheme(signature));
        enqueueServerResponse();
    }

    @Override
    public void makeTransaction(SimplePayment simplePayment, String requestTimestamp, String requestSignature) {
        if (!ensureElasticApi()) {
            return;
        }
        call = elasticApi.makeTransaction(simplePayment, requestTimestamp, requestSignature);
        enqueueServerResponse();
    }
}
