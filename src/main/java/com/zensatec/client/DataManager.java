/*
 * Acts as the client's hub for network calls and shared state. It posts form requests through a
 * shared Volley queue to the order host, parses the JSON replies into the BusinessData and
 * CartData it holds, and reports results to MainActivity and its fragments. Start-up runs the
 * make-up request (times, colours) and the main bulk request (menu, payments, preorder slots,
 * discounts) side by side, and the bulk then starts image downloads. Only when the make-up,
 * business and image flags are all set does checkForReady tell the activity that data is ready.
 * Each request kind keeps an error counter and its last arguments, so networkError can retry it
 * once and tryReconnect can replay failures later.
 */
package com.zensatec.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import layout.CardFragment;
import layout.CartFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handlers read businessData and cartData from the fields when they run, not when the
 * request was queued. Objects swapped in through the setters therefore also receive the results of
 * requests that are still in flight.
 */
public class DataManager {

    /**
     * Used for the application context, the fragments and every callback; most handlers
     * dereference it without a null check.
     */
    MainActivity mainActivity;
    private String businessId;
    private BusinessData businessData;
    private CartData cartData;
    /**
     * Set by receiveMainBulk when the shop has dishes, and otherwise by receivePreorderDishes. It
     * is one of the three flags that isReady combines.
     */
    private boolean businesReady;
    /**
     * Set only by receiveMakeUp, after times and colours were applied without a parse error.
     */
    private boolean makeUpReady;
    /**
     * Set by receiveImageBulk once checkAllImagesReady finds every category, dish, logo and
     * background image ready.
     */
    private boolean imagesReady;
    private boolean ready;
    private boolean locationReady;
    private boolean preorderReady;

    /**
     * These are per-request failure counters. networkError increments the matching one and retries
     * while it is at most RECONNECT_TRIES, networkSuccess resets it to zero, and tryReconnect
     * replays any request whose counter is above zero.
     */
    private int makeUpErrors = 0;
    private int bulkErrors = 0;
    private int extrasErrors = 0;
    private int locationErrors = 0;
    private int preorderErrors = 0;
    private int discountErrors = 0;
    private int challengeErrors = 0;
    private int loginErrors = 0;
    private int logoutErrors = 0;

    /**
     * These hold the arguments of the latest call of each retried request, so the no-argument
     * overloads and tryReconnect can resend it unchanged.
     */
    private String rememberUdid;
    private String rememberLocationPlace;
    private String rememberLocationNumber;
    private String rememberPreorderTime;
    private PreorderLayout rememberPreorderLayout;
    private boolean rememberPreorderAnimated;
    private boolean rememberReload;
    private boolean rememberPreorderMain;
    /**
     * With the value 1, a request is resent once after its first consecutive failure. The second
     * consecutive failure makes the count 2, which exceeds 1, so the internet error notice is
     * shown instead.
     */
    private int RECONNECT_TRIES = 1;

    /**
     * Holds the payment code from the last order body that was built; it is passed to the activity
     * together with the order reply.
     */
    private int rememberPayment = 0;

    /**
     * Installed as the process-wide default cookie handler and given to the activity with each
     * order reply, so cookies set by login and ordering share one persistent store.
     */
    private final CookieManager cookieManager;

    // The shop's hosts; tests point them at the stand-in in stubs/.
    static String orderUrl() { return System.getProperty("shop.order.url", "https://order.shop.example"); }
    /**
     * Like orderUrl, this reads the system property on every call, so setting the property after
     * construction still redirects later image loads.
     */
    static String imagesUrl() { return System.getProperty("shop.images.url", "https://images.shop.example"); }

