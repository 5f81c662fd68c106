package com.alravik.android.content;

/**
 *<p>Receives the outcome of a content request: the content, or the error that stopped it.</p>
 */
public interface ContentRetrievalListener<T> {
  void onResponse(T response);

  void onError(Exception e);
}
