/*
 * Fixed response bodies: an HTML page that redirects at once, a status-check JSON reply, and two
 * payment JSON replies that differ only in a three-d block. All are static strings with no logic.
 * TAG_MOCK_URL ties them together, because the 3-D Secure reply's acs-url holds the same value.
 */
package de.evlabex.paymentsdk.api;

/**
 * Holds only static strings and no methods; members are read through the class.
 */
public class MockResponse {

    /**
     * Equals the acs-url inside threeDSecureResponse, so code that compares a URL against this
     * constant matches that response's ACS address. Changing one without the other breaks the
     * match.
     */
    public static final String TAG_MOCK_URL = "https://mock-url.com";

    /**
     * Package-private. The meta refresh with content 0 redirects at once to the notify path on the
     * mock host. The input element carries the same address in href, so a page loader that follows
     * either one reaches that notify URL.
     */
    static String mockHtmlPage = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta http-equiv=\"refresh\" content=\"0; url=http://mock.com/engine/mobile/v2/notify\" />\n" +
            "</head>\n" +
            "<body>" +
            "MOCK PAGE\n" +
            "<span class=\"button\">BUTTON" +
            "<input type=\"image\" src=\"https://\" href=\"http://mock.com/engine/mobile/v2/notify\" value=\"authenticate\" name=\"authenticate\">" +
            "</span></a></button></body>\n" +
            "</html>";

    /**
     * Only a statuses object with two entries, 200.1083 and 201.0000, both with severity
     * information; there is no payment object.
     */
    public static String checkPaymentResponse = "{\"statuses\":{\"status\":[{\"code\":\"200.1083\",\"description\":\"SUCCESS.\",\"severity\":\"information\"},{\"code\":\"201.0000\",\"description\":\"The resource was successfully created.\",\"severity\":\"information\"}]}}";
    /**
     * A payment reply without a three-d block; its statuses are 201.0000 and 200.1077. Upper-case
     * tokens such as MERCHANT_ACCOUNT_ID, TRANSACTION_ID and CURRENCY sit inside quotes.
     * requested-amount, however, holds the bare token REQUESTED_AMOUNT, so a JSON parser rejects
     * this text unless that token is first replaced with a number. The token-id and the masked
     * number share the first six digits, 401200, and the last four, 1003, with six stars between
     * them.
     */
    public static String nonThreeDSecureResponse = "{\n" +
            "   \"payment\":{\n" +
            "      \"merchant-account-id\":{\n" +
            "         \"value\":\"MERCHANT_ACCOUNT_ID\",\n" +
            "         \"ref\":\"\"\n" +
            "      },\n" +
            "      \"transaction-id\":\"TRANSACTION_ID\",\n" +
            "      \"request-id\":\"REQUEST_ID\",\n" +
            "      \"transaction-type\":\"TRANSACTION_TYPE\",\n" +
            "      \"transaction-state\":\"success\",\n" +
            "      \"completion-time-stamp\":1478778259000,\n" +
            "      \"statuses\":{\n" +
            "         \"status\":[\n" +
            "            {\n" +
            "               \"code\":\"201.0000\",\n" +
            "               \"description\":\"3d-acquirer:The resource was successfully created.\",\n" +
            "               \"severity\":\"information\"\n" +
            "            },\n" +
            "            {\n" +
            "               \"code\":\"200.1077\",\n" +
            "               \"description\":\"3d-acquirer:Card is eligible for the ACS authentication process.\",\n" +
            "               \"severity\":\"information\"\n" +
            "            }\n" +
            "         ]\n" +
            "      },\n" +
            "      \"requested-amount\":{\n" +
            "         \"value\":REQUESTED_AMOUNT,\n" +
            "         \"currency\":\"CURRENCY\"\n" +
            "      },\n" +
            "      \"parent-transaction-id\":\"123456789\",\n" +
            "      \"account-holder\":{\n" +
            "         \"last-name\":\"LAST_NAME\"\n" +
            "      },\n" +
            "      \"card-token\":{\n" +
            "         \"token-id\":\"4012003322221003\",\n" +
            "         \"masked-account-number\":\"401200******1003\"\n" +
            "      },\n" +
            "      \"descriptor\":\"\",\n" +
            "      \"notifications\":{\n" +
            "         \"notification\":[\n" +
            "            {\n" +
            "               \"url\":\"notification_url\"\n" +
            "            }\n" +
            "         ]\n" +
            "      },\n" +
            "      \"custom-fields\":{\n" +
            "         \"custom-field\":[\n" +
            "            {\n" +
            "               \"field-name\":\"\",\n" +
            "               \"field-value\":\"\"\n" +
            "            }\n" +
            "         ]\n" +
            "      },\n" +
            "      \"payment-methods\":{\n" +
            "         \"payment-method\":[\n" +
            "            {\n" +
            "               \"name\":\"creditcard\"\n" +
            "            }\n" +
            "         ]\n" +
            "      },\n" +
            "      \"authorization-code\":\"\",\n" +
            "      \"api-id\":\"\",\n" +
            "      \"self\":\"\"\n" +
            "   }\n" +
            "}";

