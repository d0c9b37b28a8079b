/*
 * Lazily builds one Volley request queue on the application context, and an ImageLoader that keeps
 * bitmaps in memory keyed by URL. Callers reach both through getsInstance, so all requests share
 * one queue and all images share one cache.
 */
package ir.pelnolia.json;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import ir.pelnolia.rokh2.MyApplication;

/**
 * One request queue for the app, and an image loader with an in-memory cache.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Capacity is a eighth of the heap limit in kilobytes; for example, 128 MB max memory
            // gives 16384. With no sizeOf override, LruCache counts each bitmap as one entry.
            private final LruCache<String, Bitmap> cache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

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

    public static VolleySingleton getsInstance() {
        // Built on the first call; MyApplication.onCreate must have run, since the constructor
        // reads the application context.
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
