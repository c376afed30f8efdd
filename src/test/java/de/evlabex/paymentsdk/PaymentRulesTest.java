/*
 * Tests RestClientImpl on its own, with no screen and no network. Gateway is a hand-made ServerApi
 * that records outgoing calls and captures the listener the client passes to init. Caller is a
 * RestClientResponseListener that turns callbacks into short strings. Each test builds a client,
 * feeds Gson-parsed replies into the captured listener, and compares the recorded calls and
 * strings with the expected sequences. Together they cover how replies are routed to 3-D Secure,
 * OTP, polling, plain results and errors.
 */
package de.evlabex.paymentsdk;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import de.evlabex.paymentsdk.api.ElasticApi;
import de.evlabex.paymentsdk.api.RestClientImpl;
import de.evlabex.paymentsdk.api.RestClientResponseListener;
import de.evlabex.paymentsdk.api.ServerApi;
import de.evlabex.paymentsdk.api.ServerApiImpl;
import de.evlabex.paymentsdk.api.ServerApiResponseListener;
import de.evlabex.paymentsdk.api.models.ThreeDBundle;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.models.*;

/** Rules under every SDK job: which flow a payment takes, and how the gateway's replies are handled (3-D Secure, OTP, polling, errors). */
public class PaymentRulesTest {

    /**
     * Single-quoted JSON, which Gson's lenient parsing accepts. It adds a credit card method and a
     * 12.5 EUR amount to the replies it prefixes.
     */
    private static final String CARD = "'payment-methods':{'payment-method':[{'name':'creditcard'}]},"
            + "'requested-amount':{'value':12.5,'currency':'EUR'},";

    /** The gateway as the REST client sees it: it records the calls; the test answers them. */
    private static final class Gateway implements ServerApi {
        final List<String> calls = new ArrayList<>();
        /**
         * Set by whichever init overload the client calls. The tests reach the client's reply
         * handlers through it right after constructing RestClientImpl.
         */
        ServerApiResponseListener client;

        public void init(ElasticApi api, ServerApiResponseListener listener, String environment, int timeout) { client = listener; }
        public void init(ServerApiResponseListener listener, String environment, String clientId, int timeout) { client = listener; }
        public void checkTransactionStatus(String signature, String merchant, String requestId) { calls.add("GET " + requestId); }
        public void makeTransaction(SimplePayment payment, String signature) { calls.add("POST"); }
        public void makeTransaction(SimplePayment payment, String timestamp, String signature) { calls.add("POST"); }
        public void cancelPayment() { calls.add("cancel"); }
    }

    /** What the REST client hands on to the SDK's client. */
    private static final class Caller implements RestClientResponseListener {
        final List<String> got = new ArrayList<>();

        public void initRestApi() { }
        public void onCheckPaymentPollingStarted() { got.add("polling"); }
        public void onResponseSent(PaymentResponseWrapper reply, EvlabexResponseError error) {
            // An error is recorded with its code and message; a reply is recorded with its
            // transaction state.
            got.add(error != null ? "error " + error.getErrorCode() + " " + error.getErrorMessage()
                    : "result " + reply.getPayment().getTransactionState().getValue());
        }
        public void onErrorResponseSent(int code, int message) {
            // The message arrives as a resource id, so only the parsing-error id is turned into a
            // word.
            got.add("error " + code + (message == R.string.paymentsdk_msg_parsing_error ? " unreadable" : ""));
        }
        public void continueInOtpFlow(OtpBundle otp) {
            // Records the attempt counter, so the test can see it rise from one OTP reply to the
            // next.
            got.add("otp " + otp.getTransactionId() + " " + otp.getAmount() + " " + otp.getCurrency() + " #" + otp.getOtpAttemptsCount());
        }
        public void continueInThreeDTransaction(ThreeDBundle threeD) {
            got.add("3ds " + threeD.getThreeD().getAcsUrl() + " " + threeD.getNotificationUrl() + " " + threeD.getNonce3dValue());
        }
        public void continueInPbbaFlow(PaymentResponseWrapper reply, EvlabexResponseError error) { got.add("pbba"); }
        public void onPbbaResponseSent(PaymentResponseWrapper reply, EvlabexResponseError error) { }
        public void invalidEnvironmentExceptionThrown() { got.add("environment"); }
    }

    /**
     * Wraps the given fields as {'payment':{...}} before parsing.
     */
    private static PaymentResponseWrapper reply(String payment) {
        return new Gson().fromJson("{'payment':{" + payment + "}}", PaymentResponseWrapper.class);
    }

    private static EvlabexCardPayment payment() {
        return new EvlabexCardPayment("20240101120000", "req-1", "merchant-1", EvlabexTransactionType.PURCHASE,
                new BigDecimal("12.50"), "signature", "EUR");
    }

