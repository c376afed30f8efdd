/*
 * Registers this device's Firebase messaging token with the shop backend: each new token is posted
 * as a form request on the shared Volley queue from WebRequest. The body carries
 * f=registerAndroidDevice and b, a JSON object holding the business id from resources and the
 * token. Failed requests are resent through a main-looper handler.
 */
package com.zensatec.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAndroidFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = "MyAndroidFCMIIDService";
    /**
     * Counts failures across every token for the life of this service object, so the retries
     * together stop after three.
     */
    private int registerErrors = 0;
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d( "NEW_TOKEN",token);
        register(token);
    }

    public void register(final String token){
        // The backend base comes from the system property "shop.backend.url", falling back to a
        // built-in default, with "/be.php" appended.
        StringRequest sr = new StringRequest(Request.Method.POST,System.getProperty("shop.backend.url", "https://order-backend.example") + "/be.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response is only parsed; an unparseable reply is ignored and nothing
                    // else happens on success.
                    JSONObject result = new JSONObject(response);
                } catch (JSONException e) {
                    return;
                }
            }}
        , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed registration is sent again a minute later, up to three times.
                if (registerErrors++ < 3) {
                    // Posting to the main looper schedules the resend without blocking the thread
                    // handling the error.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            register(token);
                        }
                    }, 60000);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the request body; if the JSON cannot be built it
                // returns null.
                JSONObject jBusiness = new JSONObject();
                try {
                    jBusiness.put("id",getResources().getString(R.string.db_id));
                    jBusiness.put("device",token);
                }catch (JSONException e) {
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("f", "registerAndroidDevice");
                params.put("b", jBusiness.toString());
                return params;
            }
        };
        WebRequest.getInstance(getApplicationContext()).getRequestQueue().add(sr);
    }
}