    /**
     * Has the same fields and values as nonThreeDSecureResponse, plus a three-d object after
     * authorization-code. That object holds pareq, an acs-url equal to TAG_MOCK_URL, and
     * cardholder-authentication-status Y. The same bare REQUESTED_AMOUNT token is here too, so
     * this text also needs that replacement before parsing. Keep both strings in step when a
     * shared field changes, since the three-d block is their only difference.
     */
    public static String threeDSecureResponse = "{\n" +
            "   \"payment\":{\n" +
            "      \"merchant-account-id\":{\n" +
            "         \"value\":\"MERCHANT_ACCOUNT_ID\",\n" +
            "         \"ref\":\"\"\n" +
            "      },\n" +
            "      \"transaction-id\":\"TRANSACTION_ID\",\n" +
            "      \"request-id\":\"REQUEST_ID\",\n" +
            "      \"transaction-type\":\"TRANSACTION_TYPE\",\n" +
            "      \"transaction-state\":\"success\",\n" +
            "      \"completion-time-stamp\":1478778259000,\n" +
            "      \"statuses\":{\n" +
            "         \"status\":[\n" +
            "            {\n" +
            "               \"code\":\"201.0000\",\n" +
            "               \"description\":\"3d-acquirer:The resource was successfully created.\",\n" +
            "               \"severity\":\"information\"\n" +
            "            },\n" +
            "            {\n" +
            "               \"code\":\"200.1077\",\n" +
            "               \"description\":\"3d-acquirer:Card is eligible for the ACS authentication process.\",\n" +
            "               \"severity\":\"information\"\n" +
            "            }\n" +
            "         ]\n" +
            "      },\n" +
            "      \"requested-amount\":{\n" +
            "         \"value\":REQUESTED_AMOUNT,\n" +
            "         \"currency\":\"CURRENCY\"\n" +
            "      },\n" +
            "      \"parent-transaction-id\":\"123456789\",\n" +
            "      \"account-holder\":{\n" +
            "         \"last-name\":\"LAST_NAME\"\n" +
            "      },\n" +
            "      \"card-token\":{\n" +
            "         \"token-id\":\"4012003322221003\",\n" +
            "         \"masked-account-number\":\"401200******1003\"\n" +
            "      },\n" +
            "      \"descriptor\":\"\",\n" +
            "      \"notifications\":{\n" +
            "         \"notification\":[\n" +
            "            {\n" +
            "               \"url\":\"notification_url\"\n" +
            "            }\n" +
            "         ]\n" +
            "      },\n" +
            "      \"custom-fields\":{\n" +
            "         \"custom-field\":[\n" +
            "            {\n" +
            "               \"field-name\":\"\",\n" +
            "               \"field-value\":\"\"\n" +
            "            }\n" +
            "         ]\n" +
            "      },\n" +
            "      \"payment-methods\":{\n" +
            "         \"payment-method\":[\n" +
            "            {\n" +
            "               \"name\":\"creditcard\"\n" +
            "            }\n" +
            "         ]\n" +
            "      },\n" +
            "      \"authorization-code\":\"\",\n" +
            "      \"three-d\":{\n" +
            "         \"pareq\":\"pareq\",\n" +
            "         \"acs-url\":\"https://mock-url.com\",\n" +
            "         \"cardholder-authentication-status\":\"Y\"\n" +
            "      },\n" +
            "      \"api-id\":\"\",\n" +
            "      \"self\":\"\"\n" +
            "   }\n" +
            "}";
}
