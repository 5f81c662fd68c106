/*
 * Article subtype for a promoted external link. Its content type is EXTERNAL_URL, it exposes that
 * type's canonical name as the JSON type field, and after the shared article checks its transform
 * also requires a URL.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.List;

public class Promo extends AbstractArticle implements Article, Content, Transformable {

	@Override
	@JsonProperty("body")
	public List<? extends BodyElement> getBodyElements() {
		return null;
	}

	@Override
	@JsonProperty("body")
	public void setBodyElements(List<BodyElementImpl> body) {

	}

	@Override
	@JsonIgnore
	public ContentType getContentType() {
		return Content.ContentType.EXTERNAL_URL;
	}

	/**
	 * Written out as the JSON type field and derived from the content type, not stored.
	 */
	@JsonProperty("type")
	public String getType() {
		return getContentType().getCanonicalName();
	}

	@Override
	public void transform() throws InvalidEntityException {
		super.transform();
		// url is inherited from AbstractArticle and is checked only after super.transform has run.
		if (url == null) {
			throw new InvalidEntityException("no promo url");
		}
	}
}
