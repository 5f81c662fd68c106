/*
 * Package-private asset for feed entries with an unrecognised type. It keeps the raw JSON type
 * string and reports UNKNOWN as its content type. Its transform always throws
 * InvalidEntityException with that string as the message, so such an entry can never pass
 * transform.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
class UnknownAsset extends AssetImpl implements Transformable {

	private String feedContentType;

	@Override
	public void setId(Long id) {
		super.setId(id);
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
		// The message is the raw feed type, which is null if the JSON had no type field.
		throw new InvalidEntityException(feedContentType);
	}
}
