package com.alravik.android.content;

import android.support.v4.util.LruCache;
import android.util.Log;

/**
 * <p>Holds objects so we don't have to re-do all the reflection work necessary to build them
 * over and over again.</p>
 */
public class ObjectCache {
  
  private static final String LOG_TAG = ObjectCache.class.getSimpleName();

  private static class SingletonHolder {
    private static final ObjectCache instance = new ObjectCache(); 
  }
    
/**
 *<p>Wrapper for holding the cached Object content and the TTL for the object.</p>
 */
  public static class Entry {
    /**
     * Times are epoch milliseconds, and Long.MAX_VALUE means never. Both constructors set ttl to
     * Long.MAX_VALUE.
     */
    public Object data;
    public long ttl;
    public long softTtl;
    
    public Entry(Object data) {
      this.ttl = Long.MAX_VALUE;
      this.softTtl = Long.MAX_VALUE;
      this.data = data;
    }
    
    public Entry(Object data, long softTtl) {
      this.ttl = Long.MAX_VALUE;
      this.softTtl = softTtl;
      this.data = data;
    }
    
    public boolean isExpired() {
      return this.ttl < System.currentTimeMillis();
    }

    /**
     * True once the soft TTL has passed. The data is stale but still present; callers decide
     * whether to serve it.
     */
    public boolean refreshNeeded() {
      return this.softTtl < System.currentTimeMillis();
    }
  }
  
  private LruCache<String, Entry> objectCache;
  
  
  /**
   * Holds at most 100 entries, each counting as one, and evicts the least recently used.
   */
  private ObjectCache() {
    objectCache = new LruCache<String, Entry>(100) {
      @Override 
      protected void entryRemoved(boolean evicted, String key, Entry oldValue, Entry newValue) {
        if(evicted) 
              Log.d(LOG_TAG, key + "evicted from cache for space");
      }
    };
  }

  /**
   * One instance shared by all callers. Entry fields are changed in place, without locking.
   */
  public static LruCache<String, Entry> getObjectCache() {
    return SingletonHolder.instance.objectCache;
  }
  
  /**
   * softTtl must be an absolute time, not a duration.
   */
  public static void addEntry(String identifier, Object content, long softTtl) {
    getObjectCache().put(identifier, new Entry(content, softTtl));
  }
  
  public static void addEntry(String identifier, Object content) {
    getObjectCache().put(identifier, new Entry(content));
  }
  
  public static void removeEntry(String identifier) {
    getObjectCache().remove(identifier);
  }
  
}
