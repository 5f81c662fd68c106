package com.alravik.android.content;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 *<p>Fetches a URL for its response headers, such as the "Location" a short URL redirects to, or
 * the cookies a logout sets. Header names are matched ignoring case; a header sent more than once
 * is delivered as "Name", then "Name0", "Name1" and so on.</p>
 */
public class HeaderRequest extends Request<Map<String, String>> {
  private static RequestQueue noRedirectQueue;

  private final boolean followRedirects;

  private final ContentRetrievalListener<Map<String, String>> listener;

  /**
   * Redirects are not followed and nothing is cached.
   */
  public HeaderRequest(String url, ContentRetrievalListener<Map<String, String>> listener) {
    this(url, false, false, listener);
  }

  public HeaderRequest(String url, boolean followRedirects, boolean shouldCache,
      final ContentRetrievalListener<Map<String, String>> listener) {
    super(Method.GET, url, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        listener.onError(ContentRetriever.convertVolleyError(error));
      }
    });
    this.followRedirects = followRedirects;
    this.listener = listener;
    setShouldCache(shouldCache);
  }

  public void submit() {
    setRetryPolicy(ContentRetriever.createRetryPolicyInstance());
    (followRedirects ? ContentRetriever.getRequestQueue() : getNoRedirectQueue()).add(this);
  }

  /**
   * The shared queue follows redirects, so requests that must see them go through this one.
   */
  private static synchronized RequestQueue getNoRedirectQueue() {
    if (noRedirectQueue == null) {
      noRedirectQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack() {
        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
          HttpURLConnection connection = super.createConnection(url);
          connection.setInstanceFollowRedirects(false);
          return connection;
        }
      }));
      noRedirectQueue.start();
    }
    return noRedirectQueue;
  }

  @Override
  protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
    return Response.success(headersOf(response), HttpHeaderParser.parseCacheHeaders(response));
  }

  /**
   * Volley reports a redirect it did not follow as an error; its headers are the answer.
   */
  @Override
  public void deliverError(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    if (response != null && response.statusCode >= 300 && response.statusCode < 400) {
      deliverResponse(headersOf(response));
    } else {
      super.deliverError(error);
    }
  }

  @Override
  protected void deliverResponse(Map<String, String> response) {
    listener.onResponse(response);
  }

  private static Map<String, String> headersOf(NetworkResponse response) {
    if (response.allHeaders == null) {
      return response.headers;
    }
    Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    Map<String, Integer> repeats = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    for (Header header : response.allHeaders) {
      String name = header.getName();
      if (!headers.containsKey(name)) {
        headers.put(name, header.getValue());
      } else {
        Integer n = repeats.containsKey(name) ? repeats.get(name) : 0;
        headers.put(name + n, header.getValue());
        repeats.put(name, n + 1);
      }
    }
    return headers;
  }
}
