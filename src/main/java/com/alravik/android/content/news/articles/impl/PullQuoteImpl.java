/*
 * Asset holding a quotation and its attribution, read from the JSON quote and author fields with
 * unknown fields ignored. transform runs the base asset checks and then rejects the asset when
 * GeneralUtilities.isNull reports the quote as missing; the attribution is optional and may stay
 * null.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.PullQuote;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PullQuoteImpl extends AssetImpl implements PullQuote, Transformable {

	private String quote;
	private String attribution;

	@JsonProperty("quote")
	public void setPullQuote(String quote) {
		this.quote = quote;
	}

	@JsonProperty("author")
	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

	@Override
	public String getPullQuote() {
		return quote;
	}

	@Override
	@JsonIgnore
	public String getAttribution() {
		return this.attribution;
	}

	@Override
	public Content.ContentType getContentType() {
		return Content.ContentType.PULLQUOTE;
	}

	/**
	 * Written out as the JSON type field, using the canonical name of the PULLQUOTE content type.
	 */
	@JsonProperty("type")
	public String getType() {
		return getContentType().getCanonicalName();
	}

	@Override
	public void transform() throws InvalidEntityException {
		super.transform();
		if (GeneralUtilities.isNull(quote)) {
			throw new InvalidEntityException("No quote");
		}
	}
}
