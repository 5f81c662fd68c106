package com.alravik.android.content;

import com.alravik.android.exceptions.InvalidEntityException;

/**
 *<p>An entity that checks and completes itself once it has been deserialized.
 * An entity that throws is invalid and is dropped by the Parser.</p>
 */
public interface Transformable {
  void transform() throws InvalidEntityException;
}
