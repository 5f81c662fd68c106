/*
 * Fetches a JSON object on the shared queue, parses it into a generic map with the Parser mapper,
 * and on success writes the raw bytes to a local file. getContent() reads that file back, falling
 * back to a bundled raw resource. Both paths go through read(), which turns a null parse result
 * into an IOException, so a successful read never yields a null map.
 */
package com.alravik.android.content;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 *<p>Fetches a JSON object as a plain map, for content with no entity class (the app
 * configuration). A body that parses is saved to cacheFile, where getContent() reads it back.</p>
 */
public class UntypedRequest extends Request<Map<String, Object>> {
  /**
   * Captures the full generic type for readValue(), so Jackson builds a Map<String, Object>.
   */
  private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<Map<String, Object>>() {};

  private final String cacheFile;

  private final ContentRetrievalListener<Map<String, Object>> listener;

  public UntypedRequest(String url, String cacheFile, final ContentRetrievalListener<Map<String, Object>> listener) {
    super(Method.GET, url, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        listener.onError(ContentRetriever.convertVolleyError(error));
      }
    });
    this.cacheFile = cacheFile;
    this.listener = listener;
    // The saved file is the cache.
    setShouldCache(false);
  }

  public void submit() {
    setRetryPolicy(ContentRetriever.createRetryPolicyInstance());
    ContentRetriever.getRequestQueue().add(this);
  }

  @Override
  protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
    Map<String, Object> content;
    try {
      // Parsing comes first, so a body that is not a JSON object is reported as a ParseError and
      // is never written to the file.
      content = read(new ByteArrayInputStream(response.data));
    } catch (IOException e) {
      return Response.error(new ParseError(e));
    }
    try {
      FileOutputStream out = new FileOutputStream(cacheFile);
      try {
        out.write(response.data);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      // A failed save is only logged; the parsed map is still delivered.
      e.printStackTrace();
    }
    // The cache headers are parsed, but with shouldCache false Volley does not store them.
    return Response.success(content, HttpHeaderParser.parseCacheHeaders(response));
  }

  @Override
  protected void deliverResponse(Map<String, Object> response) {
    listener.onResponse(response);
  }

  /**
   * The map saved in file, or when that is missing or unreadable, the one in the raw resource.
   */
  public static Map<String, Object> getContent(Context context, String file, int rawResId) {
    try {
      // Any IOException here, a missing file or JSON that does not parse, falls through to the raw
      // resource.
      return read(new FileInputStream(file));
    } catch (IOException e) {
      try {
        return read(context.getResources().openRawResource(rawResId));
      } catch (IOException e2) {
        e2.printStackTrace();
        // Null only when both the saved file and the raw resource fail.
        return null;
      }
    }
  }

  private static Map<String, Object> read(InputStream in) throws IOException {
    Map<String, Object> content = Parser.getObjectMapper().readValue(in, MAP_TYPE);
    // Jackson returns null for a body that is the JSON literal null; throwing here makes such a
    // body count as unreadable.
    if (content == null) {
      throw new IOException("empty content");
    }
    return content;
  }
}
