/*
 * Represents an embedded asset whose JSON carries a URL and a nested oembed object, both filled by
 * Jackson through the setters with unknown fields ignored. transform runs the base asset checks
 * first, then rejects entries that lack the URL, the inner object or its HTML, and then normalises
 * the remaining text fields. The size, provider, type and HTML getters all read through the inner
 * object, so they are meant to be called only after transform has succeeded.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OembedImpl extends AssetImpl implements Oembed, Transformable {

	private String url;
	/**
	 * Nested oembed payload; it stays null until the oembed JSON field is read.
	 */
	private InnerOembed oembed;

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public ContentType getContentType() {
		return Content.ContentType.OEMBED;
	}

	@Override
	public int getWidth() {
		return oembed.width;
	}

	@Override
	public int getHeight() {
		return oembed.height;
	}

	@Override
	public String getProvider() {
		return oembed.provider;
	}

	@Override
	public String getType() {
		return oembed.type;
	}

	@Override
	public String getOriginalType() {
		return oembed.originalType;
	}

	@Override
	public String getHtml() {
		return oembed.html;
	}

	@Override
	@JsonProperty("url")
	public void setUrl(String url) {
		this.url = url;
	}

	@JsonProperty("oembed")
	public void setOembed(InnerOembed oembed) {
		this.oembed = oembed;
	}

	@Override
	public void transform() throws InvalidEntityException {
		super.transform();
		if (url == null) {
			throw new InvalidEntityException("no URL");
		}
		if (oembed == null) {
			throw new InvalidEntityException("no inner oembed object");
		}
		// Inside the inner object only html is mandatory; width and height stay 0 when the JSON
		// leaves them out.
		if (oembed.html == null) {
			throw new InvalidEntityException("no HTML");
		}
		url = GeneralUtilities.sanitizeUrlString(url);
		oembed.provider = GeneralUtilities.nullToEmpty(oembed.provider);
		oembed.type = GeneralUtilities.nullToEmpty(oembed.type);
		// A missing original_type falls back to the type normalised on the line before, so type
		// "video" with no original_type gives originalType "video"; the two lines must keep this
		// order.
		oembed.originalType = (oembed.originalType == null) ? oembed.type : GeneralUtilities.nullToEmpty(oembed.originalType);
	}

	/**
	 * Mirrors the oembed JSON object, with provider_name mapped to provider; its fields are
	 * written only by the Jackson setters and by the outer transform.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class InnerOembed implements Serializable {

		private int width;
		private int height;
		private String provider;
		private String type;
		private String originalType;
		private String html;

		@JsonProperty("width")
		public void setWidth(int width) {
			this.width = width;
		}

		@JsonProperty("height")
		public void setHeight(int height) {
			this.height = height;
		}

		@JsonProperty("provider_name")
		public void setProvider(String provider) {
			this.provider = provider;
		}

		@JsonProperty("type")
		public void setType(String type) {
			this.type = type;
		}

		@JsonProperty("original_type")
		public void setOriginalType(String originalType) {
			this.originalType = originalType;
		}

		@JsonProperty("html")
		public void setHtml(String html) {
			this.html = html;
		}
	}
}