    /**
     * Restores the saved user from ud.ser into the new cart; the value is null when the file is
     * missing or unreadable. If the user has a non-empty combined address and a non-null number, a
     * location request is queued at once so fee and minimum are known early.
     */
    public DataManager(MainActivity activity, final String bizId) {

        mainActivity = activity;
        businessId = bizId;
        businessData = new BusinessData();
        cartData = new CartData();

        // getData returns null on any failure, and the cast passes null through, so
        // retrieveUserData may receive null.
        CartData.UserData userData = (CartData.UserData) getData("ud.ser");
        cartData.retrieveUserData(userData);
        // Both checks guard against a user saved before an address existed; an empty combined
        // address never triggers a lookup.
        if(userData != null && userData.addressCombined != null && !userData.addressCombined.equals("") && userData.number != null) {
            requestLocation(userData.addressCombined,userData.number);
        }

        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that set them.
        // Making this the default lets URL connections that consult CookieHandler share the store.
        cookieManager = new CookieManager(new PersistentCookieStore(activity.getApplicationContext()), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Replaces the model that all later handlers write into, including handlers of requests
     * already queued.
     */
    public void setBusinessData(BusinessData businessData) {
        this.businessData = businessData;
    }
    public void setCartData(CartData cartData) {
        this.cartData = cartData;
    }
    /**
     * Returns the live cart that every handler updates in place; the value is not a copy.
     */
    public CartData getCartData() {
        return cartData;
    }

    /**
     * Persists only when the cart has user data, so a cart without a user never overwrites an
     * earlier save with null.
     */
    public void saveUser() {
        if(cartData.getUserData() != null) {
            saveData("ud.ser",cartData.getUserData());
        }
    }

    /**
     * Writes the object with Java serialization to an app-private file and replaces earlier
     * contents. I/O failures, including a non-serializable object, are dropped without a log.
     */
    private void saveData(String file,Object o) {
        try (FileOutputStream fos = mainActivity.openFileOutput(file, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(o);
        } catch (IOException ignored) {}
    }

    /**
     * This is the counterpart of saveData. It returns null when the file does not exist, cannot be
     * read or holds a class the app no longer has, so callers must null-check after casting.
     */
    public Object getData(String file) {
        Object temp = null;
        try (FileInputStream fis = mainActivity.openFileInput(file);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            temp = is.readObject();
        } catch (ClassNotFoundException | IOException ignored) {}
        return temp;
    }

    /**
     * Starts the initial load: the make-up and bulk requests run concurrently. When the cart
     * already has a preorder selected, the bulk reply also fetches dishes for that preorder time.
     */
    public void startFullRequest() {
        requestMakeup();
        if(cartData != null && cartData.isPreorderSelected()) {
            requestMainBulk(false,true);
        } else {
            requestMainBulk(false,false);
        }
    }

    /**
     * A reload goes through requestReloadBulk, which only waits and then signals the activity; it
     * makes no network call.
     */
    public void startReloadRequest() {
        requestReloadBulk();
    }

    /**
     * Serves as the retry entry for networkError and tryReconnect. It does nothing until some dish
     * has had its extras requested once.
     */
    private void requestExtras() {
        if(lastDish != null) {
            requestExtras(lastDish);
        }
    }



    /**
     * Holds the last dish whose extras were requested. A retry always refetches for this dish, so
     * a newer request replaces the target of any pending retry.
     */
    CartDish lastDish;
    /**
     * Posts f=getAppExtras with the dish id wrapped as JSON in b. The reply is parsed into that
     * dish's variants and extras, which then go to the card fragment.
     */
    public void requestExtras(final CartDish dish) {
        lastDish = dish;
        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/be.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("getAppExtras");
                        try {
                            JSONObject obj = new JSONObject(response);
                            receiveExtras(obj, dish);
                        } catch (JSONException e) {
                            jsonError("getAppExtras",e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("getAppExtras",error);
                    }
                }
        ) {
            // Volley calls getParams when it builds the request body. Returning null sends the
            // POST with no form parameters.
            @Override
            protected Map<String, String> getParams() {
                JSONObject sub = new JSONObject();
                try {
                    sub.put("id", dish.getDish().getId());
                } catch (JSONException e) {
                    jsonError("getAppExtras",e);
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("f", "getAppExtras");
                params.put("b", sub.toString());
                return params;
            }

        });
    }

    /**
     * Builds the dish's variants and extras from the reply. A missing or malformed variants
     * section leaves variants null. A variant whose extras array is missing gets a null list but
     * is still added. Extras go into businessData one at a time, so entries parsed before a
     * failure remain. The dish then gets the variants plus whatever getAllExtras returns.
     */
    private void receiveExtras(JSONObject result, CartDish dish) {
        //VARIANTS
        ArrayList<Variant> variants = null;
        try {
            variants = new ArrayList<>();
            JSONArray jarray = result.getJSONArray("variants");
            for(int i=0;i<jarray.length();i++) {
                ArrayList<Integer> extraArray = null;
                try {
                    extraArray = new ArrayList<>();
                    JSONArray ja = jarray.getJSONObject(i).getJSONArray("extras");
                    for(int j=0;j<ja.length();j++) {
                        // Extra ids arrive as JSON strings and are parsed to ints; for example,
                        // ["12","40"] becomes [12, 40].
                        extraArray.add(Integer.parseInt((String) ja.get(j)));
                    }
                } catch(JSONException ignored) {
                    extraArray = null;
                }

                variants.add(
                        new Variant(
                                Helper.parsePrice(jarray.getJSONObject(i).getString("price")),
                                jarray.getJSONObject(i).getString("name"),
                                jarray.getJSONObject(i).getBoolean("preselect"),
                                extraArray
                        )
                );

            }
        } catch (JSONException e) {
            jsonError("getAppExtras",e);
            variants = null;
        }

        try {
            JSONArray jarray = result.getJSONArray("extras");
            for(int i=0;i<jarray.length();i++) {
                Extra extra = new Extra(
                        jarray.getJSONObject(i).getInt("id"),
                        jarray.getJSONObject(i).getString("text"),
                        jarray.getJSONObject(i).getString("choice"),
                        jarray.getJSONObject(i).getInt("choiceId"),
                        Helper.getBoolean(jarray.getJSONObject(i).getString("conditional")),
                        jarray.getJSONObject(i).getString("respect"),
                        jarray.getJSONObject(i).getInt("rank"),
                        jarray.getJSONObject(i).getInt("max_sel"),
                        jarray.getJSONObject(i).getInt("min_sel"),
                        jarray.getJSONObject(i).getInt("set_id"),
                        jarray.getJSONObject(i).getString("price"),
                        jarray.getJSONObject(i).getInt("option_id"),
                        Helper.getBoolean(jarray.getJSONObject(i).getString("hassize"))
                );
                businessData.addExtras(extra);
            }
        } catch (JSONException e) {
            jsonError("getAppExtras",e);
            variants = null;
        }
        // Runs even after parse errors, so the dish always receives a result, possibly with null
        // variants.
        dish.getDish().receiveExtras(variants,businessData.getAllExtras());

        // The card fragment may be absent when the reply arrives; the parsed data then stays only
        // on the dish.
        CardFragment card = mainActivity.getCardFragment();
        if(card != null) {
            card.receiveDishInfo(dish);
        }
    }

    /**
     * Holds the raw challenge reply. The literal text null marks it as unset, and requestLogin
     * checks for that marker, so no login is sent before a challenge has arrived.
     */
    private String challengeResult = "null";

    /**
     * Second step of login: posts the remembered username and a response from
     * Helper.StringXORerReal.encode, applied to the remembered password and the challenge. Both
     * values are read from fields when Volley builds the body, not when this method runs.
     */
    public void requestLogin() {

        if(challengeResult.equals("null"))
            return;

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("login");
                        receiveLogin(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("login",error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String response = Helper.StringXORerReal.encode(rememberPassword,challengeResult);

                params.put("username",rememberUsername);
                params.put("response", response);
                params.put("type", "normal");

                return params;
            }

        });

    }

    /**
     * Parses the login reply. error starts as true, so a parse failure before the error field
     * leaves success false; fields read before a failure keep their values. When error is none,
     * null-text values are blanked, an address is joined, the user is saved, the cart fragment
     * refreshes and a location lookup starts. The activity learns the outcome in every case.
     */
    private void receiveLogin(String response) {

        String firstname = "";
        String lastname = "";
        String street = "";
        String city = "";
        String zip = "";
        String email = "";
        String phone = "";
        String error = "true";
        int id;

        try {
            JSONObject obj = new JSONObject(response);
            error = obj.getString("error");
            JSONObject user = obj.getJSONObject("user");
            id = user.getInt("id");
            firstname = user.getString("firstname");
            lastname = user.getString("lastname");
            email = user.getString("email");
            phone = user.getString("tel");

            street = user.getString("street");
            city = user.getString("city");
            zip = user.getString("zip");

        } catch (JSONException e) {
            jsonError("login",e);
        }

        boolean success = false;
        if(error.equals("none")) {
            success = true;

            String address = "";

            // org.json returns a JSON null as the text null, so both empty and null text are
            // skipped. For example, street Main 1, zip 12345 and city Town give Main 1, 12345,
            // Town.
            if(street != null && !street.equals("") && !street.equals("null"))
                address+= street;
            if(zip != null && !zip.equals("") && !zip.equals("null"))
                address+= ", "+zip;
            if(city != null && !city.equals("") && !city.equals("null"))
                address+= ", "+city;


            firstname = (firstname == null || firstname.equals("null"))? "": firstname;
            lastname = (lastname == null || lastname.equals("null"))? "": lastname;
            email = (email == null || email.equals("null"))? "": email;
            phone = (phone == null || phone.equals("null"))? "": phone;

            // Overwrites the cart's user with the server's values; saveUser then persists them to
            // ud.ser for the next start.
            cartData.setUserData(firstname,lastname,email,phone,address);
            saveUser();

            if(mainActivity != null && mainActivity.getCartFragment() != null) {
                mainActivity.getCartFragment().update(businessData,cartData,false);
            }
            // If encoding fails, add stays empty and the lookup is sent with an empty address.
            String add = "";
            try {
                add = URLEncoder.encode(address,"utf-8");
            } catch (Exception ignored) {

            }
            // The number is passed as empty, so only the encoded combined address identifies the
            // location.
            requestLocation(add,"");
        }

        if(mainActivity != null) {
            // Runs for both success and failure, so the activity can leave its waiting state
            // either way.
            mainActivity.receiveLogin(success);
        }

    }

    private String rememberUsername = "";
    private String rememberPassword = "";

    /**
     * First step of login: the credentials are stored for requestLogin and for retries. An empty
     * POST then asks for a challenge, and its reply triggers requestLogin.
     */
    public void requestLoginChallenge(final String username, final String password) {

        rememberUsername = username;
        rememberPassword = password;

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("challenge");
                        receiveLoginChallenge(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("challenge",error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }

        });

    }

    private void receiveLoginChallenge(String response) {

         // The reply is stored as it stands, even if it is an error text, and login proceeds with
         // it.
         challengeResult = response;

         requestLogin();

    }