    @Test
    public void cardRepliesContinueIn3DSecureOrOtpOrEnd() {
        Gateway gateway = new Gateway();
        Caller caller = new Caller();
        new RestClientImpl(gateway, caller, "test", 0, "creditcard");
        // The attempt counter is static, so it is reset here to make the expected "#0" independent
        // of earlier clients and tests.
        RestClientImpl.mOtpAttemptsCount = 0;
        String threeD = CARD + "'transaction-state':'in-progress','three-d':{'acs-url':'https://acs/','pareq':'PQ'},"
                + "'custom-fields':{'custom-field':[{'field-name':'nonce3d','field-value':'N1'}]}";
        // An in-progress reply with three-d data, a nonce3d custom field and a notification URL
        // continues into 3-D Secure with all three values.
        gateway.client.onServerResponse(reply(threeD + ",'notifications':{'notification':[{'url':'https://shop/3d'}]}"), null, null);
        // The same reply without a notification URL does not continue into 3-D Secure and is
        // reported as a plain in-progress result.
        gateway.client.onServerResponse(reply(threeD), null, null);
        // An in-progress reply carrying status 409.2020 continues into the OTP flow. Two such
        // replies in a row record counts #0 and then #1.
        String otp = CARD + "'transaction-id':'tx-1','transaction-state':'in-progress','statuses':{'status':[{'code':'409.2020'}]}";
        gateway.client.onServerResponse(reply(otp), null, null);
        gateway.client.onServerResponse(reply(otp), null, null);
        gateway.client.onServerResponse(reply(CARD + "'transaction-id':'tx-1','transaction-state':'success'"), null, null);
        assertEquals(List.of("3ds https://acs/ https://shop/3d N1", "result in-progress",
                "otp tx-1 12.5 EUR #0", "otp tx-1 12.5 EUR #1", "result success"), caller.got);
    }

    @Test
    public void statusPollingGoesOnWhilePendingAndStopsOnAResultOrCancel() {
        Gateway gateway = new Gateway();
        Caller caller = new Caller();
        RestClientImpl client = new RestClientImpl(gateway, caller, "test", 0, "creditcard");
        String pending = CARD + "'transaction-state':'in-progress'";
        // The second argument true starts polling: one GET plus a single "polling" callback.
        client.checkPayment(payment(), true, false);
        // While polling, a pending reply sends another GET instead of reporting a result.
        gateway.client.onCheckPaymentServerResponse(reply(pending), null);
        // A success reply ends polling with no third GET.
        gateway.client.onCheckPaymentServerResponse(reply(CARD + "'transaction-id':'tx-2','transaction-state':'success'"), null);
        assertEquals(List.of("GET req-1", "GET req-1"), gateway.calls);
        assertEquals(List.of("polling", "result success"), caller.got);

        // A second polling start adds no "polling" entry, which is why the OTP entry sits at index
        // 2.
        client.checkPayment(payment(), true, false);
        gateway.client.onCheckPaymentServerResponse(reply(pending + ",'statuses':{'status':[{'code':'409.2020'}]}"), null);
        assertTrue(caller.got.toString(), caller.got.get(2).startsWith("otp"));

        // Without polling, a pending reply is reported as an in-progress result rather than
        // retried.
        client.checkPayment(payment(), false, false);
        gateway.client.onCheckPaymentServerResponse(reply(pending), null);
        client.checkPayment(payment(), true, false);
        // Cancelling is recorded as a gateway call. The pending reply that follows produces no
        // further GET and is reported as an in-progress result, which totals five GETs.
        client.cancelPayment();
        gateway.client.onCheckPaymentServerResponse(reply(pending), null);
        assertEquals(List.of("GET req-1", "GET req-1", "GET req-1", "GET req-1", "GET req-1", "cancel"), gateway.calls);
        assertEquals(List.of("result in-progress", "result in-progress"), caller.got.subList(3, 5));
    }

    @Test
    public void errorRepliesReachTheCallerAsErrors() {
        Gateway gateway = new Gateway();
        Caller caller = new Caller();
        new RestClientImpl(gateway, caller, "test", 0, "creditcard");
        // A transport error is passed on with its own code and message.
        gateway.client.onServerResponse(null, new EvlabexResponseError(-5, "timeout"), null);
        // A raw error text becomes code -1 carrying that text.
        gateway.client.onServerResponse(null, null, "404 Not Found");
        // A reply with an empty payment-method list is treated as a parsing error with code -1.
        gateway.client.onServerResponse(reply("'payment-methods':{'payment-method':[]}"), null, null);
        // An empty environment name ends in "error -1", and a timeout of -1 in "error -2".
        new RestClientImpl(new Gateway(), caller, "", 0, "creditcard");
        new RestClientImpl(new Gateway(), caller, "test", -1, "creditcard");
        // The real ServerApiImpl with an unknown environment accounts for both "environment"
        // entries, across construction and the status check.
        new RestClientImpl(new ServerApiImpl(), caller, "nirgendwo", 0, "creditcard").checkPayment(payment(), false, false);
        assertEquals(List.of("error -5 timeout", "error -1 404 Not Found", "error -1 unreadable", "error -1", "error -2",
                "environment", "environment"), caller.got);
    }
}
