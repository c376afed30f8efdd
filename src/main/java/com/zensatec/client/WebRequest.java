/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader built on it; callers go through
 * getInstance, which creates the object once under the class lock. Only the application context is
 * kept, so the singleton does not hold an Activity alive.
 */
package com.zensatec.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app and the image loader on top of it.
 */
public class WebRequest {
    private static WebRequest instance;
    private final Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private WebRequest(Context context) {
        this.context = context.getApplicationContext();
        // The queue must exist before the ImageLoader, which is handed it.
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so at most 20 bitmaps are kept, the least
            // recently used dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized WebRequest getInstance(Context context) {
        if (instance == null) {
            instance = new WebRequest(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
