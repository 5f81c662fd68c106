/*
 * Holds a feed of short articles that Jackson fills from the JSON items array; transform only
 * makes sure the list is non-null and does not itself call transform on the articles.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.MicroArticle;
import com.alravik.android.content.news.articles.entities.MicroFeed;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MicroFeedImpl implements MicroFeed, Transformable {

	private List<MicroArticleImpl> contents;

	@Override
	public List<? extends MicroArticle> getContents() {
		return contents;
	}

	@JsonProperty("items")
	public void setItems(List<MicroArticleImpl> contents) {
		this.contents = contents;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// A feed with no items field gets an empty list, so once transform has run, callers can
		// iterate getContents without a null check.
		if (contents == null) {
			contents = new ArrayList<>();
		}
	}
}
