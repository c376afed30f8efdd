/*
 * Each cookie is saved as one preference entry: a JSON object keyed by domain|path|name, holding
 * its fields, an absolute expiry in milliseconds and the URI it was added under. The constructor
 * rebuilds the in-memory store from those entries, turning each expiry back into seconds left and
 * dropping entries already past. add writes through to the preferences, remove and removeAll
 * delete from both places, and the three reads go straight to the in-memory store.
 */
package com.zensatec.client;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * A java.net.CookieStore that keeps its cookies in the app's preferences, so the shop session
 * (login, order) outlives the process. The cookies are held in the platform's in-memory store;
 * every change is written through to the preferences, and they are read back when it is made.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "cookies";

    /**
     * All reads are answered by this delegate; the new CookieManager serves only to obtain the
     * platform's default in-memory store.
     */
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One clock reading for all entries, so every remaining lifetime is measured from the same
        // instant.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // A value that is no String or no JSON, or one without name or value, throws and
                // is skipped, but its entry stays in the preferences.
                JSONObject saved = new JSONObject((String) entry.getValue());
                HttpCookie cookie = new HttpCookie(saved.getString("name"), saved.getString("value"));
                cookie.setDomain(saved.optString("domain", null));
                cookie.setPath(saved.optString("path", null));
                cookie.setSecure(saved.optBoolean("secure"));
                cookie.setVersion(saved.optInt("version"));
                // -1 marks a session cookie, which gets no Max-Age here. Example: an expiry 90 000
                // ms after now gives left 90 s; one 500 ms ahead gives 0, and the entry is
                // removed.
                long expiry = saved.optLong("expiry", -1);
                if (expiry != -1) {
                    long left = (expiry - now) / 1000;
                    if (left <= 0) {
                        prefs.edit().remove(entry.getKey()).apply();
                        continue;
                    }
                    cookie.setMaxAge(left);
                }
                // add stores a null URI by leaving the key out, so the fallback of optString
                // brings back null here.
                String uri = saved.optString("uri", null);
                store.add(uri == null ? null : new URI(uri), cookie);
            } catch (JSONException | URISyntaxException | ClassCastException | IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * A cookie with the same domain, path and name replaces its earlier entry; a null domain or
     * path appears as the text "null".
     */
    private static String key(HttpCookie cookie) {
        return cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // The in-memory store is updated first, so the cookie is used even if building its JSON
        // fails.
        store.add(uri, cookie);
        try {
            JSONObject saved = new JSONObject();
            saved.put("name", cookie.getName());
            saved.put("value", cookie.getValue());
            saved.put("domain", cookie.getDomain());
            saved.put("path", cookie.getPath());
            saved.put("secure", cookie.getSecure());
            saved.put("version", cookie.getVersion());
            // Max-Age in seconds becomes an absolute time in milliseconds, e.g. 3600 gives now + 3
            // 600 000; a negative Max-Age (session cookie) is saved as -1.
            saved.put("expiry", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            saved.put("uri", uri == null ? null : uri.toString());
            // Max-Age 0 asks for deletion, so the entry is removed instead of written.
            if (cookie.getMaxAge() == 0) {
                prefs.edit().remove(key(cookie)).apply();
            } else {
                prefs.edit().putString(key(cookie), saved.toString()).apply();
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // Uses the same domain|path|name key as add, so the stored entry of that cookie goes too.
        prefs.edit().remove(key(cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // Clears the whole cookies preference file, including entries that failed to load.
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
