package com.alravik.android.content;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 *<p>An ImageLoader that keeps decoded bitmaps in memory, the least recently used going first once
 * they take more than the given number of bytes.</p>
 */
public class CachingImageLoader extends ImageLoader {
  private final BitmapCache cache;

  CachingImageLoader(RequestQueue queue, int maxBytes) {
    this(queue, new BitmapCache(maxBytes));
  }

  private CachingImageLoader(RequestQueue queue, BitmapCache cache) {
    super(queue, cache);
    this.cache = cache;
  }

  public void clearCache() {
    cache.evictAll();
  }

  private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    BitmapCache(int maxBytes) {
      super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
      return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
      return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
      put(url, bitmap);
    }
  }
}
