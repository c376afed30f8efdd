/*
 * Answers every request locally, without touching the network. It reads the request body as UTF-8
 * text, picks a canned body by substring checks and wraps it in a status 201 response.
 */
package de.evlabex.paymentsdk.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

class MockResponseInterceptor implements Interceptor {
    /**
     * The checks run in order and the first match wins. A null body gives the check-payment
     * response. A credit card body gives the 3-D response when attempt-three-d is true and the
     * non-3-D response otherwise. SEPA direct debit and PayPal bodies give an empty string. Any
     * other body containing PaReq gives the HTML page. Everything else gives an empty string, so a
     * card body that also contains PaReq still gets a card response.
     */
    private String selectMockResponse(String requestBody) {
        if (requestBody == null) {
            return MockResponse.checkPaymentResponse;
        }

        if (requestBody.contains("<payment-method name=\"creditcard\"/>")) {

            if (requestBody.contains("<attempt-three-d>true</attempt-three-d>")) {

                return MockResponse.threeDSecureResponse;
            } else {

                return MockResponse.nonThreeDSecureResponse;
            }

        } else if (requestBody.contains("<payment-method name=\"sepadirectdebit\"/>")) {

            return "";

        } else if (requestBody.contains("<payment-method name=\"paypal\"/>")) {

            return "";

        } else if (requestBody.contains("PaReq")) {

            return MockResponse.mockHtmlPage;
        } else return "";
    }

    /**
     * A null body returns null, which selects the check-payment response. On an IOException the
     * method returns "did not work", which matches none of the checks and so yields an empty
     * response.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            if (request != null) {
                final Buffer buffer = new Buffer();
                request.writeTo(buffer);
                return buffer.readUtf8();
            } else {
                return null;
            }
        } catch (final IOException e) {
            return "did not work";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String responseString = selectMockResponse(bodyToString(chain.request().body()));

        // Every response has code 201 and a message equal to the chosen body. It is labelled
        // application/json, both in the body media type and in the header, whatever body was
        // picked.
        return new Response.Builder()
                .code(201)
                .message(responseString)
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .body(ResponseBody.create(MediaType.parse("application/json"), responseString.getBytes()))
                .addHeader("content-type", "application/json")
                .build();
    }
}
