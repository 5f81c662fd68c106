/*
 * Builds a 25-item feed of anonymous AbstractArticle stubs whose only real behaviour is their
 * content type, then checks the size filterHeadlines returns for three allowed-type sets, one that
 * stays below the cap and two that exceed it.
 */
package com.alravik.android.news.utils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.impl.AbstractArticle;
import com.alravik.android.content.news.articles.impl.BodyElementImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Checks the content type filtering and the 20-item cap of NewsUiHelper.filterHeadlines.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsUiHelperTest
{

    @Test
    public void testFilterArticles() {
        // Fixture counts: 18 TEXT, 4 LIVEVIDEO and 3 EXTERNAL_URL, so each size assertion below
        // follows from these totals.
        final Content.ContentType[] type = {
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.LIVEVIDEO,
                Content.ContentType.EXTERNAL_URL,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.TEXT,
                Content.ContentType.LIVEVIDEO,
                Content.ContentType.LIVEVIDEO,
                Content.ContentType.LIVEVIDEO,
                Content.ContentType.EXTERNAL_URL,
                Content.ContentType.EXTERNAL_URL

        };

        List<Content> feed = new ArrayList<Content>();
        // One stub per fixture entry, so the feed order matches the type array order.
        for ( Content.ContentType t: type ) {
            feed.add(createArticle(t));
        }

        // The fixture holds more items than the cap of 20 in filterHeadlines.
        assertEquals(25, feed.size());

        List<Content>  list;
        // TEXT plus EXTERNAL_URL matches 18 + 3 = 21 items, which the cap cuts to 20.
        list = NewsUiHelper.filterHeadlines(feed,new Content.ContentType[]{Content.ContentType.TEXT,Content.ContentType.EXTERNAL_URL });
        assertEquals(20, list.size());

        // Allowing all three types matches all 25 items, which are also cut to 20.
        list = NewsUiHelper.filterHeadlines(feed,new Content.ContentType[]{Content.ContentType.TEXT,Content.ContentType.EXTERNAL_URL,Content.ContentType.LIVEVIDEO });
        assertEquals(20, list.size());

        // TEXT alone matches 18, below the cap, so nothing is cut; this is the only case where the
        // raw filter count shows through.
        list = NewsUiHelper.filterHeadlines(feed,new Content.ContentType[]{Content.ContentType.TEXT });
        assertEquals(18, list.size());
    }

    /**
     * Returns an article stub whose getContentType yields the given type; its body elements are
     * null and the setter ignores its input, since filterHeadlines reads only the content type.
     */
    private AbstractArticle createArticle( final Content.ContentType neededType){
        AbstractArticle impl = new AbstractArticle() {

            @Override
            public List<? extends BodyElement> getBodyElements() {
                return null;
            }

            @Override
            @JsonProperty("body")
            public void setBodyElements(List<BodyElementImpl> bodyElements) {
            }

            @Override
            public Content.ContentType getContentType() {
                return neededType;
            }
        };
        return impl;
    }

}
