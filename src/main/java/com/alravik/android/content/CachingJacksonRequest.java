/*
 * Fetches JSON over Volley, turns it into an object of type T with Jackson (optionally through an
 * intermediate type and a transformer) and keeps results in two caches: the in-memory ObjectCache
 * keyed by URL and Volley's disk cache. A Builder collects the URL, target type, cache policy,
 * listener and body, and the constructor picks GET or POST and sets Volley's caching flag.
 * submit() consults the object cache, may answer the listener at once, reads file URLs directly
 * and otherwise queues the request. parseNetworkResponse then runs on Volley's threads: it refuses
 * cache hits the policy forbids, reuses cached objects, or parses and stores a new one. Static
 * helpers put, read and remove cached objects, sending file or scheme-less URLs to files and all
 * other URLs to Volley's cache.
 */
package com.alravik.android.content;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alravik.android.exceptions.EmptyFeedException;
import com.alravik.android.exceptions.InvalidEntityException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * IntermediateType is what Jackson reads when a transformer is set, and T is what the listener
 * receives.
 */
@SuppressWarnings("rawtypes")
public class CachingJacksonRequest<IntermediateType, T> extends Request<T> {
  /**
   * Null only for a GET built without a policy and without a listener, because the constructor
   * rejects a listener with no policy.
   */
  private final ContentRetriever.CachePolicy cachePolicy;

  private final ContentRetrievalListener<T> listener;

  /**
   * Milliseconds added to the current time to get an absolute soft TTL; for example, 60000 makes a
   * parsed result stale one minute later.
   */
  private final long cacheLifetime;

  private final Class<? extends T> type;

  private final Class<? extends IntermediateType> intermediateType;

  private final Transformer<IntermediateType,T> transformer;

  private final Map<String, String> params;

  /**
   * When set, it becomes the request body, and the content type is application/json instead of
   * Volley's form encoding.
   */
  private final byte[] jsonEntity;

  private final String bodyContentType;

  private final String url;

