/*
 * Sends a GET on the shared queue and delivers the body bytes unparsed. The cache policy decides
 * whether Volley's cache is used at all, and whether a response is stored with an entry that never
 * hard-expires.
 */
package com.alravik.android.content;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 *<p>Fetches a body as bytes, without parsing it. With a caching policy the bytes land in Volley's
 * cache, fresh for cacheLifetime ms, where a later CachingJacksonRequest.getCachedObject() finds
 * them.</p>
 */
public class RawRequest extends Request<byte[]> {
  private final ContentRetriever.CachePolicy cachePolicy;

  private final long cacheLifetime;

  private final ContentRetrievalListener<byte[]> listener;

  public RawRequest(String url, ContentRetriever.CachePolicy cachePolicy, long cacheLifetime,
      final ContentRetrievalListener<byte[]> listener) {
    super(Method.GET, url, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        listener.onError(ContentRetriever.convertVolleyError(error));
      }
    });
    this.cachePolicy = cachePolicy;
    this.cacheLifetime = cacheLifetime;
    this.listener = listener;
    // With a policy that neither reads nor writes the cache, Volley skips its cache for this
    // request entirely.
    setShouldCache(cachePolicy.readCache() || cachePolicy.writeCache());
  }

  public void submit() {
    setRetryPolicy(ContentRetriever.createRetryPolicyInstance());
    ContentRetriever.getRequestQueue().add(this);
  }

  @Override
  protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
    if (CachingJacksonRequest.refusesCacheHit(this, cachePolicy)) {
      // An error is delivered in place of bytes the policy refuses to take from the cache.
      return Response.error(new VolleyError("cache hit refused by " + cachePolicy));
    }
    // A null entry means Volley stores nothing for this response.
    Cache.Entry entry = cachePolicy.writeCache() ? HttpHeaderParser.parseCacheHeaders(response) : null;
    if (entry != null) {
      // With cacheLifetime 60000, the entry counts as stale one minute from now. Because ttl is
      // Long.MAX_VALUE it never expires outright, so later Volley serves it and refreshes it.
      entry.softTtl = System.currentTimeMillis() + cacheLifetime;
      entry.ttl = Long.MAX_VALUE;
    }
    return Response.success(response.data, entry);
  }

  @Override
  protected void deliverResponse(byte[] response) {
    listener.onResponse(response);
  }
}
