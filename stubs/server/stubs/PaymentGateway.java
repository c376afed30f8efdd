// Stand-in for the card-payment gateway the payment SDK (de.evlabex.paymentsdk) talks to: a
// billing service, so a plain one. Every payment is answered with transaction-state "failed"
// unless a test's own call (succeed(), askFor3DSecure(), askForOtp(), answerRedirect(),
// answerPending()) says otherwise. Tests only: compiled with the tests, never with the app.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers POST /engine/mobile/v2/payments and POST /engine/rest/mobile/payments (XML payment in,
 * JSON {"payment": ...} out, status 201), the status GET
 * /engine/mobile/v2/merchants/{mid}/payments/{rid}, and the OTP follow-up (a payment carrying the
 * custom field elastic-api.ee.otp_code). It also serves the 3-D Secure page (/acs) and the
 * redirect page (/redirect/{rid}) its answers point to, which links to the request's return URLs,
 * and records every request.
 * <p>
 * Start with {@link #start()}; {@link #pointSdkHere()} sets the SDK's "evlabex.url" setting to it.
 */
public final class PaymentGateway {

    /** How the gateway answers; {@link #FAILED} unless a test sets another. */
    public enum Outcome {
        /** transaction-state failed (status 500.1051). */
        FAILED,
        /** transaction-state success (status 201.0000), with a card token for card payments. */
        SUCCESS,
        /** Card payments ask for 3-D Secure: three-d acs-url and pareq, notification URL, nonce3d (other methods: failed). */
        THREE_D_SECURE,
        /** Card payments ask for a one-time password (status 409.2020); the right code then succeeds (other methods: failed). */
        OTP,
        /** PayPal and Alipay payments: the payment method's first entry carries a URL to open. */
        REDIRECT,
        /** No result yet: no transaction-id, state in-progress (status polling goes on). */
        PENDING
    }

    /** One request the gateway received. */
    public static final class Received {
        public final String method;
        public final String path;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private static volatile Outcome outcome = Outcome.FAILED;
    private static volatile String otpCode = "123456";
    private static volatile String currentBaseUrl = "";
    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    /** The last payment answered per request id, for the status GET. */
    private static final Map<String, Map<String, String>> PAYMENTS = Collections.synchronizedMap(new HashMap<>());

    private final HttpServer server;
    private final String baseUrl;

    private PaymentGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        currentBaseUrl = baseUrl;
    }

    /** Starts on a free port on 127.0.0.1. */
    public static PaymentGateway start() throws IOException {
        return new PaymentGateway(0);
    }

    public static PaymentGateway start(int port) throws IOException {
        return new PaymentGateway(port);
    }

    /** Standalone: {@code java stubs.PaymentGateway [port]} (default 8081). */
    public static void main(String[] args) throws IOException {
        PaymentGateway gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Payment gateway stand-in at " + gateway.baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Sets the SDK's gateway setting ("evlabex.url") to this server. */
    public void pointSdkHere() {
        System.setProperty("evlabex.url", baseUrl);
    }

    public void stop() {
        server.stop(0);
    }

    // ------------------------------------------------------------------ what a test sets

    public static void succeed() {
        outcome = Outcome.SUCCESS;
    }

    public static void askFor3DSecure() {
        outcome = Outcome.THREE_D_SECURE;
    }

    public static void askForOtp() {
        outcome = Outcome.OTP;
    }

    public static void answerRedirect() {
        outcome = Outcome.REDIRECT;
    }

    public static void answerPending() {
        outcome = Outcome.PENDING;
    }

    /** The one-time password the OTP follow-up must carry (default 123456). */
    public static void setOtpCode(String code) {
        otpCode = code;
    }

    /** Back to answering "failed", with no requests recorded. */
    public static void reset() {
        outcome = Outcome.FAILED;
        otpCode = "123456";
        RECEIVED.clear();
        PAYMENTS.clear();
    }

    /** Every request received, oldest first. */
    public static List<Received> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), String.join(",", values)));
            RECEIVED.add(new Received(method, path, headers, body));

            // No header, signature or credential is checked before a payment is answered; the
            // request is only recorded. A real payment gateway refuses requests it can't
            // authenticate.
            if (method.equals("POST") && (path.equals("/engine/mobile/v2/payments") || path.equals("/engine/rest/mobile/payments"))) {
                Map<String, String> payment = parsePayment(body);
                if (payment == null) {
                    send(exchange, 400, "application/json", error("400.1018", "Die Anfrage ist kein gültiges XML.").toString());
                    return;
                }
                JsonObject answer = answerPayment(payment);
                send(exchange, 201, "application/json", answer.toString());
            } else if (method.equals("GET") && path.matches("/engine/mobile/v2/merchants/[^/]+/payments/[^/]+")) {
                String requestId = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> payment = PAYMENTS.get(requestId);
                if (payment == null) {
                    send(exchange, 404, "application/json", error("404.1001", "Zahlung nicht gefunden.").toString());
                    return;
                }
                send(exchange, 200, "application/json", answerStatus(payment).toString());
            } else if (path.equals("/acs")) {
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>3-D Secure</title></head>"
                        + "<body><h1>3-D-Secure-Prüfung</h1></body></html>");
            } else if (path.startsWith("/redirect/")) {
                String requestId = path.substring("/redirect/".length());
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Zahlung</title></head>"
                        + "<body><h1>Zahlung bestätigen</h1><p>" + requestId + "</p>" + returnLinks(PAYMENTS.get(requestId)) + "</body></html>");
            } else {
                send(exchange, 404, "application/json", error("404.1000", "Unbekannter Pfad.").toString());
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString());
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ payments

    /** The fields of the XML payment the answer needs, or null when it is no XML. */
    private static Map<String, String> parsePayment(String xml) {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
        Map<String, String> payment = new HashMap<>();
        for (String name : new String[]{"merchant-account-id", "request-id", "transaction-type", "parent-transaction-id",
                "first-name", "last-name", "account-number", "token-id",
                "processing-redirect-url", "fail-redirect-url", "cancel-redirect-url"}) {
            String value = text(document, name);
            if (value != null) {
                payment.put(name, value);
            }
        }
        Element amount = first(document, "requested-amount");
        if (amount != null) {
            payment.put("amount", amount.getTextContent().trim());
            payment.put("currency", amount.getAttribute("currency"));
        }
        Element method = first(document, "payment-method");
        payment.put("payment-method", method != null && !method.getAttribute("name").isEmpty() ? method.getAttribute("name") : "creditcard");
        Element notification = first(document, "notification");
        if (notification != null && !notification.getAttribute("url").isEmpty()) {
            payment.put("notification-url", notification.getAttribute("url"));
        }
        NodeList fields = document.getElementsByTagName("custom-field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            if (field.getAttribute("field-name").equals("elastic-api.ee.otp_code")) {
                payment.put("otp-code", field.getAttribute("field-value"));
            }
        }
        return payment;
    }

    private static Element first(Document document, String name) {
        NodeList nodes = document.getElementsByTagName(name);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static String text(Document document, String name) {
        Element element = first(document, name);
        return element != null ? element.getTextContent().trim() : null;
    }

    private JsonObject answerPayment(Map<String, String> payment) {
        // Every payment reads the one outcome a test last set, so payments answered at the same
        // time all get the same result. A real payment gateway decides each payment on its own.
        Outcome now = outcome;
        String method = payment.get("payment-method");
        boolean card = method.equals("creditcard");
        String state;
        if (payment.containsKey("otp-code")) {
            // The follow-up to an OTP request: the right code succeeds once OTP (or success) was asked for.
            boolean right = (now == Outcome.OTP || now == Outcome.SUCCESS) && otpCode.equals(payment.get("otp-code"));
            state = right ? "success" : "failed";
        } else if (now == Outcome.SUCCESS) {
            state = method.equals("zapp") ? "pbba" : "success";
        } else if (now == Outcome.THREE_D_SECURE && card) {
            state = "three-d";
        } else if (now == Outcome.OTP && card) {
            state = "otp";
        } else if (now == Outcome.REDIRECT && (method.equals("paypal") || method.equals("alipay-xborder"))) {
            state = "redirect";
        } else if (now == Outcome.PENDING) {
            state = method.equals("zapp") ? "pbba" : "pending";
        } else {
            state = "failed";
        }
        payment.put("transaction-id", UUID.randomUUID().toString());
        if (payment.containsKey("request-id")) {
            PAYMENTS.put(payment.get("request-id"), payment);
        }
        return wrap(paymentJson(payment, state));
    }

    /** The status GET answers what a test set now: success, still pending, or failed. */
    private JsonObject answerStatus(Map<String, String> payment) {
        Outcome now = outcome;
        // This answers the outcome set now, not the state the payment was first answered with, so
        // a payment answered "failed" reads "success" here once succeed() is called. A real
        // gateway's status query reports the payment's own state.
        String state = now == Outcome.SUCCESS ? "success" : now == Outcome.PENDING ? "pending" : "failed";
        return wrap(paymentJson(payment, state));
    }

    private static JsonObject wrap(JsonObject payment) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("payment", payment);
        return wrapper;
    }

    private JsonObject paymentJson(Map<String, String> payment, String state) {
        String method = payment.get("payment-method");
        JsonObject out = new JsonObject();
        JsonObject merchant = new JsonObject();
        merchant.addProperty("value", payment.getOrDefault("merchant-account-id", ""));
        out.add("merchant-account-id", merchant);
        if (!state.equals("pending") && !state.equals("pbba")) {
            out.addProperty("transaction-id", payment.get("transaction-id"));
        }
        if (payment.containsKey("request-id")) {
            out.addProperty("request-id", payment.get("request-id"));
        }
        out.addProperty("transaction-type", payment.getOrDefault("transaction-type", "purchase"));
        out.addProperty("completion-time-stamp", System.currentTimeMillis());
        JsonObject amount = new JsonObject();
        try {
            amount.addProperty("value", new BigDecimal(payment.getOrDefault("amount", "0")));
        } catch (NumberFormatException e) {
            amount.addProperty("value", payment.get("amount"));
        }
        amount.addProperty("currency", payment.getOrDefault("currency", ""));
        out.add("requested-amount", amount);
        if (payment.containsKey("last-name")) {
            JsonObject holder = new JsonObject();
            if (payment.containsKey("first-name")) {
                holder.addProperty("first-name", payment.get("first-name"));
            }
            holder.addProperty("last-name", payment.get("last-name"));
            out.add("account-holder", holder);
        }
        JsonObject paymentMethod = new JsonObject();
        paymentMethod.addProperty("name", method);
        if (state.equals("redirect")) {
            paymentMethod.addProperty("url", currentBaseUrl + "/redirect/" + payment.getOrDefault("request-id", ""));
        }
        JsonArray methods = new JsonArray();
        methods.add(paymentMethod);
        JsonObject paymentMethods = new JsonObject();
        paymentMethods.add("payment-method", methods);
        out.add("payment-methods", paymentMethods);

        JsonArray customFields = new JsonArray();
        switch (state) {
            case "success":
                out.addProperty("transaction-state", "success");
                out.add("statuses", statuses("201.0000", "Die Transaktion wurde erfolgreich ausgeführt.", "information"));
                if (method.equals("creditcard")) {
                    out.add("card-token", cardToken(payment));
                }
                break;
            case "three-d":
                out.addProperty("transaction-state", "in-progress");
                out.add("statuses", statuses("200.1083", "3-D Secure: Karteninhaber nimmt teil.", "information"));
                JsonObject threeD = new JsonObject();
                threeD.addProperty("acs-url", currentBaseUrl + "/acs");
                threeD.addProperty("pareq", Base64.getEncoder().encodeToString(("pareq-" + payment.get("transaction-id")).getBytes(StandardCharsets.UTF_8)));
                out.add("three-d", threeD);
                customFields.add(customField("nonce3d", UUID.randomUUID().toString().replace("-", "")));
                break;
            case "otp":
                out.addProperty("transaction-state", "in-progress");
                out.add("statuses", statuses("409.2020", "Einmalpasswort erforderlich.", "warning"));
                break;
            case "redirect":
                out.addProperty("transaction-state", "in-progress");
                out.add("statuses", statuses("201.0000", "Weiterleitung zur Zahlungsseite.", "information"));
                break;
            case "pbba":
                out.addProperty("transaction-state", "in-progress");
                out.add("statuses", statuses("201.0000", "Zahlungsanfrage erstellt.", "information"));
                String id = payment.get("transaction-id").replace("-", "");
                customFields.add(customField("zapp.inout.ApTRId", id));
                customFields.add(customField("zapp.out.BRN", id.substring(0, 6).toUpperCase()));
                customFields.add(customField("zapp.out.RtrvlExpiryTimeIntrvl", "250"));
                customFields.add(customField("zapp.out.ConfmtnExpiryTimeIntrvl", "150"));
                break;
            case "pending":
                out.addProperty("transaction-state", "in-progress");
                out.add("statuses", statuses("201.0000", "Die Transaktion ist in Bearbeitung.", "information"));
                break;
            default:
                out.addProperty("transaction-state", "failed");
                out.add("statuses", statuses("500.1051", "Die Transaktion wurde abgelehnt.", "error"));
                break;
        }
        // Notifications are echoed; 3-D Secure needs the first one as the return address.
        String notificationUrl = payment.getOrDefault("notification-url", currentBaseUrl + "/notify");
        JsonObject notification = new JsonObject();
        notification.addProperty("url", notificationUrl);
        JsonArray notificationList = new JsonArray();
        notificationList.add(notification);
        JsonObject notifications = new JsonObject();
        notifications.add("notification", notificationList);
        out.add("notifications", notifications);
        if (customFields.size() > 0) {
            JsonObject fields = new JsonObject();
            fields.add("custom-field", customFields);
            out.add("custom-fields", fields);
        }
        return out;
    }

    /**
     * The redirect page's links to the return URLs the request carried: paying leads to its
     * processing URL and refusing to its fail URL, each with the flat result as query parameters;
     * cancelling leads to its cancel URL.
     */
    private static String returnLinks(Map<String, String> payment) {
        if (payment == null) {
            return "";
        }
        String links = "";
        if (payment.containsKey("processing-redirect-url")) {
            links += "<a href=\"" + withResult(payment.get("processing-redirect-url"), payment, "success", "201.0000", "information") + "\">Bezahlen</a>";
        }
        if (payment.containsKey("fail-redirect-url")) {
            links += "<a href=\"" + withResult(payment.get("fail-redirect-url"), payment, "failed", "500.1051", "error") + "\">Ablehnen</a>";
        }
        if (payment.containsKey("cancel-redirect-url")) {
            links += "<a href=\"" + payment.get("cancel-redirect-url") + "\">Abbrechen</a>";
        }
        return links;
    }

    private static String withResult(String url, Map<String, String> payment, String state, String code, String severity) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("transaction_state", state);
        result.put("transaction_id", payment.get("transaction-id"));
        result.put("transaction_type", payment.getOrDefault("transaction-type", "debit"));
        result.put("request_id", payment.getOrDefault("request-id", ""));
        result.put("merchant_account_id", payment.getOrDefault("merchant-account-id", ""));
        result.put("requested_amount", payment.getOrDefault("amount", "0"));
        result.put("requested_amount_currency", payment.getOrDefault("currency", ""));
        result.put("completion_time_stamp", String.valueOf(System.currentTimeMillis()));
        result.put("status_code_1", code);
        result.put("status_severity_1", severity);
        result.put("status_description_1", state);
        StringBuilder out = new StringBuilder(url).append(url.contains("?") ? "&amp;" : "?");
        result.forEach((name, value) -> out.append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append("&amp;"));
        return out.substring(0, out.length() - "&amp;".length());
    }

    private static JsonObject statuses(String code, String description, String severity) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("description", description);
        status.addProperty("severity", severity);
        JsonArray list = new JsonArray();
        list.add(status);
        JsonObject statuses = new JsonObject();
        statuses.add("status", list);
        return statuses;
    }

    private static JsonObject error(String code, String description) {
        JsonObject out = new JsonObject();
        out.add("statuses", statuses(code, description, "error"));
        return out;
    }

    private static JsonObject customField(String name, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("field-name", name);
        field.addProperty("field-value", value);
        return field;
    }

    /** A token for the card paid with: the given token, or one made from the card number. */
    private static JsonObject cardToken(Map<String, String> payment) {
        String number = payment.getOrDefault("account-number", "");
        JsonObject token = new JsonObject();
        if (payment.containsKey("token-id")) {
            token.addProperty("token-id", payment.get("token-id"));
        } else {
            token.addProperty("token-id", String.valueOf(Math.abs((long) (number + payment.get("transaction-id")).hashCode()) + 4000000000000000L));
        }
        if (number.length() >= 10) {
            token.addProperty("masked-account-number", number.substring(0, 6) + "******" + number.substring(number.length() - 4));
        } else {
            token.addProperty("masked-account-number", "******");
        }
        return token;
    }
}
