package com.alravik.android.content;

/**
 *<p>Interface for a request that can be canceled.</p>
 */
public interface CancelableRequest {
  /**
   * Stops the request; its outcome is then not delivered.
   */
  void cancel();
}
