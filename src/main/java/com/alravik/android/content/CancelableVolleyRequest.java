package com.alravik.android.content;

import com.android.volley.Request;

/**
 *<p>Cancels a Volley request; once canceled, its outcome is not delivered.</p>
 */
public class CancelableVolleyRequest implements CancelableRequest {
  private final Request<?> request;

  public CancelableVolleyRequest(Request<?> request) {
    this.request = request;
  }

  @Override
  public void cancel() {
    request.cancel();
  }
}
