/*
 * Loads a bitmap over HTTP on a new background thread per request and hands it to the view through
 * a handler on the main looper, the only thread allowed to touch views. display sets the
 * placeholder at once, tries url and then fallbackUrl, and keeps the placeholder if both fail.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralreno.core.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows images from the image server in image views.
 */
public class ImageLoader {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Shows the placeholder, then the image at url, or at fallbackUrl when that fails. */
    public static void display(Context context, final String url, final String fallbackUrl, int placeholder, final ImageView view) {
        view.setImageResource(placeholder);
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = fetch(url);
                // The fallback is fetched only when the first fetch gives null.
                final Bitmap shown = bitmap != null ? bitmap : fetch(fallbackUrl);
                if (shown != null) {
                    mainHandler.post(() -> view.setImageBitmap(shown));
                }
            }
        }.start();
    }

    /** The image at the address, or null. */
    public static Bitmap fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            // A non-200 reply, an exception or undecodable bytes all end as null; only exceptions
            // are logged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.logException(e);
            return null;
        }
    }
}
