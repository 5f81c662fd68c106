/*
 * Holds one short article that Jackson fills through the annotated setters, ignoring unknown JSON
 * fields; transform then normalises the stored values in place. Getters return the fields as they
 * stand, so they show normalised values only after transform has run.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.MicroArticle;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MicroArticleImpl implements MicroArticle, Transformable {

	protected String description;
	protected String headline;
	protected long id;
	/**
	 * Never read from JSON; transform derives it from whether the cleaned description is non-null.
	 */
	protected boolean hasDescription;
	protected String thumbnailUrl;

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getHeadline() {
		return headline;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public boolean hasDescription() {
		return hasDescription;
	}

	@JsonProperty("description")
	public void setDescription(String description) {
		this.description = description;
	}

	@JsonProperty("headline")
	public void setHeadline(String headline) {
		this.headline = headline;
	}

	@JsonProperty("id")
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The thumbnail comes from the JSON field processedThumbnail, not from a field named
	 * thumbnailUrl.
	 */
	@JsonProperty("processedThumbnail")
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public void transform() throws InvalidEntityException {
		headline = GeneralUtilities.nullToEmpty(headline);
		// hasDescription must be taken from the extraNullChecker result before the null is
		// replaced with an empty string below; with the steps swapped it would always be true.
		description = GeneralUtilities.extraNullChecker(description);
		hasDescription = (description != null);
		if (description == null) {
			description = "";
		}
		thumbnailUrl = GeneralUtilities.sanitizeUriString(thumbnailUrl);
	}
}
