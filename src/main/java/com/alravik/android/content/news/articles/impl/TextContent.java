/*
 * Text article whose body is a list of elements, some of which point to assets by id. transform
 * runs the shared article checks and requires a body list. It then drops each asset-reference
 * element whose parsed id matches none of this article's assets.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TextContent extends AbstractArticle implements Article, Content, Transformable {

	protected List<BodyElementImpl> bodyElements;

	@Override
	public List<? extends BodyElement> getBodyElements() {
		return bodyElements;
	}

	@Override
	public void setBodyElements(List<BodyElementImpl> bodyElements) {
		this.bodyElements = bodyElements;
	}

	@Override
	@JsonIgnore
	public ContentType getContentType() {
		return Content.ContentType.TEXT;
	}

	@Override
	public void transform() throws InvalidEntityException {
		super.transform();
		if (bodyElements == null) {
			throw new InvalidEntityException("null bodyElements");
		}
		// Collecting the asset ids into a set first makes each reference check a single lookup
		// rather than a scan of all assets.
		Set<Long> assetIds = new HashSet<>();
		for (Asset asset : getAssets()) {
			assetIds.add(asset.getId());
		}
		// An explicit iterator is needed because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<BodyElementImpl> i = bodyElements.iterator();
		while (i.hasNext()) {
			BodyElement element = i.next();
			if (element instanceof BodyAssetReference) {
				// For example, a value "42" with assets 7 and 9 parses to an id that is not in
				// assetIds, so its element is removed.
				long assetId = GeneralUtilities.safelyParseLong(element.getValue());
				if (!assetIds.contains(assetId)) {
					// remove references to assets that aren't among this article's assets
					i.remove();
				}
			}
		}
	}
}
