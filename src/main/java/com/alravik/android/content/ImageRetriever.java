package com.alravik.android.content;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 *<p>Loads images through the content request queue. One shared loader, holding up to an eighth of
 * the app's memory class in bitmaps, serves loadImage() and getCachedBitmap() and views given no
 * loader of their own. Call init() after ContentRetriever.init(). Like ImageLoader, every method
 * runs on the main thread.</p>
 */
public class ImageRetriever {
  private static CachingImageLoader imageLoader;

  public static void init(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    imageLoader = createImageLoader(am.getMemoryClass() * 1024L * 1024L / 8);
  }

  /**
   * A loader with a cache of its own, of at most maxBytes.
   */
  public static CachingImageLoader createImageLoader(long maxBytes) {
    return new CachingImageLoader(ContentRetriever.getRequestQueue(), (int) Math.min(maxBytes, Integer.MAX_VALUE));
  }

  public static CachingImageLoader getImageLoader() {
    return imageLoader;
  }

  /**
   * The listener gets the bitmap scaled down to fit inside width x height, at once when it is in
   * memory.
   */
  public static CancelableRequest loadImage(String url, int width, int height, final ContentRetrievalListener<Bitmap> listener) {
    final ImageLoader.ImageContainer container = imageLoader.get(url, new ImageLoader.ImageListener() {
      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // An immediate response without a bitmap only says the request has started.
        if (response.getBitmap() != null) {
          listener.onResponse(response.getBitmap());
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        listener.onError(ContentRetriever.convertVolleyError(error));
      }
    }, width, height);
    return new CancelableRequest() {
      @Override
      public void cancel() {
        container.cancelRequest();
      }
    };
  }

  /**
   * The bitmap an earlier loadImage() with the same url and size got, or null when it is not in
   * memory.
   */
  public static Bitmap getCachedBitmap(String url, int width, int height) {
    if (!imageLoader.isCached(url, width, height)) {
      return null;
    }
    // A cached image is handed back at once; the listener has nothing left to do.
    return imageLoader.get(url, new ImageLoader.ImageListener() {
      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
      }

      @Override
      public void onErrorResponse(VolleyError error) {
      }
    }, width, height).getBitmap();
  }
}