  private CachingJacksonRequest(final Builder<IntermediateType, T> builder) {
    // Either params or a JSON entity makes the request a POST, and only a listener gets an error
    // listener, which converts Volley errors to this library's exceptions.
    super(builder.params == null && builder.jsonEntitySource == null ? Method.GET : Method.POST, builder.url, 
        builder.listener == null ? null : new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    builder.listener.onError(ContentRetriever.convertVolleyError(error));
                }
            });

    this.url = builder.url;
    
    // A POST without a policy falls back to UNCACHED, so it needs no withCaching call; a GET with
    // a listener and no policy fails the check below.
    if(builder.cachePolicy == null) {
      if(getMethod() == Method.POST) {
        builder.cachePolicy = ContentRetriever.CachePolicy.UNCACHED;
      } 
    }
    this.cachePolicy = builder.cachePolicy;
    if(this.cachePolicy != null) {
      // Only a policy that neither reads nor writes turns off Volley's cache, so REFRESH still
      // lets Volley store the response. Volley serves a stale entry only when the policy allows
      // stale reads (see refusesCacheHit).
      if(!cachePolicy.readCache() && !cachePolicy.writeCache()) {
        setShouldCache(false);
      }
    }
    this.listener = builder.listener;
    if(this.listener != null && cachePolicy == null) {
      throw new IllegalStateException("Cache settings required for network requests");
    }
    this.type = builder.type;
    this.intermediateType = builder.intermediateType;
    this.cacheLifetime = builder.cacheLifetime;
    this.transformer = builder.transformer;
    this.params = builder.params;
    
    // A byte[] entity is sent as is, and any other object is serialized with the shared mapper. If
    // serialization fails, building the request fails.
    byte[] localJsonEntity = null;
    if(builder.jsonEntitySource != null) {
      try {
        if(builder.jsonEntitySource instanceof byte[]) {
          localJsonEntity = (byte[])builder.jsonEntitySource;
        } else {
          localJsonEntity = Parser.getObjectMapper().writeValueAsBytes(builder.jsonEntitySource);
        }
      } catch (JsonProcessingException e) {
        e.printStackTrace();
        throw new IllegalArgumentException("JSON entity could not be serialized", e);
      }
    } 
    
    this.jsonEntity = localJsonEntity;
    this.bodyContentType = this.jsonEntity != null ? "application/json" : null;
  }
  
  private T getCachedResult(String id) {
    ObjectCache.Entry cEntry = ObjectCache.getObjectCache().get(id);
    return getCachedResult(cEntry);
  }
  
  /**
   * Changes the shared in-memory entry itself, so every later reader of that URL sees the extended
   * freshness.
   */
  private T updateCachedResult(String id, long refreshTime) {
    ObjectCache.Entry cEntry = ObjectCache.getObjectCache().get(id);
    if(cEntry != null) {
      cEntry.softTtl = refreshTime;
    }
    return getCachedResult(cEntry);
  }
  
  /**
   * Returns null when the entry is missing, holds null, or holds an object that is not of the
   * target type.
   */
  private T getCachedResult(ObjectCache.Entry centry) {
    T cachedResult = null;
    if(centry != null) {
      Object parsed = centry.data;
      if (parsed != null && type.isAssignableFrom(parsed.getClass())) {
        cachedResult = type.cast(parsed); 
      }
    }
    return cachedResult;
  }
  
  /**
   * Sequence with a stale entry: BACKGROUND_FRESHNESS_UPDATE passes the stale value to the
   * listener now and also queues a refresh, so the listener can be called twice; STRICT_FRESHNESS
   * drops the value and queues; REFRESH and UNCACHED skip the lookup and queue.
   */
  public void submit() {
    T cacheValue = null;
    boolean shouldRefresh = false;
    if (cachePolicy != null && cachePolicy.readCache()) {
      final ObjectCache.Entry entry = ObjectCache.getObjectCache().get(url);
      if (entry != null) {
        cacheValue = getCachedResult(entry);
        if (entry.refreshNeeded()) {
          shouldRefresh = true;
          if (!cachePolicy.staleRead()) {
            cacheValue = null;
          }
        }
      }
    }
    
    if (cacheValue != null && listener != null && (!shouldRefresh || cachePolicy.staleRead())) {
      listener.onResponse(cacheValue);
    }

    // A file or scheme-less URL (saved articles) is read from its file, never fetched; a missing
    // file answers null.
    if (cacheValue == null && urlToFile(url) != null) {
      if (listener != null) {
        listener.onResponse(getCachedObject());
      }
      return;
    }

    // A non-null cacheValue implies a non-null policy, because it is only set when a policy reads
    // the cache.
    if (cacheValue == null || (shouldRefresh && cachePolicy.staleTriggersRefresh())) {
      // Add the request to the RequestQueue.
      setRetryPolicy(ContentRetriever.createRetryPolicyInstance());
      ContentRetriever.getRequestQueue().add(this);
    }
  }
  
  @Override
  public Map<String, String> getParams() { 
    return this.params;
  }

  @Override
  public String getBodyContentType() {
      return bodyContentType != null ? bodyContentType : super.getBodyContentType();
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
      // Without a JSON entity, Volley's default body encodes getParams().
      return jsonEntity != null ? jsonEntity : super.getBody();
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    T parsedObject = null;
    long createTime = System.currentTimeMillis();
    // For example, a lifetime of 300000 parsed at time t gives a soft TTL of t + 300000.
    long refreshTime = createTime + cacheLifetime;
    if(cachePolicy != null && refusesCacheHit(this, cachePolicy)) {
      return Response.error(new VolleyError("cache hit refused by " + cachePolicy));
    }
    // A not-modified response for a cached entry: reuse the cached object and extend its freshness.
    if(response.notModified && isCached(response)) {
      parsedObject = updateCachedResult(url, refreshTime);
      if(parsedObject != null) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry != null) {
          entry.softTtl = refreshTime;
          entry.ttl = Long.MAX_VALUE;
        }
        return Response.success(parsedObject, entry);
      }
    }
    
    // The object cache can hold the parsed object for a Volley cache hit, and then Jackson is
    // skipped; the null cache entry leaves Volley nothing to write back.
    if(isCached(response)) {
      parsedObject = getCachedResult(url);
      if(parsedObject != null) {
        return Response.success(parsedObject, null);
      }
    }

    
    ObjectMapper objectMapper = Parser.getObjectMapper();
    
    try {
      // Both the intermediate type and the transformer are needed for the two-step path; with
      // either missing, Jackson reads T directly.
      if(this.intermediateType == null || this.transformer == null) {
        parsedObject = objectMapper.readValue(response.data,type);
      } else {
        IntermediateType inter = objectMapper.readValue(response.data, intermediateType);
        if(inter != null) {
          parsedObject = transformer.transform(inter);
        }
      }
      
      // JSON null, or a transformer that returns null, counts as a failed parse and no result is
      // delivered.
      if (parsedObject == null) {
        throw new EmptyFeedException(
            new InvalidEntityException("Unrecoverable transform error deserializing " + type.getSimpleName()));
      }
      
      Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
      if (entry != null) {
        // Stale entries are kept on disk indefinitely; only the soft TTL marks them for refresh.
        entry.softTtl = refreshTime;
        // A TTL of Long.MAX_VALUE means Volley never treats the entry as hard-expired, only as
        // needing refresh after the soft TTL.
        entry.ttl = Long.MAX_VALUE;
      }
      Response<T> returnable = Response.success(parsedObject, entry);
      // Only the object cache follows writeCache here, while Volley's disk write depends on the
      // flag set in the constructor.
      if(cachePolicy != null && cachePolicy.writeCache()) {
        ObjectCache.getObjectCache().put(url, new ObjectCache.Entry(parsedObject, refreshTime));
      }
      
      return returnable;
    
    } catch (JsonParseException e) {
      e.printStackTrace();
      // Parse failures become ParseError, which convertVolleyError turns into the cause when it is
      // a UsatException, or else into a JSONException.
      return Response.error(new ParseError(e));
    } catch (JsonMappingException e) {
      e.printStackTrace();
      return Response.error(new ParseError(e));
    } catch (IOException e) {
      return Response.error(new ParseError(e));      
    }
  }

  /**
   * True for a response built from Volley's cache: a cache hit, which Volley parses on its cache
   * thread, or a not-modified answer, which carries the data of the cache entry it revalidated.
   */
  private boolean isCached(NetworkResponse response) {
    return Thread.currentThread() instanceof CacheDispatcher || (response.notModified && getCacheEntry() != null);
  }

  /**
   * Volley can neither skip the cache lookup for one request nor refuse to hand out a stale entry
   * while it refreshes it. So a cache hit, parsed on Volley's cache thread, is refused when the
   * policy doesn't read the cache, or reads only fresh data and the entry is stale. Volley then
   * drops the entry and asks the network, whose answer is still written to the cache.
   */
  static boolean refusesCacheHit(Request<?> request, ContentRetriever.CachePolicy policy) {
    if (!(Thread.currentThread() instanceof CacheDispatcher)) {
      return false;
    }
    if (!policy.readCache()) {
      return true;
    }
    if (policy.staleRead()) {
      return false;
    }
    // Reads Volley's own entry for this request, because staleness is judged by the disk entry's
    // soft TTL, not the object cache.
    Cache.Entry entry = ContentRetriever.getRequestQueue().getCache().get(request.getCacheKey());
    return entry != null && entry.refreshNeeded();
  }

  @Override
  protected void deliverResponse(T response) {
    if(listener != null) listener.onResponse(response);
  }
  
  public T getCachedObject() {
    return getCachedObject(false);
  }
  
  /**
   * Looks in the object cache, then the file for file URLs, then Volley's cache, and promotes
   * anything parsed into the object cache. With onlyIfFresh, a stale result becomes null; a file
   * result is never stale.
   */
  public T getCachedObject(boolean onlyIfFresh) {
    T cachedResult = null;
    boolean stale = false;
    ObjectCache.Entry entry = ObjectCache.getObjectCache().get(url);
    if(entry == null) {
      File diskCacheFile = urlToFile(url);
      if(diskCacheFile != null) {
        if(diskCacheFile.exists() && diskCacheFile.canRead()) {
          try {
            cachedResult = Parser.getObjectMapper().readValue(diskCacheFile, type);
            if(cachedResult != null) {
              ObjectCache.getObjectCache().put(url, new ObjectCache.Entry(cachedResult, Long.MAX_VALUE));
            }
          } catch (IOException ioe) {
            ioe.printStackTrace();
          }
        } 
      } else {
        Cache.Entry volleyCache = ContentRetriever.getRequestQueue().getCache().get(url);
        if (volleyCache != null && volleyCache.data != null) {
          // Staleness and the promoted entry's soft TTL come from the Volley entry, so a stale
          // disk entry stays stale in memory.
          stale = volleyCache.refreshNeeded();
          ObjectMapper objectMapper = Parser.getObjectMapper();
          try {
            if(this.intermediateType == null || this.transformer == null) {
              cachedResult = objectMapper.readValue(volleyCache.data,type);
            } else {
              IntermediateType inter = objectMapper.readValue(volleyCache.data, intermediateType);
              if(inter != null) {
                cachedResult = transformer.transform(inter);
              }
            }
            if(cachedResult != null) {
              ObjectCache.getObjectCache().put(url, new ObjectCache.Entry(cachedResult, volleyCache.softTtl));
            }
          } catch (Exception e) {}
        }
      }
    } else {
      final Object raw = entry.data;
      if (raw != null && type.isAssignableFrom(raw.getClass())) {
        cachedResult = type.cast(raw);
        stale = entry.refreshNeeded();
      } 
    }
    
    if(onlyIfFresh && stale) {
      cachedResult = null;
    } 
    return cachedResult;
  }
  
  /**
   * The object cache entry gets a soft TTL of Long.MAX_VALUE. With cache2disk, file URLs get the
   * JSON written to the file, and other URLs get serialized bytes in Volley's cache with TTLs that
   * never expire. Failures are printed, not thrown.
   */
  public static void putCachedObject(String url, Object obj, boolean cache2disk) {
    if(url == null || obj == null){
      return;
    }
    
    try {
      ObjectCache.addEntry(url, obj);
      if(cache2disk) {
        File diskCacheFile = urlToFile(url);
        if(diskCacheFile != null) {
          Parser.getObjectMapper().writeValueAsString(obj);
          Parser.getObjectMapper().writeValue(diskCacheFile, obj);
        } else {
          byte[] itemBytes = Parser.getObjectMapper().writeValueAsBytes(obj);
          Cache.Entry volleyCache = new Cache.Entry();
          volleyCache.softTtl = Long.MAX_VALUE;
          volleyCache.ttl = Long.MAX_VALUE;
          volleyCache.data = itemBytes;
          ContentRetriever.getRequestQueue().getCache().put(url, volleyCache);
        }
      }
    } catch (Exception e){
      e.printStackTrace();
    }
  }
  
  public static void removeCachedObject(String url) {
    if(url == null) {
      return;
    }
    
    ObjectCache.removeEntry(url);
    File diskCacheFile = urlToFile(url);
    // A file URL whose file does not exist falls through to removing a Volley cache entry under
    // the same key.
    if(diskCacheFile != null && diskCacheFile.exists()) {
      diskCacheFile.delete();
    } else {
      ContentRetriever.getRequestQueue().getCache().remove(url);
    }
  }
  
  private static File urlToFile(String url) {
    File result = null;
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    if(scheme == null || scheme.length() == 0 || scheme.equals("file")) {
      result = new File(uri.getPath());
    }
    return result;
  }
  
  /**
   * URL and target type are required; every other setting is optional, and build() applies the
   * checks in the constructor.
   */
  public static class Builder<IntermediateType, T> {
      private final String url;
      private final Class<? extends T> type;
      
      private long cacheLifetime;
      private ContentRetriever.CachePolicy cachePolicy;
      ContentRetrievalListener<T> listener;
      private Class<? extends IntermediateType> intermediateType;
      private Transformer<IntermediateType,T> transformer;
      private Map<String, String> params;
      private Object jsonEntitySource;

      public Builder(String url, Class<? extends T> type) {
          this.url = url;
          this.type = type;
      }
      
      /**
       * cacheLifetime is a duration in milliseconds, not an absolute time.
       */
      public Builder<IntermediateType,T> withCaching(ContentRetriever.CachePolicy caching, long cacheLifetime) {
          this.cachePolicy = caching;
          this.cacheLifetime = cacheLifetime;
          return this;
      }
      
      public Builder<IntermediateType,T> withListener(ContentRetrievalListener<T> listener) {
          this.listener = listener;
          return this;
      }
      
      public Builder<IntermediateType, T> withTransformer(Class<? extends IntermediateType> intermediateType, Transformer<IntermediateType,T> transformer) {
        this.intermediateType = intermediateType;
        this.transformer = transformer;
        return this;
      }

      public Builder<IntermediateType, T> withParams(Map<String, String> params) {
        this.params = params;
        return this;
      }
      
      /**
       * A byte[] is sent unchanged, while any other object is serialized when build() runs.
       */
      public Builder<IntermediateType, T> withJsonEntity(Object jsonEntity) {
        this.jsonEntitySource = jsonEntity;
        return this;
      }

      public CachingJacksonRequest<IntermediateType,T> build() {
          return new CachingJacksonRequest<IntermediateType,T>(this);
      }
  }

}
