/*
 * Package-private content for feed items of an unrecognised type, mirroring UnknownAsset but
 * without an asset base class. It stores the id and the raw JSON type and reports UNKNOWN, and its
 * transform always fails with the raw type as the message.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
class UnknownContent implements Content, Transformable {

	private long id;
	private String feedContentType;

	@Override
	public long getId() {
		return id;
	}

	/**
	 * Takes a boxed Long and unboxes it into the primitive id field.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	@JsonIgnore
	public ContentType getContentType() {
		return Content.ContentType.UNKNOWN;
	}

	@JsonProperty("type")
	public void setContentType(String type) {
		this.feedContentType = type;
	}

	@JsonProperty("type")
	public String getType() {
		return feedContentType;
	}

	@Override
	public void transform() throws InvalidEntityException {
		throw new InvalidEntityException(feedContentType);
	}
}
