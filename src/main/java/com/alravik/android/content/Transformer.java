package com.alravik.android.content;

import com.alravik.android.exceptions.InvalidEntityException;

/**
 *<p>Turns one representation of content into another.</p>
 */
public interface Transformer<I, O> {
  O transform(I input) throws InvalidEntityException;
}
