/*
 * Reads server and web-view results to choose the next step of a payment flow, and rebuilds a
 * response from a web view's JSON. The status checks scan the status array and stop at the first
 * match. The 3-D Secure check needs both a PaReq and a notification URL. createWebViewResponse
 * turns flat key-value JSON into the nested response model, and handleWebviewResponse turns the
 * web view's outcome into one ResponseHelperListener callback. Everything is static, with no
 * shared state.
 */
package de.evlabex.paymentsdk.helpers.communication;

import de.evlabex.paymentsdk.EvlabexPaymentResponse;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.json.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.json.helpers.CardToken;
import de.evlabex.paymentsdk.api.models.json.helpers.CustomField;
import de.evlabex.paymentsdk.api.models.json.helpers.CustomFields;
import de.evlabex.paymentsdk.api.models.json.helpers.MerchantAccountId;
import de.evlabex.paymentsdk.api.models.json.helpers.Notifications;
import de.evlabex.paymentsdk.api.models.json.helpers.PaymentMethod;
import de.evlabex.paymentsdk.api.models.json.helpers.PaymentMethods;
import de.evlabex.paymentsdk.api.models.json.helpers.RequestedAmount;
import de.evlabex.paymentsdk.api.models.json.helpers.Status;
import de.evlabex.paymentsdk.api.models.json.helpers.Statuses;
import de.evlabex.paymentsdk.api.models.json.helpers.ThreeD;
import de.evlabex.paymentsdk.api.models.json.helpers.TransactionState;
import de.evlabex.paymentsdk.tracker.TrackerProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ResponseHelper {
    /**
     * The key's value is the same text as its constant name.
     */
    public static final String TAG_FINISH_REASON = "TAG_FINISH_REASON";

    /**
     * Each value maps to its own listener callback in handleWebviewResponse.
     */
    public enum FINISH_REASON {BACK_PRESSED, TIMEOUT_EXPIRED, CONNECTION_ERROR, PAYMENT_ERROR}

    /**
     * Returns true only when the response has 3-D data with a non-null PaReq and its first
     * notification carries a URL. Later notifications are not checked.
     */
    public static boolean checkIfContinueIn3DSecureFlow(EvlabexPaymentResponse evlabexPaymentResponse) {
        boolean shouldPerform3DSecure = false;

        ThreeD threeD = evlabexPaymentResponse.getThreeD();
        if (threeD != null && evlabexPaymentResponse.getThreeD().getPareq() != null) {
            Notifications notifications = evlabexPaymentResponse.getNotifications();
            String url = null;
            // A missing notifications block, an empty list or a null first entry leaves url null,
            // so the result stays false.
            if (notifications != null && notifications.getNotification().length > 0 && notifications.getNotification()[0] != null) {
                url = notifications.getNotification()[0].getUrl();
            }
            if (url != null) {
                shouldPerform3DSecure = true;
            }
        }
        return shouldPerform3DSecure;
    }

    /**
     * Returns true as soon as any status code equals "409.2020" exactly, and false for null
     * Statuses. Every status scanned before a match must have a non-null code, because equals is
     * called on it.
     */
    public static boolean checkIfContinueInOtpFlow(Statuses statuses) {
        if (statuses != null) {
            for (Status status : statuses.getStatus()) {
                if (status.getCode().equals("409.2020")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if any status code starts with "2". For example, codes "400.1000" then
     * "201.0000" give true at the second entry, while "400.1000" alone gives false.
     */
    public static boolean checkStatusesForPbba(Statuses statuses) {
        if (statuses != null) {
            for (Status status : statuses.getStatus()) {
                if (status.getCode().startsWith("2")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null for null input, for text that is not JSON, or when a required key is missing,
     * because getString then throws JSONException and the outer catch tracks it. Required keys are
     * the transaction, request, merchant, amount, timestamp and first-status fields.
     */
    public static PaymentResponseWrapper createWebViewResponse(String webViewResponse, String paymentMethodName) {
        if (webViewResponse != null) {
            try {
                JSONObject responseObject = new JSONObject(webViewResponse);
                PaymentResponseWrapper responseWrapper = new PaymentResponseWrapper();
                EvlabexPaymentResponse response = new EvlabexPaymentResponse();

                try {
                    // The state text is upper-cased with Locale.ROOT before the enum lookup, so
                    // lower-case text matches an upper-case constant name. An unknown or missing
                    // state is only printed, and the response is still built without a state.
                    TransactionState state = TransactionState.valueOf(responseObject.getString("transaction_state").toUpperCase(Locale.ROOT));
                    response.setTransactionState(state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                response.setTransactionId(responseObject.getString("transaction_id"));
                response.setTransactionType(responseObject.getString("transaction_type"));
                response.setRequestId(responseObject.getString("request_id"));
                MerchantAccountId merchantAccountID = new MerchantAccountId();
                merchantAccountID.setMerchantAccountId(responseObject.getString("merchant_account_id"));
                response.setMerchantAccountId(merchantAccountID);
                RequestedAmount requestedAmount = new RequestedAmount();

                requestedAmount.setCurrency(responseObject.getString("requested_amount_currency"));
                requestedAmount.setValue(responseObject.getString("requested_amount"));

                response.setRequestedAmount(requestedAmount);
                response.setRequestId(responseObject.getString("request_id"));
                // The timestamp arrives as a string and is parsed into a Long.
                response.setCompletionTimestamp(Long.valueOf(responseObject.getString("completion_time_stamp")));

                // Token and holder are optional, and the empty catch swallows a missing key. The
                // token is attached before the holder keys are read, so a response with token keys
                // but no first_name keeps the token and has no holder.
                try {
                    CardToken cardToken = new CardToken();
                    cardToken.setTokenId(responseObject.getString("token_id"));
                    cardToken.setMaskedAccountNumber(responseObject.getString("masked_account_number"));
                    response.setCardToken(cardToken);
                    AccountHolder accountHolder = new AccountHolder();
                    accountHolder.setFirstName(responseObject.getString("first_name"));
                    accountHolder.setLastName(responseObject.getString("last_name"));
                    response.setAccountHolder(accountHolder);
                } catch (Exception e) {
                }

                // Only the first status, the keys ending in _1, is read, which gives a one-entry
                // status array.
                Statuses statuses = new Statuses();
                Status status = new Status();
                status.setCode(responseObject.getString("status_code_1"));
                status.setSeverity(responseObject.getString("status_severity_1"));
                status.setDescription(responseObject.getString("status_description_1"));
                Status[] arrayStatus = {status};
                statuses.setStatus(arrayStatus);
                response.setStatuses(statuses);
                PaymentMethods methods = new PaymentMethods();
                // The payment method is not taken from the JSON; it is the name the caller passes
                // in.
                PaymentMethod method = new PaymentMethod(paymentMethodName);
                PaymentMethod[] arrayMethod = {method};
                methods.setPaymentMethod(arrayMethod);
                response.setPaymentMethods(methods);
                responseWrapper.setPayment(response);
                return responseWrapper;
            } catch (JSONException e) {
                TrackerProvider.trackException(e);
            }
        }
        return null;
    }

    /**
     * Returns the value of the first field whose name matches exactly. Returns null if none
     * matches or customFields is null.
     */
    public static String getCustomFieldValue(CustomFields customFields, String fieldName) {
        if (customFields != null) {
            for (CustomField customField : customFields.getCustomField()) {
                if (customField.getFieldName().equals(fieldName)) {
                    return customField.getFieldValue();
                }
            }
        }
        return null;

    }

    /**
     * A finish reason wins over a signature, which calls for a payment check. With neither
     * present, the flow counts as finished. Exactly one listener callback fires, and the listener
     * must not be null.
     */
    public static void handleWebviewResponse(FINISH_REASON reason, String resultData, ResponseHelperListener responseHelperListener, String signature, String paymentMethodName) {
        if (reason != null) {
            if (reason.equals(FINISH_REASON.CONNECTION_ERROR)) {
                responseHelperListener.onConnectionError();
            } else if (reason.equals(FINISH_REASON.BACK_PRESSED)) {
                responseHelperListener.onUserCanceled();
            } else if (reason.equals(FINISH_REASON.PAYMENT_ERROR)) {
                responseHelperListener.onPaymentError();
            } else if (reason.equals(FINISH_REASON.TIMEOUT_EXPIRED)) {
                responseHelperListener.onTimeoutExpired();
            }
        } else if (signature != null) {
            responseHelperListener.onCheckPaymentNeeded();
        } else {
            responseHelperListener.onWebViewFlowFinished(resultData, paymentMethodName);
        }
    }
}
