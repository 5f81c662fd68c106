package com.alravik.android.content;

import java.io.IOException;
import java.io.InputStream;

/**
 *<p>Reads an entity from a local stream, such as a raw resource, with the shared Parser mapper.</p>
 */
public class ResourceRequest<T> {

  /**
   * Reads and closes the stream. Returns null when it cannot be read or the entity is invalid.
   */
  public T load(InputStream is, Class<? extends T> type) {
    try {
      return Parser.getObjectMapper().readValue(is, type);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
