// Stand-in for the shop's servers, which can't be had here: the API on order.shop.example
// (be.php, challenge.php, login.php, logout.php, background images), the push registration on
// order-backend.example, the pictures on images.shop.example and the pages on
// orders.foodshop.example. One HTTP server on 127.0.0.1 serves all four; it answers for the one
// restaurant in stubs/shop-data.json. Tests only: it is compiled with the tests, never with the app.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The shop server stand-in. Start it with {@link #start()} (free port) or {@link #start(int)},
 * point the app at it with {@link #pointAppHere()}, read the orders it took with {@link #orders()}
 * and stop it with {@link #stop()}. {@link #data()} is the live restaurant data, which a test may
 * change (e.g. {@code makeup.customConf.minVersion}) before the app asks.
 */
public final class ShopServer {

    /** An order the server accepted. */
    public static final class Order {
        public final int number;
        /** The payment method as sent ("cash", "paypal", "wccc", ...; "" when none). */
        public final String payment;
        /** The order as the app sent it (the JSON of parameter c). */
        public final JsonObject content;
        /** What the server answered. */
        public final String response;

        Order(int number, String payment, JsonObject content, String response) {
            this.number = number;
            this.payment = payment;
            this.content = content;
            this.response = response;
        }
    }

    /** One request the server received: path and its parameters (query and form body). */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Received(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    private static final String SESSION_COOKIE = "SID";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern ZIP = Pattern.compile("(?<!\\d)(\\d{5})(?!\\d)");

    private final HttpServer server;
    private final JsonObject data;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextOrderNumber;
    private final List<Order> orders = Collections.synchronizedList(new ArrayList<>());
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> devices = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> challenges = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, JsonObject> loggedIn = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, byte[]> images = new HashMap<>();

    private ShopServer(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        nextOrderNumber = new AtomicInteger(data.has("firstOrderNumber") ? data.get("firstOrderNumber").getAsInt() : 1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on a free port with the data file stubs/shop-data.json (or -Dshop.data=...). */
    public static ShopServer start() throws IOException {
        return start(0);
    }

    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port, Paths.get(System.getProperty("shop.data", "stubs/shop-data.json")));
    }

    /** Standalone: {@code java stubs.ShopServer [port]} (default 8080). */
    public static void main(String[] args) throws IOException {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in at " + shop.baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sets the app's host settings (shop.order.url, shop.images.url, shop.orders.url, shop.backend.url) to this server. */
    public void pointAppHere() {
        // All four host settings get this one address, where the real hosts are four, so a path
        // two of them share reaches the same handler here.
        System.setProperty("shop.order.url", baseUrl);
        System.setProperty("shop.images.url", baseUrl);
        System.setProperty("shop.orders.url", baseUrl);
        System.setProperty("shop.backend.url", baseUrl);
    }

    public void stop() {
        server.stop(0);
    }

    /** The live restaurant data (the parsed data file). */
    public JsonObject data() {
        return data;
    }

    /** The orders taken, oldest first. */
    public List<Order> orders() {
        synchronized (orders) {
            return new ArrayList<>(orders);
        }
    }

    /** Every request received, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The push tokens registered with f=registerAndroidDevice. */
    public List<String> registeredDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            received.add(new Received(exchange.getRequestMethod(), path, params));
            String session = session(exchange);

            if (path.equals("/be.php")) {
                sendJsonOrText(exchange, api(params, session));
            } else if (path.equals("/challenge.php")) {
                String challenge = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                challenges.put(session, challenge);
                send(exchange, 200, "text/plain; charset=utf-8", challenge.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/login.php")) {
                send(exchange, 200, "application/json; charset=utf-8", login(params, session).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/logout.php")) {
                loggedIn.remove(session);
                send(exchange, 200, "application/json; charset=utf-8", "{\"error\":\"none\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/panel/images/") || path.startsWith("/imgdb/")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.endsWith(".php")) {
                page(exchange, path.substring(1, path.length() - 4), params);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Nicht gefunden".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The session from the cookie; a request without one gets a new session cookie. */
    private String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                        return pair[1];
                    }
                }
            }
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        return session;
    }

    private static void sendJsonOrText(HttpExchange exchange, String body) throws IOException {
        String type = body.startsWith("{") || body.startsWith("[") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
        send(exchange, 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    // ------------------------------------------------------------------ be.php

    private String api(Map<String, String> params, String session) {
        String f = params.getOrDefault("f", "");
        switch (f) {
            case "getAppMakeUp":
                return makeUp().toString();
            case "getAppBulk":
                return bulk().toString();
            case "getDishes":
                return preorderDishes(json(params.get("b"))).toString();
            case "getAppExtras":
                return extras(json(params.get("b"))).toString();
            case "getAppLocation":
                return location(json(params.get("b"))).toString();
            case "findDiscountCodeUD":
                return discountCode(params, session).toString();
            case "sendOrder":
                return sendOrder(params);
            case "registerAndroidDevice":
                JsonObject b = json(params.get("b"));
                if (b.has("device")) {
                    devices.add(b.get("device").getAsString());
                }
                return "{\"success\":true}";
            default:
                return "{\"error\":\"unknown function\"}";
        }
    }

    private static JsonObject json(String text) {
        if (text == null || text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private JsonObject makeUp() {
        JsonObject makeup = data.getAsJsonObject("makeup");
        return json(makeup.toString().replace("{base}", baseUrl));
    }

    private JsonObject bulk() {
        JsonObject out = new JsonObject();
        out.addProperty("offers", data.get("offers").getAsString());
        out.addProperty("enabled", flag(data, "enabled"));
        JsonObject payments = data.getAsJsonObject("payments");
        for (String key : new String[]{"cash", "pp", "acceptec", "so", "cc", "isTest", "sso", "scc", "stest"}) {
            out.addProperty(key, flag(payments, key));
        }
        out.add("location", data.get("location"));
        out.addProperty("disabledtext", data.get("disabledtext").getAsString());
        out.addProperty("imageverlogo", data.get("imageverlogo").getAsString());
        out.addProperty("imageverapp", data.get("imageverapp").getAsString());
        out.add("holidays", data.get("holidays"));
        out.addProperty("onlyShow", flag(data, "onlyShow"));
        out.addProperty("pickupAllowed", flag(data, "pickupAllowed"));
        out.addProperty("deliveryAllowed", flag(data, "deliveryAllowed"));
        out.add("discount", data.get("discount"));

        JsonArray dates = new JsonArray();
        JsonArray dayNames = new JsonArray();
        JsonArray times = new JsonArray();
        for (LocalDate day : preorderDays()) {
            dates.add(day.format(DATE));
            dayNames.add(day.getDayOfWeek().name().toLowerCase(Locale.ROOT));
            JsonArray dayTimes = new JsonArray();
            for (JsonElement slot : data.getAsJsonObject("preorder").getAsJsonArray("times")) {
                JsonObject time = new JsonObject();
                int hour = slot.getAsJsonObject().get("hour").getAsInt();
                int minute = slot.getAsJsonObject().get("minute").getAsInt();
                time.addProperty("hour", hour);
                time.addProperty("minute", minute);
                time.addProperty("value", day.format(DATE) + " " + String.format(Locale.ROOT, "%02d:%02d", hour, minute));
                dayTimes.add(time);
            }
            times.add(dayTimes);
        }
        out.add("preorderDates", dates);
        out.add("preorderDayNames", dayNames);
        out.add("preorderTimes", times);

        // A closed restaurant shows no menu; the app then offers the preorder times.
        JsonArray dishes = new JsonArray();
        if (data.get("enabled").getAsBoolean()) {
            for (JsonElement dish : data.getAsJsonArray("dishes")) {
                dishes.add(dishJson(dish.getAsJsonObject()));
            }
        }
        out.add("dishes", dishes);
        return out;
    }

    private List<LocalDate> preorderDays() {
        List<LocalDate> days = new ArrayList<>();
        int count = data.getAsJsonObject("preorder").get("days").getAsInt();
        LocalDate today = LocalDate.now();
        for (int i = 1; i <= count; i++) {
            days.add(today.plusDays(i));
        }
        return days;
    }

    /** The preorder slot the value ("yyyy-MM-dd HH:mm") names, or null. */
    private JsonObject preorderSlot(String value) {
        if (value == null) {
            return null;
        }
        for (LocalDate day : preorderDays()) {
            for (JsonElement slot : data.getAsJsonObject("preorder").getAsJsonArray("times")) {
                JsonObject s = slot.getAsJsonObject();
                String slotValue = day.format(DATE) + " " + String.format(Locale.ROOT, "%02d:%02d", s.get("hour").getAsInt(), s.get("minute").getAsInt());
                if (slotValue.equals(value.trim())) {
                    return s;
                }
            }
        }
        return null;
    }

    private static boolean slotOffers(JsonObject slot, int dishId) {
        for (JsonElement id : slot.getAsJsonArray("dishes")) {
            if (id.getAsInt() == dishId) {
                return true;
            }
        }
        return false;
    }

    private JsonObject preorderDishes(JsonObject b) {
        JsonObject out = new JsonObject();
        JsonObject slot = preorderSlot(b.has("preorderTime") ? b.get("preorderTime").getAsString() : null);
        JsonArray dishes = new JsonArray();
        if (slot != null) {
            for (JsonElement dish : data.getAsJsonArray("dishes")) {
                if (slotOffers(slot, dish.getAsJsonObject().get("id").getAsInt())) {
                    dishes.add(dishJson(dish.getAsJsonObject()));
                }
            }
        }
        out.add("dishes", dishes);
        out.addProperty("pickupAllowed", flag(data, "pickupAllowed"));
        out.addProperty("deliveryAllowed", flag(data, "deliveryAllowed"));
        out.add("discount", data.get("discount"));
        return out;
    }

    private JsonObject category(int id) {
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        throw new IllegalStateException("category " + id + " missing in the data file");
    }

    private JsonObject dishJson(JsonObject dish) {
        JsonObject category = category(dish.get("categoryId").getAsInt());
        JsonObject out = new JsonObject();
        out.addProperty("id", dish.get("id").getAsInt());
        out.addProperty("categoryId", category.get("id").getAsInt());
        out.addProperty("name", dish.get("name").getAsString());
        out.addProperty("description", dish.get("description").getAsString());
        out.addProperty("ingredients", dish.get("ingredients").getAsString());
        out.addProperty("dishHasImage", dish.get("hasImage").getAsInt());
        out.addProperty("price", dish.get("price").getAsString());
        out.addProperty("hasExtras", dish.has("variants"));
        out.addProperty("dishRank", dish.get("rank").getAsInt());
        out.addProperty("imageverdish", 1);
        out.addProperty("category", category.get("name").getAsString());
        out.addProperty("categoryDescription", category.get("description").getAsString());
        out.addProperty("categoryHasImage", category.get("hasImage").getAsInt());
        out.addProperty("categoryRank", category.get("rank").getAsInt());
        if (category.has("imagever")) {
            out.addProperty("imagever", category.get("imagever").getAsInt());
        }
        if (category.has("dbimage")) {
            out.addProperty("dbimage", category.get("dbimage").getAsString());
        }
        return out;
    }

    private JsonObject dish(int id) {
        for (JsonElement d : data.getAsJsonArray("dishes")) {
            if (d.getAsJsonObject().get("id").getAsInt() == id) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject extraGroup(int id) {
        for (JsonElement g : data.getAsJsonArray("extraGroups")) {
            if (g.getAsJsonObject().get("id").getAsInt() == id) {
                return g.getAsJsonObject();
            }
        }
        throw new IllegalStateException("extra group " + id + " missing in the data file");
    }

    /** Variants (each naming its groups as strings) and the choices of every group, one entry per choice. */
    private JsonObject extras(JsonObject b) {
        JsonObject out = new JsonObject();
        JsonObject dish = b.has("id") ? dish(b.get("id").getAsInt()) : null;
        JsonArray variants = new JsonArray();
        JsonArray extras = new JsonArray();
        if (dish == null || !dish.has("variants")) {
            out.add("variants", variants);
            out.add("extras", extras);
            return out;
        }
        List<Integer> groups = new ArrayList<>();
        for (JsonElement v : dish.getAsJsonArray("variants")) {
            JsonObject variant = v.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("price", variant.get("price").getAsString());
            o.addProperty("name", variant.get("name").getAsString());
            o.addProperty("preselect", variant.get("preselect").getAsBoolean());
            JsonArray ids = new JsonArray();
            for (JsonElement g : variant.getAsJsonArray("groups")) {
                ids.add(String.valueOf(g.getAsInt()));
                if (!groups.contains(g.getAsInt())) {
                    groups.add(g.getAsInt());
                }
            }
            o.add("extras", ids);
            variants.add(o);
        }
        for (int groupId : groups) {
            JsonObject group = extraGroup(groupId);
            for (JsonElement c : group.getAsJsonArray("choices")) {
                JsonObject choice = c.getAsJsonObject();
                JsonObject e = new JsonObject();
                e.addProperty("id", groupId);
                e.addProperty("text", group.get("text").getAsString());
                e.addProperty("choice", choice.get("choice").getAsString());
                e.addProperty("choiceId", choice.get("id").getAsInt());
                e.addProperty("conditional", group.has("conditional") && group.get("conditional").getAsBoolean() ? "1" : "0");
                e.addProperty("respect", group.has("respect") ? group.get("respect").getAsString() : "");
                e.addProperty("rank", group.get("rank").getAsInt());
                e.addProperty("max_sel", group.get("max").getAsInt());
                e.addProperty("min_sel", group.get("min").getAsInt());
                e.addProperty("set_id", groupId);
                e.addProperty("price", choice.get("price").getAsString());
                e.addProperty("option_id", groupId);
                e.addProperty("hassize", "0");
                extras.add(e);
            }
        }
        out.add("variants", variants);
        out.add("extras", extras);
        return out;
    }

    // ------------------------------------------------------------------ address, discount, login

    /** The delivery zone of a zip code, or null when no zone has it. */
    private JsonObject zone(String zip) {
        if (zip == null) {
            return null;
        }
        for (JsonElement z : data.getAsJsonArray("zones")) {
            for (JsonElement code : z.getAsJsonObject().getAsJsonArray("zips")) {
                if (code.getAsString().equals(zip.trim())) {
                    return z.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The address is "street, zip, city" (URL-encoded after login) or any text holding a five-digit zip. */
    private JsonObject location(JsonObject b) {
        String address = b.has("address") ? b.get("address").getAsString() : "";
        if (address.contains("%") || address.contains("+")) {
            address = decode(address);
        }
        String number = b.has("number") ? b.get("number").getAsString() : "";
        Matcher matcher = ZIP.matcher(address);
        JsonObject zone = matcher.find() ? zone(matcher.group(1)) : null;
        JsonObject out = new JsonObject();
        if (zone == null) {
            out.addProperty("error", true);
            out.addProperty("errorText", "Zu dieser Adresse wird leider nicht geliefert");
            return out;
        }
        String zip = matcher.group(1);
        String before = address.substring(0, matcher.start()).replaceAll("[,\\s]+$", "").trim();
        String after = address.substring(matcher.end()).replaceAll("^[,\\s]+", "").trim();
        out.addProperty("error", false);
        out.addProperty("shipping", zone.get("shipping").getAsString());
        out.addProperty("freepurchase", zone.get("freepurchase").getAsString());
        out.addProperty("minimum", zone.get("minimum").getAsString());
        out.addProperty("street", before);
        out.addProperty("city", after.isEmpty() ? zone.get("city").getAsString() : after);
        out.addProperty("zip", zip);
        out.addProperty("number", number);
        return out;
    }

    private JsonObject discountCodeEntry(String code) {
        if (code == null) {
            return null;
        }
        for (JsonElement c : data.getAsJsonArray("discountCodes")) {
            if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A code is valid when the data file has it, it is not bound to a login the session lacks,
     * and a once-per-device code was not used in an order from this device yet.
     */
    private JsonObject discountCode(Map<String, String> params, String session) {
        JsonObject entry = discountCodeEntry(params.get("c"));
        String device = params.get("ud");
        boolean valid = entry != null;
        if (valid && entry.get("loggedin").getAsBoolean() && !loggedIn.containsKey(session)) {
            valid = false;
        }
        if (valid && entry.has("oncePerDevice") && entry.get("oncePerDevice").getAsBoolean() && usedOnDevice(entry, device)) {
            valid = false;
        }
        JsonObject out = new JsonObject();
        out.addProperty("android", true);
        out.addProperty("text", valid);
        if (valid) {
            for (String key : new String[]{"discounttype", "discountminshop", "discountrate"}) {
                out.addProperty(key, entry.get(key).getAsString());
            }
            for (String key : new String[]{"pickup", "delivery", "freedelivery", "loggedin"}) {
                out.addProperty(key, entry.get(key).getAsBoolean());
            }
            out.add("dishes", entry.get("dishes"));
        }
        return out;
    }

    private boolean usedOnDevice(JsonObject entry, String device) {
        if (device == null || device.isEmpty()) {
            return false;
        }
        for (Order order : orders()) {
            if (order.content.has("ud") && order.content.get("ud").getAsString().equals(device)
                    && order.content.has("i") && order.content.get("i").getAsString().equalsIgnoreCase(entry.get("code").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The response is the password XOR the challenge on their UTF-8 bytes, in Base64 (the app's
     * Helper.StringXORerReal); it is checked against the stored password and the challenge this
     * session got. A challenge is good for one attempt.
     */
    private String login(Map<String, String> params, String session) {
        String challenge = challenges.remove(session);
        String username = params.getOrDefault("username", "");
        String response = params.getOrDefault("response", "");
        JsonObject user = null;
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject candidate = u.getAsJsonObject();
            if (candidate.get("username").getAsString().equalsIgnoreCase(username.trim())
                    || candidate.get("email").getAsString().equalsIgnoreCase(username.trim())) {
                user = candidate;
            }
        }
        if (challenge == null || user == null || !xorBase64(user.get("password").getAsString(), challenge).equals(response)) {
            return "{\"error\":\"Benutzername oder Passwort falsch\"}";
        }
        loggedIn.put(session, user);
        JsonObject out = new JsonObject();
        out.addProperty("error", "none");
        JsonObject u = new JsonObject();
        u.addProperty("id", user.get("id").getAsInt());
        for (String key : new String[]{"firstname", "lastname", "email", "tel", "street", "city", "zip"}) {
            u.addProperty(key, user.get(key).getAsString());
        }
        out.add("user", u);
        return out.toString();
    }

    static String xorBase64(String data, String key) {
        byte[] d = data.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[d.length];
        for (int i = 0; i < d.length; i++) {
            out[i] = (byte) (d[i] ^ k[i % k.length]);
        }
        return Base64.getEncoder().encodeToString(out);
    }

    // ------------------------------------------------------------------ orders

    private String sendOrder(Map<String, String> params) {
        JsonObject order;
        try {
            order = json(params.get("c"));
        } catch (RuntimeException e) {
            return "error: Bestellung unlesbar";
        }
        String problem = checkOrder(order);
        if (problem != null) {
            return "error: " + problem;
        }
        int number = nextOrderNumber.getAndIncrement();
        String payment = order.has("q") ? order.get("q").getAsString() : "";
        String response = paymentAnswer(payment, number, order);
        orders.add(new Order(number, payment, order, response));
        return response;
    }

    /** Why the order can't be taken, or null. */
    private String checkOrder(JsonObject order) {
        if (!data.get("enabled").getAsBoolean() && !(order.has("h") && order.get("h").getAsBoolean())) {
            return "Restaurant geschlossen";
        }
        JsonObject slot = null;
        if (order.has("h") && order.get("h").getAsBoolean()) {
            slot = preorderSlot(order.has("u") ? order.get("u").getAsString() : null);
            if (slot == null) {
                return "Vorbestellzeit nicht verfügbar";
            }
        }
        String way = order.has("w") ? order.get("w").getAsString() : "";
        if (way.equals("delivery")) {
            if (!data.get("deliveryAllowed").getAsBoolean()) {
                return "Lieferung nicht möglich";
            }
            if (zone(order.has("v") ? order.get("v").getAsString() : null) == null) {
                return "Zu dieser Adresse wird nicht geliefert";
            }
        } else if (way.equals("pickup")) {
            if (!data.get("pickupAllowed").getAsBoolean()) {
                return "Abholung nicht möglich";
            }
        } else {
            return "Lieferart fehlt";
        }
        if (order.has("q")) {
            String key = paymentSwitch(order.get("q").getAsString());
            if (key == null || !data.getAsJsonObject("payments").get(key).getAsBoolean()) {
                return "Zahlungsart nicht verfügbar";
            }
        }
        if (order.has("i") && discountCodeEntry(order.get("i").getAsString()) == null) {
            return "Gutscheincode ungültig";
        }
        if (!order.has("d") || !order.get("d").isJsonArray() || order.getAsJsonArray("d").size() == 0) {
            return "Warenkorb leer";
        }
        for (JsonElement l : order.getAsJsonArray("d")) {
            String problem = checkLine(l.getAsJsonObject(), slot);
            if (problem != null) {
                return problem;
            }
        }
        return null;
    }

    private static String paymentSwitch(String q) {
        switch (q) {
            case "cash": return "cash";
            case "paypal": return "pp";
            case "wccc": return "cc";
            case "wcso": return "so";
            case "scc": return "scc";
            case "sso": return "sso";
            case "acceptec": return "acceptec";
            default: return null;
        }
    }

    /** A line names a dish on the menu (offered at the preorder time), a variant it has, and choices of that variant's groups within their limits. */
    private String checkLine(JsonObject line, JsonObject slot) {
        int dishId = line.has("i") ? line.get("i").getAsInt() : -1;
        JsonObject dish = dish(dishId);
        if (dish == null || (slot != null && !slotOffers(slot, dishId))) {
            return "Gericht " + dishId + " ist nicht auf der Karte";
        }
        if (!line.has("c") || line.get("c").getAsInt() < 1) {
            return "Anzahl ungültig für Gericht " + dishId;
        }
        List<Integer> chosen = new ArrayList<>();
        if (line.has("e")) {
            for (JsonElement e : line.getAsJsonArray("e")) {
                chosen.add(e.getAsInt());
            }
        }
        if (!dish.has("variants")) {
            return chosen.isEmpty() ? null : "Gericht " + dishId + " hat keine Extras";
        }
        JsonArray variants = dish.getAsJsonArray("variants");
        int variant = line.has("f") ? line.get("f").getAsInt() : 0;
        if (variant < 0 || variant >= variants.size()) {
            return "Größe ungültig für Gericht " + dishId;
        }
        int matched = 0;
        for (JsonElement g : variants.get(variant).getAsJsonObject().getAsJsonArray("groups")) {
            JsonObject group = extraGroup(g.getAsInt());
            int count = 0;
            for (JsonElement c : group.getAsJsonArray("choices")) {
                if (chosen.contains(c.getAsJsonObject().get("id").getAsInt())) {
                    count++;
                }
            }
            matched += count;
            boolean shown = !(group.has("conditional") && group.get("conditional").getAsBoolean())
                    || chosen.contains(Integer.parseInt(group.get("respect").getAsString()));
            if (!shown && count > 0) {
                return "Extra nicht wählbar: " + group.get("text").getAsString();
            }
            if (shown && (count < group.get("min").getAsInt() || count > group.get("max").getAsInt())) {
                return "Auswahl ungültig: " + group.get("text").getAsString();
            }
        }
        if (matched != chosen.size()) {
            return "Extra nicht auf der Karte bei Gericht " + dishId;
        }
        return null;
    }

    /** What MainActivity.onOrderSend expects for each payment method. */
    private String paymentAnswer(String payment, int number, JsonObject order) {
        switch (payment) {
            case "paypal":
                return "<form name=\"paypal\" action=\"" + baseUrl + "/paypal.php\" method=\"post\">"
                        + "<input type=\"hidden\" name=\"item_number\" value=\"" + number + "\">"
                        + "<input type=\"hidden\" name=\"amount\" value=\"" + amount(order) + "\">"
                        + "<input type=\"hidden\" name=\"currency_code\" value=\"EUR\"></form>";
            case "wccc":
                return cardPaymentData(number, order).toString();
            case "wcso":
                JsonObject request = cardPaymentData(number, order);
                request.addProperty("payment_method", "sofortbanking");
                return "<script type=\"text/javascript\">var paymentRequest = " + request + ";</script>";
            case "scc":
            case "sso":
                return baseUrl + "/pay.php?method=" + payment + "&item_number=" + number;
            default:
                return String.valueOf(number);
        }
    }

    /** The order's sum ("12,50€") as a decimal with a point ("12.50"). */
    private static String amount(JsonObject order) {
        String sum = order.has("s") ? order.get("s").getAsString() : "0";
        String number = sum.replaceAll("[^0-9,.\\-]", "").replace(',', '.');
        try {
            return new BigDecimal(number).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    /** The data MainActivity.receiveCCWCTransactionInfo reads, signed for the payment gateway. */
    private JsonObject cardPaymentData(int number, JsonObject order) {
        JsonObject card = data.getAsJsonObject("cardPayment");
        String merchantAccountId = card.get("merchantAccountId").getAsString();
        String currency = card.get("currency").getAsString();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timestamp = format.format(new java.util.Date());
        String requestId = UUID.randomUUID().toString();
        String amount = amount(order);
        JsonObject out = new JsonObject();
        out.addProperty("order_id", String.valueOf(number));
        out.addProperty("merchant_account_id", merchantAccountId);
        out.addProperty("request_signature", requestSignature(timestamp, requestId, merchantAccountId, "purchase", amount, currency, card.get("secret").getAsString()));
        out.addProperty("request_time_stamp", timestamp);
        out.addProperty("request_id", requestId);
        out.addProperty("requested_amount", amount);
        out.addProperty("requested_amount_currency", currency);
        out.addProperty("cancel_redirect_url", baseUrl + "/failccand.php?id=" + number);
        out.addProperty("notification_url_1", baseUrl + "/newsendand.php?item_number=" + number);
        out.addProperty("notification_url_2", baseUrl + "/failccand.php?id=" + number);
        return out;
    }

    /**
     * The request signature the gateway checks (header request-signature): SHA-256, in lower-case
     * hex, of time stamp, request id, merchant account id, transaction type, amount, currency and
     * the merchant's secret, joined without separators.
     */
    public static String requestSignature(String timestamp, String requestId, String merchantAccountId, String transactionType, String amount, String currency, String secret) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((timestamp + requestId + merchantAccountId + transactionType + amount + currency + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ images and pages

    /** A plain solid picture; the colour tells category, dish, logo and background apart. */
    private byte[] image(String path) throws IOException {
        int rgb;
        int width;
        int height;
        if (path.contains("/categories/")) {
            rgb = 0x8D6E63;
            width = 320;
            height = 120;
        } else if (path.contains("/dishes/")) {
            rgb = 0xFFB74D;
            width = 120;
            height = 120;
        } else if (path.contains("/business/")) {
            rgb = Integer.parseInt(data.getAsJsonObject("makeup").get("mainColor").getAsString().substring(1), 16);
            width = 200;
            height = 200;
        } else {
            rgb = 0xEEEEEE;
            width = 320;
            height = 480;
        }
        synchronized (images) {
            byte[] cached = images.get(rgb ^ (width << 24));
            if (cached != null) {
                return cached;
            }
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = picture.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            images.put(rgb ^ (width << 24), out.toByteArray());
            return out.toByteArray();
        }
    }

    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("offers", "Angebote");
        PAGES.put("agb", "Allgemeine Geschäftsbedingungen");
        PAGES.put("impressum", "Impressum");
        PAGES.put("datenschutz", "Datenschutzerklärung");
        PAGES.put("additionals", "Zusatzstoffe");
        PAGES.put("success", "Vielen Dank für Ihre Bestellung");
        PAGES.put("gutscheine", "Gutscheine");
        PAGES.put("paypal", "PayPal-Zahlung");
        PAGES.put("pay", "Zahlung");
        PAGES.put("newsendand", "Zahlung erhalten");
        PAGES.put("failccand", "Zahlung fehlgeschlagen");
    }

    /** A tiny HTML page naming what it is and the id it was asked for. */
    private void page(HttpExchange exchange, String name, Map<String, String> params) throws IOException {
        String title = PAGES.get(name);
        if (title == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Nicht gefunden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = params.containsKey("item_number") ? params.get("item_number") : params.getOrDefault("id", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p>" + escape(data.get("name").getAsString()) + "</p>"
                + "<p id=\"id\">" + escape(id) + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String flag(JsonObject object, String key) {
        return object.get(key).getAsBoolean() ? "1" : "0";
    }
}