    /**
     * Posts an empty form to the logout endpoint; receiveLogout ignores the reply body.
     */
    public void requestLogout() {

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/logout.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("logout");
                        receiveLogout();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("logout",error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }

        });

    }

    private void receiveLogout() {

    }
    /**
     * Blocks a second order while one is in flight and for two seconds after it finishes.
     */
    private boolean isSendingOrder = false;

    /**
     * After 2000 ms this re-enables the order bar and clears the guard. new Handler() binds to the
     * calling thread's looper, so this must be called on a thread that has one.
     */
    private void allowSend() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if(mainActivity != null)
                    mainActivity.enableOrderBar();
                isSendingOrder = false;
            }
        }, 2000);
    }

    /**
     * Sends the whole cart as an order. The guard is set before queuing and cleared through
     * allowSend on both success and error, so repeated taps inside that window are ignored.
     */
    public void requestOrderSend() {

        if(isSendingOrder)
            return;
        isSendingOrder = true;

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/be.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("sendOrder");
                        receiveOrderSend(response);
                        allowSend();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        allowSend();
                        networkError("sendOrder",error);
                    }
                }
        ) {
            // Builds the order JSON when Volley builds the body, so the cart is read at that
            // moment rather than at the tap. Any JSONException discards the body and the request
            // goes out without parameters.
            @Override
            protected Map<String, String> getParams() {
                JSONObject sub = new JSONObject();
                try {

                    // k carries first and last name joined by one space; a missing part appears as
                    // the text null.
                    sub.put("k", cartData.getFirstName()+" "+cartData.getLastName());
                    sub.put("z", cartData.getEmail());
                    sub.put("r", cartData.getPhone());

                    // The device id is added only when Helper.isNothing reports it as present.
                    if(!Helper.isNothing(cartData.getUdid())) {
                        sub.put("ud", cartData.getUdid());
                    }

                    // Delivery sends the shipping fee through printPriceBare and the comment under
                    // b. Pickup sends printPrice(0) and puts the comment under m instead.
                    if(cartData.isDelivery()) {
                        sub.put("w", "delivery");
                        sub.put("p", Helper.printPriceBare(cartData.getShipping()));
                        sub.put("b", cartData.getComment());
                    } else {
                        sub.put("w", "pickup");
                        sub.put("p", Helper.printPrice(0));
                        sub.put("m", cartData.getComment());
                    }

                    sub.put("l", cartData.getStreet());
                    sub.put("y", cartData.getNumber());
                    sub.put("x", cartData.getCity());
                    sub.put("v", cartData.getZip());

                    // A preorder is marked only when it is selected and has a value. The same
                    // value goes under both u and j, and h records whether a preorder applies.
                    if(cartData.isPreorderSelected() && cartData.getPreorderValue() != null) {
                        sub.put("u", cartData.getPreorderValue());

                        sub.put("h", true);

                        sub.put("j", cartData.getPreorderValue());
                    } else {
                        sub.put("h", false);
                    }

                    // The discount code is attached only when the cart reports the discount as
                    // valid.
                    if(cartData.isDiscountValid()) {
                        sub.put("i", cartData.getDiscountCode());
                    }

                    sub.put("gg", true);

                    // If the version code lookup fails, the os field carries only the prefix and a
                    // space.
                    String version = "";
                    try {
                        version += ""+mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    try {
                        sub.put("os", "and "+version);
                    } catch (JSONException ignored) {

                    }

                    // Each payment code maps to a fixed string. A code outside 0 to 3, 7, 8 and 9
                    // adds no q key at all.
                    if(cartData.getPayment() == 0) {
                        sub.put("q", "cash");
                    } else if(cartData.getPayment() == 1) {
                        sub.put("q", "paypal");
                    } else if(cartData.getPayment() == 2) {
                        sub.put("q", "wccc");
                    } else if(cartData.getPayment() == 3) {
                        sub.put("q", "wcso");
                    } else if(cartData.getPayment() == 9) {
                        sub.put("q", "acceptec");
                    } else if(cartData.getPayment() == 7) {
                        sub.put("q", "scc");
                    } else if(cartData.getPayment() == 8) {
                        sub.put("q", "sso");
                    }

                    // Recorded here, at body build time, so the activity receives the payment used
                    // in this body together with the reply.
                    rememberPayment = cartData.getPayment();

                    sub.put("s", Helper.printPrice(cartData.getSum()));

                    JSONArray array = new JSONArray();
                    // Each dish entry carries id, comment, count, variant number and the choice
                    // ids of its extras, in cart order.
                    for(final CartDish dish: cartData.getDishes()) {
                        JSONObject sub2 = new JSONObject();
                        sub2.put("i",dish.getDish().getId());
                        sub2.put("u",dish.getComment());
                        sub2.put("c",dish.getCount());
                        sub2.put("f",dish.getVariantNum());
                        JSONArray array2 = new JSONArray();
                        for(final Extra extra: dish.getExtras()) {
                            array2.put(extra.getChoiceId());
                        }
                        sub2.put("e",array2);
                        array.put(sub2);
                    }
                    sub.put("d", array);
                } catch (JSONException e) {
                    jsonError("sendOrder",e);
                    return null;
                }

                // The business id travels in b as plain text, while the order JSON goes in c.
                Map<String, String> params = new HashMap<>();
                params.put("f", "sendOrder");
                params.put("b", businessId);
                params.put("c", sub.toString());
                return params;
            }

        });
    }

    /**
     * Passes the raw reply, the cookie store and the payment code to the activity, which handles
     * the outcome.
     */
    private void receiveOrderSend(String response) {
        mainActivity.onOrderSend(response,cookieManager.getCookieStore(),rememberPayment);
    }

    /**
     * Retry form: resends only when a non-empty place and a non-null number were remembered.
     */
    public void requestLocation() {

        if(rememberLocationPlace != null && !rememberLocationPlace.equals("")) {
            if (rememberLocationNumber != null) {
                requestLocation(rememberLocationPlace, rememberLocationNumber);
            }
        }

    }

    /**
     * Posts f=getAppLocation with the business id, an empty preorder time, the address and the
     * number. The arguments are stored first so that retries reuse them.
     */
    public void requestLocation(final String placeAddress, final String number) {

        rememberLocationPlace = placeAddress;
        rememberLocationNumber = number;

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/be.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("getAppLocation");
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The catch below covers any exception from receiveLocation, not only
                            // JSON parsing, and logs it.
                            receiveLocation(obj);
                        } catch(Exception e) {
                            jsonError("getAppLocation",e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("getAppLocation",error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject sub = new JSONObject();
                try {
                    sub.put("id", businessId);
                    sub.put("preorderTime","");
                    sub.put("address",placeAddress);
                    sub.put("number",number);
                } catch (JSONException e) {
                    jsonError("getAppLocation",e);
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("f", "getAppLocation");
                params.put("b", sub.toString());
                return params;
            }

        });

    }

    /**
     * A true error flag shows a fixed notice text in the cart fragment and leaves the cart
     * unchanged; a missing flag counts as no error. All seven fields are read before any cart
     * setter runs, so one missing field aborts the whole update.
     */
    public void receiveLocation(JSONObject obj) {

        if(obj == null) return;

        String freepurchase = "";
        String shipping = "";
        String minimum = "";
        String street = "";
        String city = "";
        String zip = "";
        String number = "";

        boolean error = false;
        String errorText = "";

        try {
            error = obj.getBoolean("error");
        } catch (JSONException ignored) {

        }

        try {
            errorText = obj.getString("errorText");
        } catch (JSONException ignored) {

        }
        if(error) {
            CartFragment cartFragment = mainActivity.getCartFragment();
            if(cartFragment != null) {
                cartFragment.receiveLocationInfo("Zu dieser Adresse wird leider nicht geliefert");
            }
            return;
        }

        try {
            shipping = obj.getString("shipping");

            freepurchase = obj.getString("freepurchase");

            int freepurchaseInt = Helper.parsePrice(freepurchase);

            // A free-purchase value that parses to 0 is stored as 10000.
            if(freepurchaseInt == 0) freepurchaseInt = 10000;

            minimum = obj.getString("minimum");

            street = obj.getString("street");
            city = obj.getString("city");
            zip = obj.getString("zip");
            number = obj.getString("number");

            int shippingInt = Helper.parsePrice(shipping);
            int minimumInt = Helper.parsePrice(minimum);

            cartData.setFreePurchase(freepurchaseInt);
            cartData.setMinimumPrice(minimumInt);

            cartData.setShipping(shippingInt);
            cartData.setStreet(street);
            cartData.setCity(city);
            cartData.setZip(zip);
            cartData.setNumber(number);
            // Marks the address as resolved. Passing null to the fragment signals that there is no
            // error text.
            cartData.setAddressSet(true);
            locationReady = true;

            CartFragment cartFragment = mainActivity.getCartFragment();
            if(cartFragment != null) {
                cartFragment.receiveLocationInfo(null);
            }

        } catch (JSONException e) {
            jsonError("getAppLocation",e);
        }

    }

    /**
     * These hold the arguments of the last discount check, which the no-argument retry reuses.
     */
    private String rememberCode;
    private boolean rememberPreorder = false;
    private String rememberPreorderString = "";


    private void requestDiscountCheck() {
        requestDiscountCheck(rememberCode,rememberUdid,rememberPreorder,rememberPreorderString);
    }

    /**
     * Posts f=findDiscountCodeUD with the business id, device id and code as separate form fields,
     * and the preorder flag and time as JSON in p. A null time is sent as empty, and p falls back
     * to {} if building that JSON fails.
     */
    public void requestDiscountCheck(final String code, final String udid, final boolean preorder, final String preorderString) {

        rememberCode = code;
        rememberUdid = udid;
        rememberPreorder = preorder;
        rememberPreorderString = preorderString;

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/be.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("findDiscountCodeUD");
                        try {
                            JSONObject obj = new JSONObject(response);
                            receiveDiscount(obj);
                        } catch(Exception e) {
                            jsonError("findDiscountCodeUD",e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("findDiscountCodeUD",error);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f", "findDiscountCodeUD");
                params.put("b",businessId);
                params.put("ud",udid);
                params.put("c",code);

                JSONObject obj = new JSONObject();
                String sub = "{}";
                try {
                    obj.put("preorder",preorder);
                    if(preorderString == null)
                        obj.put("preorderTime","");
                    else
                        obj.put("preorderTime",preorderString);
                    sub = obj.toString();
                } catch (JSONException ignored) {}

                params.put("p", sub);

                return params;
            }

        });
    }

    /**
     * Handles a discount check reply. A missing or non-boolean android key takes the older path.
     * android false or a null object returns without telling the activity. Both paths need the
     * boolean text, which is passed as correctCode. The other fields default to zero or false.
     */
    public void receiveDiscount(JSONObject obj) {

        boolean newsystem;
        try {
            if(obj != null && obj.getBoolean("android")) {
                newsystem = true;
            } else {
                return;
            }
        } catch (JSONException ignored) {
            newsystem = false;
        }

        if(newsystem) {
            boolean correctCode = false;
            int type = 0;
            int min = 0;
            int pickup = 0;
            int delivery = 0;
            int freeDelivery = 0;
            int loggedin = 0;
            float discount = 0;
            JSONArray dishesJ = null;
            ArrayList<String> dishes = new ArrayList<>();
            boolean hasDishes = false;

            try {
                correctCode = obj.getBoolean("text");
            } catch (JSONException e) {
                jsonError("getAppMakeUp",e);
                return;
            }

            // Fields are read in order and the first failure stops the rest. For example, a
            // missing pickup key leaves pickup, delivery, freeDelivery, loggedin and the dish list
            // at their defaults, while type, min and rate keep their parsed values.
            try {
                type = Integer.parseInt(obj.getString("discounttype"));
                min = Helper.parsePrice(obj.getString("discountminshop"));
                discount = Float.parseFloat(obj.getString("discountrate"));
                pickup = (obj.getBoolean("pickup"))?1:0;
                delivery = (obj.getBoolean("delivery"))?1:0;
                freeDelivery = (obj.getBoolean("freedelivery"))?1:0;
                loggedin = (obj.getBoolean("loggedin"))?1:0;

                try {
                    dishesJ = obj.getJSONArray("dishes");
                } catch (JSONException ignored) {}

                if(dishesJ != null) {
                    for(int i=0;i<dishesJ.length();i++) {
                        dishes.add(dishesJ.getString(i));
                    }
                }
                // This is true only when at least one dish id was read.
                hasDishes = (dishes.size() > 0);
            } catch (JSONException ignored) {}

            // rememberCode is the code from the latest check call, so overlapping checks all
            // report that code.
            mainActivity.receiveDiscountNew(correctCode,type, min, discount,rememberCode,
                    pickup == 1,
                    delivery == 1,
                    freeDelivery == 1,
                    loggedin == 1,
                    hasDishes,
                    dishes
            );

        } else {
            // The older reply carries only type, minimum and rate, each defaulting to zero.
            boolean correctCode = false;
            int type = 0;
            int min = 0;
            float discount = 0;
            try {
                correctCode = obj.getBoolean("text");
            } catch (JSONException e) {
                jsonError("getAppMakeUp",e);
                return;
            }
            try {
                type = Integer.parseInt(obj.getString("discounttype"));
                min = Helper.parsePrice(obj.getString("discountminshop"));
                discount = Float.parseFloat(obj.getString("discountrate"));

            } catch (JSONException ignored) {
            }
            mainActivity.receiveDiscount(correctCode,type,min,discount,rememberCode);
        }


    }

    /**
     * Posts f=getAppMakeUp with only the business id; networkError retries it.
     */
    private void requestMakeup() {

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/be.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("getAppMakeUp");
                        try {
                           JSONObject obj = new JSONObject(response);
                            receiveMakeUp(obj);
                        } catch (JSONException e) {
                            jsonError("getAppMakeUp",e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("getAppMakeUp",error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject sub = new JSONObject();
                try {
                    sub.put("id", businessId);
                } catch (JSONException e) {
                    jsonError("getAppMakeUp",e);
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("f", "getAppMakeUp");
                params.put("b", sub.toString());
                return params;
            }

        });
    }

    /**
     * Applies opening and delivery times and the two colours. All four are required, and a missing
     * one leaves makeUpReady false. customConf is optional, and its fillMinimum flag reaches the
     * cart only when present. On success the activity receives the business data and the ready
     * check runs.
     */
    public void receiveMakeUp(JSONObject obj) {
        if (obj != null) {
            try {
                String opening = obj.getString("opening");
                String delivery = obj.getString("delivery");
                String mainColor = obj.getString("mainColor");
                String textColor = obj.getString("textColor");
                businessData.setOpenTimes(opening);
                businessData.setDeliverTimes(delivery);
                businessData.setMainColor(mainColor);
                businessData.setTextColor(textColor);

                try {
                    JSONObject obj2 = obj.getJSONObject("customConf");
                    if(obj2 != null) {
                        businessData.setCustomConfig(obj2);
                        try {
                            boolean fillMinimum = obj2.getBoolean("fillMinimum");
                            if(cartData != null) {
                                cartData.setFillMinimum(fillMinimum);
                            }
                        } catch (JSONException e) {
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                // Set before the callback so the checkForReady call below can already see it.
                makeUpReady = true;

                mainActivity.onMakeUpReady(businessData);
                checkForReady();

            } catch (JSONException e) {
                jsonError("getAppMakeUp",e);
            }
        }
    }

    /**
     * Simulated reload: schedules onReloadReady 2000 ms later on this thread's looper without
     * sending any request.
     */
    private void requestReloadBulk() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                receiveReloadBulk();
            }
        }, 2000);

    }

    public void receiveReloadBulk() {
        mainActivity.onReloadReady();
    }

    /**
     * Posts f=getAppBulk with the business id, the cached data version, the os and a fixed app
     * version. reload and preorder are stored so a retry repeats the same mode, and they are
     * passed on to receiveMainBulk.
     */
    public void requestMainBulk(final boolean reload, final boolean preorder) {

        rememberReload = reload;
        rememberPreorderMain = preorder;

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/be.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("getAppBulk");
                        try {
                            JSONObject obj = new JSONObject(response);
                            receiveMainBulk(obj,reload,preorder);
                        } catch (JSONException e) {
                            jsonError("getAppBulk",e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("getAppBulk",error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject sub = new JSONObject();
                try {
                    sub.put("id", businessId);
                    sub.put("version", businessData.getVersion());
                    sub.put("os","android");
                    sub.put("appversion","1.3");
                } catch (JSONException e) {
                    jsonError("getAppBulk",e);
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("f", "getAppBulk");
                params.put("b", sub.toString());
                return params;
            }

        });

    }

    /**
     * Logs in chunks of 4000 characters through recursion; for example, 9000 characters give
     * entries of 4000, 4000 and 1000.
     */
    public static void largeLog(String tag, String content) {
        if (content.length() > 4000) {
            Log.e(tag, content.substring(0, 4000));
            largeLog(tag, content.substring(4000));
        } else {
            Log.e(tag, content);
        }
    }

    /**
     * Parses the main bulk. The top-level flags, location, disabled text, preorder dates and day
     * names are required; a missing one aborts the rest, but setters that already ran stay
     * applied. Image versions, holidays, permissions, discount, preorder times and dishes are
     * optional and fall back to defaults. The branches on reload and preorder then decide the
     * follow-up steps.
     */
    public void receiveMainBulk(JSONObject obj, boolean reload, boolean preorder) {
        if (obj != null) {
            try {
                String offer = obj.getString("offers");
                // Each flag arrives as a string, and Helper.getBoolean turns it into a boolean.
                boolean open = Helper.getBoolean(obj.getString("enabled"));
                boolean cashEnabled = Helper.getBoolean(obj.getString("cash"));
                boolean paypal = Helper.getBoolean(obj.getString("pp"));
                boolean ec = Helper.getBoolean(obj.getString("acceptec"));
                boolean debit = Helper.getBoolean(obj.getString("so"));
                boolean credit = Helper.getBoolean(obj.getString("cc"));
                boolean wcIsTest = Helper.getBoolean(obj.getString("isTest"));
                boolean stripeSofort = Helper.getBoolean(obj.getString("sso"));
                boolean stripeCredit = Helper.getBoolean(obj.getString("scc"));
                boolean stripeTest = Helper.getBoolean(obj.getString("stest"));
                JSONObject locationJ = obj.getJSONObject("location");
                businessData.setLatitude(locationJ.getDouble("latitud"));
                businessData.setLongitude(locationJ.getDouble("longitud"));

                String disabledText = obj.getString("disabledtext");

                businessData.setOffer(offer);
                businessData.setEnabled(open);

                businessData.setCcWCisTest(wcIsTest);
                if(cartData != null) {
                    cartData.setBusinessEnabled(open);
                }
                businessData.setDisabledText(disabledText);
                businessData.setCashEnabled(cashEnabled);
                businessData.setPaypalEnabled(paypal);
                businessData.setCreditEnabled(credit);
                businessData.setSofortEnabled(debit);
                businessData.setStripeCreditEnabled(stripeCredit);
                businessData.setStripeSofortEnabled(stripeSofort);
                businessData.setStripeTest(stripeTest);
                businessData.setEcEnabled(ec);
                // The timestamp is in milliseconds, from System.currentTimeMillis.
                businessData.setLastUpdate( System.currentTimeMillis());

                // Any exception, including a non-numeric string, leaves the version at 0.
                int imageVerLogo = 0;
                try {
                    imageVerLogo = Integer.parseInt(obj.getString("imageverlogo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                businessData.setImageVerLogo(imageVerLogo);

                int imageVerBackground = 0;
                try {
                    imageVerBackground = Integer.parseInt(obj.getString("imageverapp"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                businessData.setImageVerBackground(imageVerBackground);

                //Holidays
                try {
                    JSONArray holidaysJ = obj.getJSONArray("holidays");
                    ArrayList<String> holidays = new ArrayList<>();
                    for (int i = 0; i < holidaysJ.length(); i++) {
                        holidays.add((String) holidaysJ.get(i));
                    }
                    businessData.setHolidays(holidays);
                } catch (JSONException e) {
                    // An empty list is stored on failure because requestPreorderDishes iterates
                    // the holidays.
                    businessData.setHolidays(new ArrayList<String>());
                    e.printStackTrace();
                }

                boolean onlyShow = false;
                try {
                    onlyShow = Helper.getBoolean(obj.getString("onlyShow"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                boolean pickupAllowed = false;
                try {
                    pickupAllowed = Helper.getBoolean(obj.getString("pickupAllowed"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean deliveryAllowed = false;
                try {
                    deliveryAllowed = Helper.getBoolean(obj.getString("deliveryAllowed"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject discount = null;
                boolean newsystem = false;

                // The discount object is optional. When newsystem is true, a nonzero type reaches
                // the cart only if android is also true; when it is false, a nonzero type goes
                // through the older call. Type 0 adds nothing, and a missing field inside a branch
                // skips that branch's discount.
                try {
                    discount = obj.getJSONObject("discount");
                    newsystem = discount.getBoolean("newsystem");

                    if(newsystem) {
                        try {
                            int type = Integer.parseInt(discount.getString("discounttype"));
                            int min = Helper.parsePrice(discount.getString("discountminshop"));
                            float discountRate = Float.parseFloat(discount.getString("discountrate"));
                            boolean delivery = discount.getBoolean("delivery");
                            boolean pickup = discount.getBoolean("pickup");
                            boolean freeDelivery = discount.getBoolean("freedelivery");
                            boolean android = discount.getBoolean("android");
                            boolean useDishes = discount.getBoolean("usedishes");
                            JSONArray dishesJ = discount.getJSONArray("selecteddishes");
                            ArrayList<String> dishes = new ArrayList<>();
                            if(dishesJ != null) {
                                for(int i=0;i<dishesJ.length();i++) {
                                    dishes.add(dishesJ.getString(i));
                                }
                            }
                            if(type != 0) {
                                if(cartData != null && android) {
                                    cartData.addDiscountBusinessNew(type, min, discountRate, delivery, pickup, freeDelivery, useDishes, dishes);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            int type = Integer.parseInt(discount.getString("discounttype"));
                            int min = Helper.parsePrice(discount.getString("discountminshop"));
                            float discountRate = Float.parseFloat(discount.getString("discountrate"));

                            if (type != 0) {
                                if (cartData != null) {
                                    cartData.addDiscountBusiness(type, min, discountRate);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                } catch (JSONException e) { //discount["newsystem"]
                    e.printStackTrace();
                }

                businessData.setPreorderNotAllowed(onlyShow);

                // The same onlyShow value is stored on the cart, whose preorder handling reads its
                // own copy.
                cartData.setPreorderNotAllowed(onlyShow);
                businessData.setPickupAllowed(pickupAllowed);
                businessData.setDeliveryAllowed(deliveryAllowed);

                JSONArray preorderDatesJ = obj.getJSONArray("preorderDates");
                ArrayList<String> preorderDates = new ArrayList<>();
                try {
                    for (int i = 0; i < preorderDatesJ.length(); i++) {
                        preorderDates.add(preorderDatesJ.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray preorderDaysJ = obj.getJSONArray("preorderDayNames");
                ArrayList<String> preorderDays = new ArrayList<>();
                try {
                    for (int i = 0; i < preorderDaysJ.length(); i++) {
                        preorderDays.add(preorderDaysJ.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // preorderTimes holds one array of time slots per date. A malformed inner list
                // keeps the slots parsed before the error.
                ArrayList<Day> days = new ArrayList<>();
                JSONArray timesJ = new JSONArray();
                try {

                    timesJ = obj.getJSONArray("preorderTimes");


                    for(int i=0;i<timesJ.length();i++) {
                        ArrayList<Time> times = new ArrayList<>();

                        try {

                            JSONArray timesJ2 = timesJ.getJSONArray(i);

                            for(int j=0;j<timesJ2.length();j++) {

                                JSONObject timesJ2Object = timesJ2.getJSONObject(j);

                                Time time = new Time();

                                time.setHour(timesJ2Object.getInt("hour"));
                                time.setMinute(timesJ2Object.getInt("minute"));
                                time.setValue(timesJ2Object.getString("value"));

                                times.add(time);

                            }
                        } catch(JSONException ex) {
                            ex.printStackTrace();
                        }
                        // A day is built only when both dates and day names have an entry at this
                        // index; for example, 5 time lists with 3 dates give at most 3 days.
                        if(preorderDates.size() > i && preorderDays.size() > i) {
                            Day day = new Day();
                            day.setTimes(times);
                            day.setDate(preorderDates.get(i));
                            day.setDay(preorderDays.get(i));
                            days.add(day);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Drops days without time slots. The i-- re-examines the same index after a
                // removal, so [empty, empty, slots] loses both empty days and keeps the third.
                for(int i=0;i<days.size();i++) {
                    if(days.get(i).getTimes() == null || days.get(i).getTimes().size() == 0) {
                        days.remove(i);
                        i--;
                    }
                }
                businessData.setPreorderDays(days);

                // Dishes arrive as a flat list and are grouped by categoryId. A category takes its
                // name, description, rank and image fields from the first dish that names it.
                ArrayList<Category> categories = new ArrayList<>();
                boolean hasDishes = false;

                try {
                    JSONArray dishesJ = obj.getJSONArray("dishes");
                    for (int i = 0; i < dishesJ.length(); i++) {
                        Dish dish;

                        // A dish without imageverdish gets version 0; a category without imagever
                        // or dbimage gets 0 or null.
                        int imageVerDish = 0;
                        try {
                            imageVerDish = dishesJ.getJSONObject(i).getInt("imageverdish");
                        } catch (JSONException ignored) {
                        }

                        dish = new Dish(
                                dishesJ.getJSONObject(i).getInt("id"),
                                dishesJ.getJSONObject(i).getInt("categoryId"),
                                dishesJ.getJSONObject(i).getString("name"),
                                dishesJ.getJSONObject(i).getString("description"),
                                null,
                                dishesJ.getJSONObject(i).getString("ingredients"),
                                dishesJ.getJSONObject(i).getInt("dishHasImage"),
                                dishesJ.getJSONObject(i).getString("price"),
                                dishesJ.getJSONObject(i).getBoolean("hasExtras"),
                                dishesJ.getJSONObject(i).getInt("dishRank"),
                                imageVerDish
                        );
                        int categoryId = dishesJ.getJSONObject(i).getInt("categoryId");
                        Category cat = null;
                        for(Category c:categories) {
                            if(c.getId() == categoryId) {
                                cat = c;
                            }
                        }
                        if(cat == null) {

                            int imageVer = 0;
                            try {
                                imageVer = dishesJ.getJSONObject(i).getInt("imagever");
                            } catch (JSONException ignored) {
                            }

                            String dbimage = null;

                            try {
                                dbimage = dishesJ.getJSONObject(i).getString("dbimage");
                            } catch (JSONException ignored) {
                            }

                            cat = new Category(
                                    categoryId,
                                    dishesJ.getJSONObject(i).getString("category"),
                                    dishesJ.getJSONObject(i).getString("categoryDescription"),
                                    dishesJ.getJSONObject(i).getInt("categoryHasImage"),
                                    dishesJ.getJSONObject(i).getInt("categoryRank"),
                                    imageVer,
                                    dbimage
                            );
                            categories.add(cat);
                        }

                        cat.addDish(dish);

                        hasDishes = true;

                    }
                    // Categories are stored and sorted only after the whole list parses, so a
                    // failure midway keeps the previous categories.
                    businessData.setCategories(categories);
                    businessData.sort();

                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // Only the initial load, with reload false, sets the open state and readiness.
                if (!reload) {
                    mainActivity.onBusinessDataReady(businessData);
                    if (businessData.getCategories() == null || businessData.getCategories().size() == 0 || !hasDishes) { //Empty Business


                        // In a closed shop, dishes for the first slot of the first preorder day
                        // are requested with animated true. That reply sets businesReady and runs
                        // the ready check.
                        if (businessData.getPreorderDays() != null && businessData.getPreorderDays().size() > 0) {
                            if (businessData.getPreorderDays().get(0).getTimes() != null && businessData.getPreorderDays().get(0).getTimes().size() > 0) {
                                requestPreorderDishes(businessData.getPreorderDays().get(0).getTimes().get(0).getValue(), true, null);
                            }
                        }
                        businessData.setShowClosedWarning(true);
                        businessData.setOpenNow(false);
                        cartData.setOpenNow(false);
                    } else {
                        businessData.setOpenNow(true);
                        cartData.setOpenNow(true);
                        // The two branches differ only in the closed warning, which is shown when
                        // preorder is not allowed.
                        if (businessData.isPreorderNotAllowed()) {
                            businesReady = true;
                            businessData.setShowClosedWarning(true);

                            if (!businessData.getImagesReady()) {
                                requestImageBulk();
                            }
                            checkForReady();
                        } else {
                            businesReady = true;
                            businessData.setShowClosedWarning(false);
                            if (!businessData.getImagesReady()) {
                                requestImageBulk();
                            }
                            checkForReady();
                        }

                    }
                }

                // This step runs whether or not reload is set. It loads dishes for the cart's
                // preorder time with animated false, so that reply does not run the ready check.
                if(preorder) {
                    if(cartData != null) {
                        requestPreorderDishes(cartData.getPreorderValue(),false,null);
                    }
                }

            } catch (JSONException e) {
                jsonError("getAppBulk",e);
            }
        }
    }

    /**
     * Retry form that uses the stored, already trimmed time, animation flag and layout.
     */
    private void requestPreorderDishes() {
        requestPreorderDishes(rememberPreorderTime,rememberPreorderAnimated,rememberPreorderLayout);
    }

    /**
     * Fetches dishes for a preorder time. Only the text before the first backslash is sent,
     * because the regex matches a single backslash; a null preorder sends an empty time. The
     * layout, if given, is told the request started, and the body also carries the data version
     * and the holidays.
     */
    public void requestPreorderDishes(String preorder, final boolean animated, final PreorderLayout preorderLayout) {

        String preTime;

        if (preorder != null) {
            preTime = preorder.split("\\\\")[0];
        } else {
            preTime = "";
        }

        rememberPreorderAnimated = animated;
        rememberPreorderTime = preTime;
        rememberPreorderLayout = preorderLayout;

        if(preorderLayout != null)
            preorderLayout.requestStarted();

        WebRequest.getInstance(mainActivity.getApplicationContext()).getRequestQueue().add(new StringRequest(Request.Method.POST, orderUrl() + "/be.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkSuccess("getDishes");
                        try {
                            JSONObject obj = new JSONObject(response);
                            receivePreorderDishes(obj,animated,preorderLayout);
                        } catch (JSONException e) {
                            jsonError("getDishes",e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkError("getDishes",error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject sub = new JSONObject();
                try {
                    sub.put("id", businessId);
                    sub.put("version", businessData.getVersion());
                    sub.put("os","android");
                    sub.put("appversion","1.3");

                    JSONArray holidaysJ = new JSONArray();
                    for(String s: businessData.getHolidays()) {
                        holidaysJ.put(s);
                    }
                    sub.put("holidays",holidaysJ);
                    sub.put("preorderTime", preTime);
                } catch (JSONException e) {
                    jsonError("getAppBulk",e);
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("f", "getDishes");
                params.put("b", sub.toString());
                return params;
            }

        });

    }

    /**
     * Replaces businessData's categories with the dishes for the chosen time. Pickup and delivery
     * permissions default to false when missing. A present discount with nonzero type and android
     * true is added only when the cart already uses a new-system discount or has rate 0. An absent
     * discount clears a new-system one.
     */
    public void receivePreorderDishes(JSONObject obj, boolean animated, PreorderLayout layout) {

        if (obj != null) {
            try {

                JSONArray dishesJ = obj.getJSONArray("dishes");
                ArrayList<Category> categories = new ArrayList<>();

                for (int i = 0; i < dishesJ.length(); i++) {
                    Dish dish;

                    int imageVerDish = 0;
                    try {
                        imageVerDish = dishesJ.getJSONObject(i).getInt("imageverdish");
                    } catch (JSONException ignored) {}

                    dish = new Dish(
                            dishesJ.getJSONObject(i).getInt("id"),
                            dishesJ.getJSONObject(i).getInt("categoryId"),
                            dishesJ.getJSONObject(i).getString("name"),
                            dishesJ.getJSONObject(i).getString("description"),
                            null,
                            dishesJ.getJSONObject(i).getString("ingredients"),
                            dishesJ.getJSONObject(i).getInt("dishHasImage"),
                            dishesJ.getJSONObject(i).getString("price"),
                            dishesJ.getJSONObject(i).getBoolean("hasExtras"),
                            dishesJ.getJSONObject(i).getInt("dishRank"),
                            imageVerDish
                    );

                    int categoryId = dishesJ.getJSONObject(i).getInt("categoryId");
                    Category cat = null;
                    for(Category c:categories) {
                        if(c.getId() == categoryId) {
                            cat = c;
                        }
                    }
                    if(cat == null) {

                        int imageVer = 0;
                        try {
                            imageVer = dishesJ.getJSONObject(i).getInt("imagever");
                        } catch (JSONException ignored) {
                        }

                        String dbimage = null;

                        try {
                            dbimage = dishesJ.getJSONObject(i).getString("dbimage");
                        } catch (JSONException ignored) {
                        }

                        cat = new Category(
                                categoryId,
                                dishesJ.getJSONObject(i).getString("category"),
                                dishesJ.getJSONObject(i).getString("categoryDescription"),
                                dishesJ.getJSONObject(i).getInt("categoryHasImage"),
                                dishesJ.getJSONObject(i).getInt("categoryRank"),
                                imageVer,
                                dbimage
                        );
                        categories.add(cat);
                    }

                    cat.addDish(dish);

                }

                boolean pickupAllowed = false;
                try {
                    pickupAllowed = Helper.getBoolean(obj.getString("pickupAllowed"));
                } catch (JSONException e) {}
                boolean deliveryAllowed = false;
                try {
                    deliveryAllowed = Helper.getBoolean(obj.getString("deliveryAllowed"));
                } catch (JSONException e) {}

                try {
                    JSONObject discount = obj.getJSONObject("discount");

                    try {
                        int type = Integer.parseInt(discount.getString("discounttype"));
                        int min = Helper.parsePrice(discount.getString("discountminshop"));
                        float discountRate = Float.parseFloat(discount.getString("discountrate"));
                        boolean delivery = discount.getBoolean("delivery");
                        boolean pickup = discount.getBoolean("pickup");
                        boolean freeDelivery = discount.getBoolean("freedelivery");
                        boolean android = discount.getBoolean("android");
                        boolean useDishes = discount.getBoolean("usedishes");
                        JSONArray dishesJ2 = discount.getJSONArray("selecteddishes");
                        ArrayList<String> dishes = new ArrayList<>();
                        if(dishesJ2 != null) {
                            for(int i=0;i<dishesJ2.length();i++) {
                                dishes.add(dishesJ2.getString(i));
                            }
                        }
                        if(type != 0) {
                            if(cartData != null && android) {
                                if(cartData.getDiscountBusinessNew() || cartData.getDiscountBusinessRate() == 0) {
                                    cartData.addDiscountBusinessNew(type,min,discountRate,delivery,pickup,freeDelivery,useDishes,dishes);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e2) {
                    if(cartData.getDiscountBusinessNew()) {
                        cartData.clearDiscountBusiness();
                    }
                    e2.printStackTrace();
                }

                businessData.setDeliveryAllowed(deliveryAllowed);
                businessData.setPickupAllowed(pickupAllowed);
                businessData.setCategories(categories);
                businessData.sort();

                // Also set here so that a closed shop serving only preorders can still become
                // ready.
                businesReady = true;

                mainActivity.onPreorderDataReady(businessData);

                // The first preorder reply of a closed shop is where its images get requested.
                if(!businessData.getImagesReady()) {
                    requestImageBulk();
                }

                // Only animated requests, as from the closed-shop path, run the ready check.
                if(animated) {
                    checkForReady();
                }

                // This pairs with the requestStarted call in requestPreorderDishes and runs only
                // after a successful parse.
                if(layout != null) {
                    layout.requestFinished();
                }

            } catch (JSONException e) {
                jsonError("getAppBulk",e);
            }
        }
    }

    /**
     * Calls onDataReady each time it runs while all three flags are set, so later image or
     * preorder replies can fire it again.
     */
    private void checkForReady() {
        if(isReady()) {
            ready = true;
            mainActivity.onDataReady();
            businessData.setBaseFinished(true);
        }
    }

    public boolean isReady() {
        return businesReady && makeUpReady && imagesReady;
    }

    public boolean isBusinesReady() {
        return businesReady;
    }

    public boolean isMakeUpReady() {
        return makeUpReady;
    }

    /**
     * Starts downloads for each category, dish, logo and background that asks for one. A
     * category's requestImage returns 1 for the image under its id and 2 for the one named by
     * getDbimage; any other value fetches nothing.
     */
    private void requestImageBulk() {

        ImageLoader loader = WebRequest.getInstance(mainActivity.getApplicationContext()).getImageLoader();

        for(final Category category: businessData.getCategories()) {
            int req = category.requestImage(mainActivity.getApplicationContext());
            if(req == 1) {
                loader.get(imagesUrl() + "/panel/images/categories/" + category.getId() + "/1/original.jpg", new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader first calls onResponse at once with no bitmap when
                        // the image is not cached. That call is skipped, and the later call with
                        // the bitmap completes the item.
                        if (response.getBitmap() != null) {
                            category.receiveImage(category.getId(), response.getBitmap(), Helper.getScreenWidth(), mainActivity.getApplicationContext());
                            checkAllImagesReady();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors still call receiveImage, with a null bitmap, and then run the
                        // readiness check.
                        category.receiveImage(category.getId(), null, 0, null);
                        checkAllImagesReady();
                    }
                });
            } else if(req == 2) {
                loader.get(imagesUrl() + "/imgdb/categories/" + category.getDbimage(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            category.receiveImageDB(category.getId(), response.getBitmap(), Helper.getScreenWidth(), mainActivity.getApplicationContext());
                            checkAllImagesReady();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        category.receiveImage(category.getId(), null, 0, null);
                        checkAllImagesReady();
                    }
                });

            }

            for(final Dish dish:category.getDishes()) {
                if(dish.requestImage(mainActivity.getApplicationContext())) {
                    loader.get(imagesUrl() + "/panel/images/dishes/"+dish.getId()+"/1/original.jpg", new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                            if(response.getBitmap() != null) {
                                // Dish images are sized to a quarter of the screen width, using
                                // the corner radius from resources.
                                dish.receiveImage(
                                        dish.getId(),
                                        response.getBitmap(),
                                        Helper.getScreenWidth()/4,
                                        mainActivity.getResources().getInteger(R.integer.card_dish_image_corner_radius_px),
                                        mainActivity.getApplicationContext()
                                );
                                checkAllImagesReady();
                            }
                        }
                        @Override public void onErrorResponse(VolleyError error) {
                            dish.receiveImage(
                                    dish.getId(),
                                    null,0,0,
                                    null
                            );
                            checkAllImagesReady();
                        }
                    });
                }
            }
        }



        // businessData.requestImage decides whether the logo must be fetched. setLogo gets the
        // fixed arguments 300 and 15 on both success and error.
        if(businessData.requestImage(mainActivity.getApplicationContext(),mainActivity)) {
            loader.get(imagesUrl() + "/panel/images/business/"+businessId+"/original.jpg", new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    if(response.getBitmap() != null) {
                        businessData.setLogo(
                                response.getBitmap(),
                                300,
                                15,
                                mainActivity.getApplicationContext(),
                                mainActivity
                        );
                        checkAllImagesReady();
                    }
                }
                @Override public void onErrorResponse(VolleyError error) {
                    businessData.setLogo(
                            null,
                            300,
                            15,
                            mainActivity.getApplicationContext(),
                            mainActivity
                    );
                    checkAllImagesReady();
                }

            });
        }

        // The background comes from the order host and is sized to the screen width; on error,
        // setBackground gets null and 300.
        if(businessData.requestBackgroundImage(mainActivity.getApplicationContext(), mainActivity)) {
            loader.get(orderUrl() + "/panel/images/backgrounds/"+businessId+"/background.jpg", new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    if(response.getBitmap() != null) {
                        businessData.setBackground(
                                response.getBitmap(),
                                Helper.getScreenWidth(), mainActivity.getApplicationContext(),
                                mainActivity
                        );
                        checkAllImagesReady();
                    }
                }
                @Override public void onErrorResponse(VolleyError error) {
                    businessData.setBackground(
                            null,
                            300, mainActivity.getApplicationContext(),
                            mainActivity
                    );
                    checkAllImagesReady();
                }

            });
        }

        // Runs once more after queuing, so cached or unneeded images still complete the ready
        // chain.
        checkAllImagesReady();
    }

    /**
     * Returns at the first category, dish, logo or background that is not ready yet. Because every
     * image callback calls this, the last image to finish marks the set ready.
     */
    private void checkAllImagesReady() {
        for(Category category: businessData.getCategories()) {
            if(!category.isImageReady()) {
                return;
            }
            for(Dish dish: category.getDishes()) {
                if(!dish.isImageReady()) {
                    return;
                }
            }
        }
        if(!businessData.isLogoReady()) {
            return;
        }
        if(!businessData.isBackgroundReady()) {
            return;
        }
        receiveImageBulk();
    }

    public void receiveImageBulk() {
        imagesReady = true;
        checkForReady();
    }

    /**
     * Routes a failed request by its tag: the matching counter rises, and the request is resent
     * with stored arguments while the counter is at most RECONNECT_TRIES. Past that, the activity
     * shows the internet error. Tags with no branch, such as sendOrder, are only logged.
     */
    private void networkError(final String tag, VolleyError exception) {
        if(tag.equals("getAppMakeUp")) {
            makeUpErrors++;
            if (makeUpErrors <= RECONNECT_TRIES) {
                requestMakeup();
            } else {
                mainActivity.showNotificationInternetError();
            }
        } else if(tag.equals("getAppBulk")) {
            bulkErrors++;
            if (bulkErrors <= RECONNECT_TRIES) {
                requestMainBulk(rememberReload,rememberPreorderMain);
            } else {
                mainActivity.showNotificationInternetError();
            }
        } else if(tag.equals("getAppExtras")) {
            extrasErrors++;
            if (extrasErrors <= RECONNECT_TRIES) {
                requestExtras();
            } else {
                mainActivity.showNotificationInternetError();
            }
        } else if(tag.equals("getAppLocation")) {
            locationErrors++;
            if (locationErrors <= RECONNECT_TRIES) {
                requestLocation();
            } else {
                mainActivity.showNotificationInternetError();
            }
        } else if(tag.equals("getDishes")) {
            preorderErrors++;
            if (preorderErrors <= RECONNECT_TRIES) {
                requestPreorderDishes();
            } else {
                mainActivity.showNotificationInternetError();
            }
        } else if(tag.equals("findDiscountCodeUD")) {
            discountErrors++;
            if (discountErrors <= RECONNECT_TRIES) {
                requestDiscountCheck();
            } else {
                mainActivity.showNotificationInternetError();
            }
        } else if(tag.equals("challenge")) {
            challengeErrors++;
            if (challengeErrors <= RECONNECT_TRIES) {
                requestLoginChallenge(rememberUsername,rememberPassword);
            } else {
                mainActivity.showNotificationInternetError();
            }
        } else if(tag.equals("login")) {
            loginErrors++;
            if (loginErrors <= RECONNECT_TRIES) {
                requestLogin();
            } else {
                mainActivity.showNotificationInternetError();
            }
        } else if(tag.equals("logout")) {
            logoutErrors++;
            if (logoutErrors <= RECONNECT_TRIES) {
                requestLogout();
            } else {
                mainActivity.showNotificationInternetError();
            }
        }
        Log.e("networkError","TAG: "+tag+" EXCEPTION: "+exception.getMessage());
    }

    /**
     * Resets the counter for the tag. The internet error is hidden only once all nine counters are
     * zero, so one request kind that keeps failing keeps the notice up.
     */
    private void networkSuccess(final String tag) {
        if(tag.equals("getAppMakeUp")) {
            makeUpErrors = 0;
        } else if(tag.equals("getAppBulk")) {
            bulkErrors = 0;
        } else if(tag.equals("getAppExtras")) {
            extrasErrors = 0;
        } else if(tag.equals("getAppLocation")) {
            locationErrors = 0;
        } else if(tag.equals("getDishes")) {
            preorderErrors = 0;
        } else if(tag.equals("findDiscountCodeUD")) {
            discountErrors = 0;
        } else if(tag.equals("challenge")) {
            challengeErrors = 0;
        } else if(tag.equals("login")) {
            loginErrors = 0;
        } else if(tag.equals("logout")) {
            logoutErrors = 0;
        }
        if(makeUpErrors == 0 && bulkErrors == 0 && extrasErrors == 0 && locationErrors == 0 &&
                preorderErrors == 0 && discountErrors == 0 && challengeErrors == 0 && loginErrors == 0 &&
                logoutErrors == 0) {
            mainActivity.hideNoInternetError();
        }
    }

    /**
     * Replays every request kind whose counter is above zero. Counters are not reset here, so a
     * replay that fails again goes straight to the notice; for example, bulkErrors 2 becomes 3
     * with no automatic retry.
     */
    public void tryReconnect() {
        if(makeUpErrors > 0) {
            requestMakeup();
        }
        if(bulkErrors > 0) {
            requestMainBulk(rememberReload,rememberPreorderMain);
        }
        if(extrasErrors > 0) {
            requestExtras();
        }
        if(locationErrors > 0) {
            requestLocation();
        }
        if(preorderErrors > 0) {
            requestPreorderDishes();
        }
        if(discountErrors > 0) {
            requestDiscountCheck();
        }
        if(challengeErrors > 0) {
            requestLoginChallenge(rememberUsername,rememberPassword);
        }
        if(loginErrors > 0) {
            requestLogin();
        }
        if(logoutErrors > 0) {
            requestLogout();
        }
    }

    /**
     * Parse failures are only logged: no counter changes and no retry happens, so the affected
     * ready flag stays unset until a later request succeeds.
     */
    private void jsonError(final String tag, Exception exception) {
        exception.printStackTrace();
        Log.e("jsonError","TAG: "+tag+" EXCEPTION: "+exception.getMessage());
    }

    public BusinessData getBusinessData() {
        return businessData;
    }
    public String getBusinessId() {return businessId;}

    private void receivedReload() {}

}
