package com.alravik.android.content;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.exceptions.UnknownNetworkProblemException;
import com.alravik.android.exceptions.UsatException;
import com.alravik.android.utils.Network;

import java.util.EnumSet;
import java.util.Map;

import org.json.JSONException;

/**
 * Class used to execute remote requests from the content API's.  It uses the Volley library for
 * remote connections.
 */
public class ContentRetriever {
  private static int feedVersion = ContentRetriever.V4;
  
  final static int V4 = 4;
  
  final static int DEFAULT_FEED_VERSION = V4;
  
  private static Context appContext;
  
  /**
   * <p>Configures the content retriever library utilities and sets the feed version.</p>
   * @param context of the application using this library
   * @param version feed version to parse
   */
  public static void init(Context context, boolean isTablet, int version) {
    // Parser is reconfigured only for a version other than V4.
    if (version != DEFAULT_FEED_VERSION ) {
      Parser.setFeedVersion(version);
    }
    ContentRetriever.feedVersion = version;
    init(context, isTablet);
  }
  
  /**
   * Must run before any request, because getRequestQueue() returns null until then. The queue is
   * created once, and later contexts do not replace it.
   */
  public static void init(Context context, boolean isTablet) {
    getRequestQueue(context);
    appContext = context.getApplicationContext();
  }

  /**
   * <p>Adds an annotation class to provide as additional data in the JSON parsing.</p>
   */
  public static void addAnnotation(Class<?> targetClass, Class<?> annotationClass) {
    Parser.addAnnotation(targetClass, annotationClass);
  }

  private static RequestQueue volleyQueue;

  private static RequestQueue getRequestQueue(Context context) {
    if (volleyQueue == null) {
      volleyQueue = Volley.newRequestQueue(context.getApplicationContext());
    }
    return volleyQueue;
  }

  public static RequestQueue getRequestQueue() {
    return volleyQueue; 
  }
  
  /**
   * Clear all cached files from disk.
   */
  public static void clearDiskCache() {
    getRequestQueue().getCache().clear();
  }
  
  /**
   * <p>Creates a new instance for configuring a retry policy for a content query.</p>
   */
  public static RetryPolicy createRetryPolicyInstance() {
    // 15 s initial timeout, 3 retries, default backoff multiplier.
    return new DefaultRetryPolicy(15000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
  }
  
  /**
   * Maps Volley errors to library exceptions. A parse error wrapping a UsatException returns that
   * exception, and any other parse error becomes a JSONException. A connection error counts as no
   * network only when the device reports none. Everything else becomes
   * UnknownNetworkProblemException. Needs init() to have set appContext.
   */
  public static Exception convertVolleyError(VolleyError e){
    if (e instanceof ParseError) {
  
        if (e.getCause() instanceof UsatException) {
            return (UsatException) e.getCause();
        } else {
            return new JSONException(e.toString());
        }
        
    } else if (e instanceof NoConnectionError && !Network.isNetworkAvailable(appContext)) {
      return new NoNetworkConnectionException();
    }
    return new UnknownNetworkProblemException(e);
  }
  
  /**
   * Fetches raw bytes and bypasses the cache in both directions, so the result always comes from
   * the network.
   */
  public static void testUrl(final String url, final ContentRetrievalListener<byte[]> listener) {
    Request<byte[]> request = new Request<byte[]>(Request.Method.GET, url, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        listener.onError(ContentRetriever.convertVolleyError(error));
      } })
    {

      @Override
      protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry result = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(response.data, result);
      }

      @Override
      protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
      }
      
    };
    // Volley sends a request that may not be cached straight to the network.
    request.setShouldCache(false);
    
    ContentRetriever.getRequestQueue().add(request);
  }
  
  
  public static void removeCachedObject(String url) {
    CachingJacksonRequest.removeCachedObject(url);
  }
  
  /**
   * Drops the in-memory object first, so the next read parses these bytes from Volley's cache,
   * where they never expire.
   */
  public static void primeCache(String url, byte[] content) {
    if(url == null || content == null){
      return;
    }
    
    ObjectCache.removeEntry(url);
    try {
      Cache.Entry volleyCache = new Cache.Entry();
      volleyCache.data = content;
      volleyCache.softTtl = Long.MAX_VALUE;
      volleyCache.ttl = Long.MAX_VALUE;
      
      ContentRetriever.getRequestQueue().getCache().put(url, volleyCache);
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * <p>Converts a map with the proper object structure to the provided POJO.</p>
   */
  public static <T> T parseJsonEntityFromMap(Map<String, Object> entityMap, Class<T> targetClass) {
    // Builds a new plain mapper on each call, without the shared Parser mapper's configuration.
    ObjectMapper mapper = new ObjectMapper();
    return mapper.convertValue(entityMap, targetClass);
  }

  /**
   * This enum defines the different policies for accessing content to the interface.
   *
   */
  public enum CachePolicy {
      /**
       * Reads the cache, including stale data, and refreshes from the network when the
       * cached data is stale.  Writes the result to the cache.
       */
      BACKGROUND_FRESHNESS_UPDATE(
          EnumSet.of(
              CacheControls.READ_CACHE, 
              CacheControls.WRITE_CACHE,
              CacheControls.STALE_CACHE_READ,
              CacheControls.STALE_TRIGGERS_REFRESH)),
              
      /**
       * Skips reading the cache, fetches from the network and writes the result to the cache.
       */
      REFRESH(EnumSet.of(CacheControls.WRITE_CACHE)),
      
      /**
       * Neither reads nor writes the cache.
       */
      UNCACHED(EnumSet.noneOf(CacheControls.class)),
      
      /**
       * Reads only fresh cached data, otherwise fetches from the network.  Writes the result
       * to the cache.
       */
      STRICT_FRESHNESS(
          EnumSet.of(
              CacheControls.READ_CACHE,
              CacheControls.WRITE_CACHE));
      
      public EnumSet<CacheControls> controls;

      private CachePolicy(EnumSet<CacheControls> controls) {
        this.controls = controls;
      }
      
      public boolean readCache() {
        return controls.contains(CacheControls.READ_CACHE);
      }
      
      public boolean writeCache() {
        return controls.contains(CacheControls.WRITE_CACHE);
      }
      
      public boolean staleRead() {
        return controls.contains(CacheControls.STALE_CACHE_READ);
      }
      
      public boolean staleTriggersRefresh() {
        return controls.contains(CacheControls.STALE_TRIGGERS_REFRESH);
      }
      
      enum CacheControls {
        READ_CACHE,
        WRITE_CACHE,
        STALE_CACHE_READ,
        STALE_TRIGGERS_REFRESH
      }
  }
}
