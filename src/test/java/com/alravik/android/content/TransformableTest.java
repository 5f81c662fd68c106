/*
 * Exercises JSON deserialization of the app's navigation, news, gallery, poll, snapshot and
 * weather feeds, running under Robolectric. Each test builds a JSON literal, turns it into bytes
 * and reads it through the mapper from Parser.getObjectMapper into a concrete target class. It
 * then asserts through the matching interface view. Transform tests check that fields land in the
 * right getters. Validity tests check two things: that invalid children are dropped while their
 * parent survives, and that a feed missing a required part comes back from readValue as null
 * rather than throwing. The tests share no state; each one fetches its own mapper and rebuilds its
 * input.
 */
package com.alravik.android.content;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.nav.impl.NavigationImpl;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.entities.GalleryFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.impl.BreakingNewsFeedImpl;
import com.alravik.android.content.news.articles.impl.ContentFeedImpl;
import com.alravik.android.content.news.articles.impl.GalleryFeedImpl;
import com.alravik.android.content.news.articles.impl.Promo;
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll;
import com.alravik.android.content.news.coachespoll.impl.CoachesPollImpl;
import com.alravik.android.content.news.snapshots.entities.SnapShotQuestion;
import com.alravik.android.content.news.snapshots.entities.Snapshot;
import com.alravik.android.content.news.snapshots.impl.QuestionFeedImpl;
import com.alravik.android.content.news.snapshots.impl.SnapshotFeed;
import com.alravik.android.content.news.weather.entities.DailyForecast;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.content.news.weather.impl.LocationQueryResult;
import com.alravik.android.content.news.weather.impl.WeatherFeed;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Tests deserializing of Transformables (Content, Location, etc).
 *
 */
@RunWith(RobolectricTestRunner.class)
public class TransformableTest {

    /**
     * Test Nav transformation from JSON
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testNavTransform() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        // Each test takes the mapper from Parser instead of constructing one. The filtering and
        // null results asserted throughout describe that configured mapper working together with
        // the target classes, so a change to either can move these expectations.
        ObjectMapper om = Parser.getObjectMapper();

        // The top level has Name and Entities. Each entity carries Name, an Attributes object with
        // node-active, type and display, and Children. There are two active folders: Parent 0
        // holds a headlines child and a photogallery child, and Parent 1 holds one photogallery
        // child. Leaf nodes give Children as JSON null.
        String s = "{\"Name\":\"Test top\",\"Entities\": ["
                + "{\"Name\": \"Parent 0\", \"Attributes\": {\"node-active\":true,\"type\":\"folder\",\"display\":\"Parent 0\"},\"Children\": ["
                + "{\"Name\": \"Child 0-0\", \"Attributes\": {\"feedUrlSuffixPhone\": \"Child 0-0\", \"node-active\": true, \"feedUrlSuffixTablet\": \"Child 0\", \"type\": \"headlines\", \"display\": \"Child 0\" },\"Children\": null },"
                + "{\"Name\": \"Child 0-1\", \"Attributes\": {\"node-active\": true, \"type\": \"photogallery\", \"display\": \"Child 0-1\", \"id\": \"1410095\" },\"Children\": null }"
                + "]},"
                + "{\"Name\": \"Parent 1\", \"Attributes\": {\"node-active\": true, \"type\": \"folder\", \"display\": \"Parent 1\" },\"Children\": ["
                + "{\"Name\": \"Child 1-0\", \"Attributes\": {\"node-active\": true, \"type\": \"photogallery\", \"display\": \"Child 1-0\", \"id\": \"1410096\" },\"Children\": null }"
                + "]}"
                + "] }";

        // getBytes uses the platform default charset. Every character in these literals is ASCII,
        // so the bytes come out the same under any ASCII-compatible default.
        byte[] b = s.getBytes();

        // readValue with NavigationImpl.class already returns that type; the cast only narrows it
        // to the Navigation interface the assertions use. A non-null result is expected here
        // because Child 0-0 is an active headlines module inside an active folder, unlike the feed
        // in the headlines-requirement test, which comes back null.
        Navigation nc = (Navigation) om.readValue(b, NavigationImpl.class);
        assertNotNull("Deserialized Navigation is null", nc);

        NavModule nm;
        NavModule child;

        // getAllModules counts only top-level entities. Two folders and three children go in, and
        // the expected size is 2, so the children are reached through their parents and are not
        // counted here.
        assertEquals("Expecting two modules", 2, nc.getAllModules().size());

        // test first NavModule with two children
        nm = nc.getModuleByName("Parent 0");
        assertNotNull("Parent 0 not found", nm);
        assertEquals("Expecting two children", 2, nm.getChildren().size());

        // getModuleByName on a NavModule searches that module's children by the Name field, not by
        // the display attribute. Child 0-0 is found by its Name even though its display value is
        // "Child 0".
        child = nm.getModuleByName("Child 0-0");
        assertNotNull("Child 0-0 not found", child);
        child = nm.getModuleByName("Child 0-1");
        assertNotNull("Child 0-1 not found", child);

        // test second NavModule with one child
        nm = nc.getModuleByName("Parent 1");
        assertNotNull("Parent 1 not found", nm);
        // Parent 1 has a single photogallery child. A folder is kept even when it has no headlines
        // child of its own, as long as the feed as a whole has one somewhere.
        assertEquals("Expecting one child", 1, nm.getChildren().size());

        child = nm.getModuleByName("Child 1-0");
        assertNotNull("Child 1-0 not found", child);

    }

    /**
     * Test nav module OK  with item not having an "Attributes" property.
     *
     * Nav modules without Attributes can be skipped.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testNavTransformValidity() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // There are five top-level entities, each probing one rule. The first parent has an empty
        // Attributes object. The next folder holds a child with no Attributes key at all. One
        // parent has node-active false. Another folder holds only a node-active false child, which
        // also lacks a Children key. The last folder holds an active headlines child so the
        // overall feed stays valid.
        String s = "{\"Name\":\"Test top\",\"Entities\": ["
                + "{\"Name\": \"No-attributes parent\",\"Attributes\": {},\"Children\": ["
                + "{\"Name\": \"Child 0\",\"Attributes\": {\"feedUrlSuffixPhone\": \"Child 0\",\"node-active\": true,\"feedUrlSuffixTablet\": \"Child 0\",\"type\": \"headlines\",\"display\": \"Child 0\" },\"Children\": null },"
                + "{\"Name\": \"Child 1\",\"Attributes\": {\"node-active\": true,\"type\": \"photogallery\",\"display\": \"Child 1\",\"id\": \"1410095\" },\"Children\": null }"
                + "]},"
                + "{\"Name\": \"Has no-attributes child\",\"Attributes\": {\"node-active\": true,\"type\": \"folder\",\"display\": \"Has no-attributes child\" },\"Children\": ["
                + "{\"Name\": \"No-attributes child\",\"Children\": null }"
                + "]},"
                + "{\"Name\": \"Inactive parent\",\"Attributes\": {\"node-active\": false,\"type\": \"folder\",\"display\": \"Life\" },\"Children\": ["
                + "{\"Name\": \"Child 0\",\"Attributes\": {\"feedUrlSuffixPhone\": \"Child 0\",\"node-active\": true,\"feedUrlSuffixTablet\": \"Child 0\",\"type\": \"headlines\",\"display\": \"Child 0\" },\"Children\": null }"
                + "]},"
                + "{\"Name\": \"Has inactive child\",\"Attributes\": {\"node-active\": true,\"type\": \"folder\",\"display\": \"Has inactive child\" },\"Children\": ["
                + "{\"Name\": \"Inactive Child 1\",\"Attributes\": {\"feedUrlSuffixPhone\": \"Inactive Child 1\",\"node-active\": false,\"feedUrlSuffixTablet\": \"Inactive Child 1\",\"type\": \"headlines\",\"display\": \"Inactive Child 1\" }}"
                + "] },"
                + "{\"Name\": \"Folder with headlines module for valid overall nav\",\"Attributes\": {\"node-active\": true,\"type\": \"folder\",\"display\": \"Normal parent\" },\"Children\": ["
                + "{\"Name\": \"Normal Child 0\",\"Attributes\": {\"feedUrlSuffixPhone\": \"Normal Child 0\",\"node-active\": true,\"feedUrlSuffixTablet\": \"Normal Child 0\",\"type\": \"headlines\",\"display\": \"Normal Child 0\" },\"Children\": null }"
                + "]}"
                + "] }";

        byte[] b = s.getBytes();

        // The last folder's active headlines child is what keeps this result non-null. Without
        // such a folder the same kind of input yields null, as the next test shows.
        Navigation nc = (Navigation) om.readValue(b, NavigationImpl.class);
        assertNotNull("Deserialized Navigation is null", nc);

        NavModule nm;

        // Five entities go in and three are expected out. The two folders looked up below must be
        // among the three. That leaves the empty-Attributes parent, the inactive parent and the
        // final headlines folder, and the final folder is the one that satisfies the headlines
        // requirement.
        assertEquals("Expecting three modules", 3, nc.getAllModules().size());

        // test module with no-attributes child
        nm = nc.getModuleByName("Has no-attributes child");
        assertNotNull("Module with no-attributes child not found", nm);
        // The parent survives with zero children. Discarding an invalid child (here, one with no
        // Attributes key) does not remove the folder that held it.
        assertEquals("No-attributes child not discarded", 0, nm.getChildren().size());


        // test headlines Feed Module that has active=false (inactive module is discarded)
        nm = nc.getModuleByName("Has inactive child");
        assertNotNull("Module with inactive child not found", nm);
        // This parent's only child has node-active false and is removed, again leaving an active
        // folder with an empty child list rather than dropping the folder.
        assertEquals("Inactive child not discarded", 0, nm.getChildren().size());

    }

    /**
     * Test nav module OK  with folder having a headlines module
     *
     * Nav without an active headlines module is discarded
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testNavTransformHeadlinesRequirementValidity() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // The entities are the same as in the previous test except that the final headlines folder
        // is gone. The no-attributes child now has an empty Attributes object instead of no key.
        String s = "{\"Name\":\"Test top\",\"Entities\": ["
                + "{\"Name\": \"No-attributes parent\", \"Attributes\": {},\"Children\": ["
                + "{\"Name\": \"Child 0\", \"Attributes\": {\"feedUrlSuffixPhone\": \"Child 0\", \"node-active\": true, \"feedUrlSuffixTablet\": \"Child 0\", \"type\": \"headlines\", \"display\": \"Child 0\" },\"Children\": null },"
                + "{\"Name\": \"Child 1\", \"Attributes\": {\"node-active\": true, \"type\": \"photogallery\", \"display\": \"Child 1\", \"id\": \"1410095\" },\"Children\": null }"
                + "]},"
                + "{\"Name\": \"Has no-attributes child\", \"Attributes\": {\"node-active\": true, \"type\": \"folder\", \"display\": \"Has no-attributes child\" },\"Children\": ["
                + "{\"Name\": \"No-attributes child\", \"Attributes\": {},\"Children\": null }"
                + "]},"
                + "{\"Name\": \"Inactive parent\", \"Attributes\": {\"node-active\": false, \"type\": \"folder\", \"display\": \"Life\" },\"Children\": ["
                + "{\"Name\": \"Child 0\", \"Attributes\": {\"feedUrlSuffixPhone\": \"Child 0\", \"node-active\": true, \"feedUrlSuffixTablet\": \"Child 0\", \"type\": \"headlines\", \"display\": \"Child 0\" },\"Children\": null }"
                + "]},"
                + "{\"Name\": \"Has inactive child\", \"Attributes\": {\"node-active\": true, \"type\": \"folder\", \"display\": \"Has inactive child\" },\"Children\": ["
                + "{\"Name\": \"Inactive Child 1\", \"Attributes\": {\"feedUrlSuffixPhone\": \"Inactive Child 1\", \"node-active\": false, \"feedUrlSuffixTablet\": \"Inactive Child 1\", \"type\": \"headlines\", \"display\": \"Inactive Child 1\" }}"
                + "] }"
                + "] }";

        byte[] b = s.getBytes();

        // Headlines children still appear in the input. However, each one sits under an
        // empty-Attributes parent or an inactive parent, or is itself node-active false, so none
        // counts toward the headlines requirement.
        Navigation nc = (Navigation) om.readValue(b, NavigationImpl.class);
        // The feed-level rule makes readValue return null instead of throwing. Callers must
        // therefore null-check the result even when the JSON parses cleanly.
        assertNull("Nav feed without active headlines module should fail validity check", nc);
    }


    /**
     * Test ContentFeed transformation from JSON
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testArticleFeedTransform()  throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // The feed has an attributes block and an Items.content list (note the capital I) with two
        // entries. The first is a text article with ssts, url, shortUrl and three assets: an image
        // with id 1, a video with id 2 and a gallery with id 3. The second is a promo item whose
        // only body element is of type asset and which has no assets list.
        String s = "{"
                + "\"attributes\":{\"site\":\"1\",\"api\":\"v1\",\"front\":\"home_mobile\",\"layout\":\"Mobile\",\"aws\":\"news/main\"},"
                + "\"Items\":{"
                + "\"content\":["
                + "{\"articleBody\":[{\"type\":\"text\",\"value\":\"\"}],"
                + "\"id\":4934741,\"type\":\"text\",\"sourceOrganization\":\"NEWSDESK\",\"unit_test\":\"Transform tests\","
                + "\"ssts\":{\"section\":\"news\",\"subsection\":\"politics\",\"topic\":\"\",\"subtopic\":\"\"},"
                + "\"url\":\"http://www.newsdesk.example/story1/\",\"shortUrl\":\"http://short.example/1\","
                + "\"assets\":["
                + "{\"id\":1,\"type\":\"image\",\"status\":\"published\",\"unit_test\":\"Image transform test\",\"ssts\":{\"section\":null,\"subsection\":null,\"topic\":null,\"subtopic\":null},"
                + "\"cst\":\"news\","
                + "\"crops\":{\"1_1\":\"http://1_1.jpg\",\"4_3\":\"http://4_3.jpg\"}},"
                + "{\"id\":2,\"type\":\"video\",\"status\":\"published\",\"unit_test\":\"Empty video renditions\","
                + "\"thumbnail\":\"http://videos.newsdesk.example/thumbnail.jpg\",\"videoStill\":\"http://videos.newsdesk.example/still.jpg\","
                + "\"cst\":\"news/usanow\","
                + "\"renditions\":["
                + "{\"contentUrl\":\"http://videos.newsdesk.example/2014/01/3113485040001.mp4\",\"bitrate\":144347,\"audioOnly\":false}"
                + "],\"FlvUrl\":\"http://videos.newsdesk.example/2014/01/3113491362001.mp4\"},"
                + "{\"id\":3,\"type\":\"gallery\",\"cst\":\"sports/basketball/college\","
                + "\"crops\":{\"1_1\":\"http://cdn.newsdesk.example/-mm-/cc975ba14d2931eac2a415408c83a1da6abbc4c6/c=0-0-3056-3056/local/-/media/NEWSDESK/NEWSDESK/2014/01/26//1390718216000-USP-NCAA-Basketball-Kansas-at-Texas-Christian-002.jpg\","
                + "\"4_3\":\"http://cdn.newsdesk.example/-mm-/cc975ba14d2931eac2a415408c83a1da6abbc4c6/c=0-0-3056-3056/local/-/media/NEWSDESK/NEWSDESK/2014/01/26//1390718216000-USP-NCAA-Basketball-Kansas-at-Texas-Christian-002.jpg\"}}"
                + "]},"
                + "{\"articleBody\":[{\"type\":\"asset\",\"value\":\"\"}],\"id\":4934213,\"type\":\"promo\",\"sourceOrganization\":\"NEWSDESK\","
                + "\"ssts\":{\"section\":\"sports\",\"subsection\":\"\",\"topic\":\"\",\"subtopic\":\"\"},\"url\":\"http://promo/\"}"
                + "]"
                + "}}";

        // Do the unmarshalling to ContentFeed
        byte[] b = s.getBytes();
        // The cast narrows ContentFeedImpl to the ContentFeed interface. getContents is then
        // indexed by position, so the order of the JSON content array is the order asserted below.
        ContentFeed lf = (ContentFeed) om.readValue(b, ContentFeedImpl.class);
        assertNotNull("Deserialized ContentFeed is null", lf);

        // check contents inside the ContentFeed
        assertNotNull("Feed content is null", lf.getContents());
        // Both items survive. A promo with no assets and no title is therefore valid, while the
        // validity test shows text items need ssts and an articleBody.
        assertEquals("Expecting two articles", 2, lf.getContents().size());

        // check content type of first element in contents
        Content ci = (Content) lf.getContents().get(0);
        // The JSON type string "text" is expected to map to ContentType.TEXT. The other mappings
        // used here are "video" to VIDEO, "gallery" to PHOTOS and "promo" to EXTERNAL_URL.
        assertEquals("Expecting content type 'text'", Content.ContentType.TEXT, ci.getContentType());

        // check methods on text elements that are not used
        Article a = (Article) ci;
        assertNotNull(a.getAbout());
        assertNotNull(a.getAuthor());
        assertNotNull(a.getCopyright());
        assertNotNull(a.getTitle());
        assertNotNull(a.getTopic());
        assertNotNull(a.getSeries());
        assertNotNull(a.getDescription());
        assertEquals(false, a.hasAbout());
        assertEquals(false, a.hasDescription());
        assertEquals(false, a.hasAuthor());


        // check article url + shortUrl
        assertEquals("http://www.newsdesk.example/story1/", a.getUrl());
        // The camel-cased key shortUrl feeds getShortURL. The validity test spells the key as
        // shorturl, and this test does not check whether that spelling is read.
        assertEquals("http://short.example/1", a.getShortURL());

        // Article should have three assets
        assertNotNull("Article assets are null", a.getAssets());
        // All three assets pass. Compare the validity test, where an image without crops, a video
        // without renditions and a gallery without a 1_1 crop are all removed.
        assertEquals("Expecting three assets", 3, a.getAssets().size());

        // Check image asset
        Asset imgAsset = a.getAsset(1L);
        assertEquals(Content.ContentType.IMAGE, imgAsset.getContentType());

        // No caption or credit keys are in the image JSON. Both getters still return non-null
        // while hasCaption and hasCredit report false, following the same pattern as the article
        // fields.
        Image imgi = (Image) imgAsset;
        assertNotNull(imgi.getCaption());
        assertNotNull(imgi.getCredit());
        assertEquals(false, imgi.hasCaption());
        assertEquals(false, imgi.hasCredit());
        assertEquals("http://4_3.jpg", imgi.getCrop("4_3"));
        assertEquals("http://cdn.newsdesk.example/-mm-/730360e3aad58e6a73fdefbf691fb5f3013011e2/r=100x100&c=100x100&q=80/http/1_1.jpg/", imgi.getThumbUrl());

        // Check video asset
        Asset vidAsset = a.getAsset(2L);
        assertEquals(Content.ContentType.VIDEO, vidAsset.getContentType());
        // The video JSON has thumbnail, videoStill, renditions and FlvUrl, but no title, credit,
        // length or short description. The following getters expect non-null values for those
        // absent fields too.
        Video vid = (Video) vidAsset;
        assertNotNull(vid.getShortDescription());
        assertNotNull(vid.getCredit());
        assertNotNull(vid.getLength());
        assertNotNull(vid.getTitle());
        // The JSON key videoStill is read through getStillUrl, while thumbnail keeps its own name
        // in getThumbnail. Both URLs come back exactly as supplied.
        assertEquals("http://videos.newsdesk.example/still.jpg", vid.getStillUrl());
        assertEquals("http://videos.newsdesk.example/thumbnail.jpg", vid.getThumbnail());

        // Check assetGallery
        Asset gallAsset = a.getAsset(3L);
        // A JSON asset of type "gallery" is reported as ContentType.PHOTOS and is cast to
        // AssetGallery. Its title is absent from the JSON yet expected non-null.
        assertEquals(Content.ContentType.PHOTOS, gallAsset.getContentType());
        AssetGallery ag = (AssetGallery) gallAsset;
        assertNotNull(ag.getTitle());


        // check second element in contents
        ci = (Content) lf.getContents().get(1);
        assertEquals("Expecting content type 'external URL'", Content.ContentType.EXTERNAL_URL, ci.getContentType());
        Promo promo = (Promo) ci;
        assertEquals("http://promo/", promo.getUrl());

    }

    /**
     * Test ContentFeed validity: invalid articles and assets are removed.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testArticleFeedTransformValidity()  throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // Three items go in. The first has no ssts, and the second has no articleBody or url. The
        // third is complete, but each of its five assets is malformed: an image with no crops, a
        // video with no renditions key, a video with an empty renditions list, a gallery with no
        // crops, and a gallery with only a 1_1 crop. Ids repeat between the first and third items
        // and between assets.
        String s = "{"
                + "\"attributes\":{\"site\":\"1\",\"api\":\"v1\",\"front\":\"home_mobile\",\"layout\":\"Mobile\",\"aws\":\"news/main\"},"
                + "\"Items\":{"
                + "\"content\":["
                + "{\"articleBody\":[{\"type\":\"text\",\"value\":\"No ssts\"}],"
                + "\"id\":4934741,\"type\":\"text\",\"sourceOrganization\":\"NEWSDESK\",\"unit_test\":\"Transform tests\","
                + "\"url\":\"http://www.newsdesk.example/story1/\",\"shorturl\":\"http://short.example/1\"},"
                + "{\"id\":4934213,\"type\":\"text\",\"sourceOrganization\":\"NEWSDESK\",\"unit_test\":\"No BodyElements\","
                + "\"ssts\":{\"section\":\"sports\",\"subsection\":\"\",\"topic\":\"\",\"subtopic\":\"\"}"
                + "},"
                + "{\"articleBody\":[{\"type\":\"text\",\"value\":\"Asset validity tests\"}],"
                + "\"id\":4934741,\"type\":\"text\",\"sourceOrganization\":\"NEWSDESK\",\"shortHeadline\":\"Asset validity tests\",\"unit_test\":\"Asset validity tests\","
                + "\"url\":\"http://www.newsdesk.example/story1/\",\"shorturl\":\"http://short.example/1\",\"ssts\":{\"section\":\"sports\",\"subsection\":\"\",\"topic\":\"\",\"subtopic\":\"\"},"
                + "\"assets\":["
                + "{\"id\":4939753,\"type\":\"image\",\"status\":\"published\",\"unit_test\":\"null crops in image\",\"ssts\":{\"section\":null,\"subsection\":null,\"topic\":null,\"subtopic\":null}},"
                + "{\"id\":4939547,\"type\":\"video\",\"status\":\"published\",\"unit_test\":\"No video renditions\"},"
                + "{\"id\":4939547,\"type\":\"video\",\"status\":\"published\",\"unit_test\":\"Empty video renditions\",\"renditions\":[]},"
                + "{\"id\":4899493,\"type\":\"gallery\",\"unit_test\":\"null crops in gallery\"},"
                + "{\"id\":4899493,\"type\":\"gallery\",\"unit_test\":\"no 16_9 crop in gallery\","
                + "\"crops\":{\"1_1\":\"http://cdn.newsdesk.example/-mm-/cc975ba14d2931eac2a415408c83a1da6abbc4c6/c=0-0-3056-3056/local/-/media/NEWSDESK/NEWSDESK/2014/01/26//1390718216000-USP-NCAA-Basketball-Kansas-at-Texas-Christian-002.jpg\"}"
                + "}"
                + "]"
                + "}"
                + "]"
                + "}}";

        // Do the unmarshalling to ContentFeed
        byte[] b = s.getBytes();
        // Invalid items are removed during the read. The feed object itself is still expected back
        // non-null as long as at least one item survives.
        ContentFeed lf = (ContentFeed) om.readValue(b, ContentFeedImpl.class);
        assertNotNull("Deserialized ContentFeed is null", lf);

        // check contents inside the ContentFeed
        assertNotNull("Feed content is null", lf.getContents());
        // Three in, one out: missing ssts removes the first article and missing articleBody
        // removes the second. The third survives despite sharing the first one's id, so removal
        // goes by content, not by id.
        assertEquals("Expecting one article", 1, lf.getContents().size());

        // check content type
        Content ci = (Content) lf.getContents().get(0);
        assertEquals("Expecting content type 'text'", Content.ContentType.TEXT, ci.getContentType());

        // check the one text item that is left
        Article a = (Article) ci;
        // Only the third item remains. "Asset validity tests" is the text it carries in
        // shortHeadline, in its body and in unit_test, and getTitle is expected to return exactly
        // that string.
        assertEquals("Asset validity tests", a.getTitle());

        // Article should have zero assets
        assertNotNull("Article assets are null", a.getAssets());
        // All five assets are removed, yet the article itself stays. Asset problems do not
        // invalidate the article that holds them, and getAssets comes back as an empty, non-null
        // collection.
        assertEquals("With invalid assets removed, Assets should be empty", true, a.getAssets().isEmpty());
    }


    /**
     * Test BreakingNewsFeed transform. We are expecting one article.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testBreakingNewsFeedTransform()  throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // modules wraps an Items array holding one article of type breakingnewsipad. It carries
        // two ids: id 1234582 is the content id, and breakingNewsId 4045395 is the value the
        // assertions check.
        String s = "{\"modules\": "
                +              "{\"Items\": ["
                +    "{\"articleBody\": [{\"type\": \"text\",\"value\": \"<p>Breaking News ID=4045395</p>\"}],"
                +        "\"id\": 1234582,"
                +        "\"type\": \"breakingnewsipad\","
                +        "\"sourceOrganization\": null,"
                +        "\"headline\": \"Test BN article\","
                +        "\"shortHeadline\": \"KO Test 12: 12-17-13\","
                +        "\"description\": \"Gambling Vegas\","
                +        "\"storyHighlights\": null,"
                +        "\"dateCreated\": \"2013-11-13T14:14:20Z\","
                +        "\"dateModified\": \"2013-11-13T14:20:33Z\","
                +        "\"ssts\": {\"section\": \"travel\",\"subsection\": null,\"topic\": null,\"subtopic\": null,\"storysubject\": null},"
                +        "\"series\": \"\","
                +        "\"author\": null,"
                +        "\"url\": \"http://www.newsdesk.example/story/travel/flights/2013/05/13/saudi-pressure-cooker-arrest/2156049/\","
                +        "\"shortUrl\": \"http://short.example/13Vpvns\","
                +        "\"firstAsset\": 0,"
                +        "\"copyright\": null,"
                +        "\"breakingNewsId\": 4045395,"
                +        "\"aws\": \"travel\","
                +        "\"assets\": []}"
                +     "]}}";

                // Do the unmarshalling to BreakingNewsFeed
                byte[] b = s.getBytes();
                // The cast narrows BreakingNewsFeedImpl to BreakingNewsFeed. The feed is expected
                // non-null because its single item carries a breakingNewsId.
                BreakingNewsFeed bnArticles = (BreakingNewsFeed) om.readValue(b, BreakingNewsFeedImpl.class);
                assertNotNull("Deserialized BreakingNewsArticles is null", bnArticles);

                // check contents inside the BreakingNewsFeed
                assertNotNull("Feed content is null", bnArticles.getBreakingNewsArticles());
                assertEquals("Expecting one article", 1, bnArticles.getBreakingNewsArticles().size());
                // getBreakingNewsId returns the breakingNewsId field as a long, so the expected
                // value is 4045395L rather than the item id 1234582. The list element needs a cast
                // to BreakingNewsArticle before that getter is reachable.
                assertEquals(4045395L, ((BreakingNewsArticle) bnArticles.getBreakingNewsArticles().get(0)).getBreakingNewsId());

    }

    /**
     * Test BreakingNewsFeed transform Validity.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testBreakingNewsFeedTransformValidity()  throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        BreakingNewsFeed bnArticles;


        String s;
        byte[] b;

        // No module
        s = "{\"layout\": null}";
        b = s.getBytes();
        // With no modules key at all, the whole feed is expected back as null rather than as an
        // empty feed.
        bnArticles = (BreakingNewsFeed) om.readValue(b, BreakingNewsFeedImpl.class);
        assertEquals("Expect null if no module", bnArticles, null);

        // Null items
        s = "{\"layout\": null,\"modules\": {}}";
        b = s.getBytes();
        // A modules object without an Items key also yields null, so the Items list is required,
        // not optional.
        bnArticles = (BreakingNewsFeed) om.readValue(b, BreakingNewsFeedImpl.class);
        assertEquals("Expect null if null items in module", bnArticles, null);

        // Empty items
        s = "{\"layout\": null,\"modules\": {\"Items\": []}}";
        b = s.getBytes();
        // An empty Items array yields null as well. The feed needs at least one valid article to
        // exist.
        bnArticles = (BreakingNewsFeed) om.readValue(b, BreakingNewsFeedImpl.class);
        assertEquals("Expect null if empty items in module", bnArticles, null);

        // Missing Breaking News ID
        s = "{\"layout\": null,\"modules\": "
                +              "{\"Items\": ["
                +    "{\"articleBody\": [{\"type\": \"text\",\"value\": \"<p>No Breaking News ID</p>\"}],"
                +        "\"id\": 1234582,"
                +        "\"type\": \"breakingnewsipad\","
                +        "\"sourceOrganization\": null,"
                +        "\"headline\": \"Test BN article\","
                +        "\"shortHeadline\": \"KO Test 12: 12-17-13\","
                +        "\"description\": \"Gambling Vegas\","
                +        "\"dateCreated\": \"2013-11-13T14:14:20Z\","
                +        "\"dateModified\": \"2013-11-13T14:20:33Z\","
                +        "\"ssts\": {\"section\": \"travel\",\"subsection\": null,\"topic\": null,\"subtopic\": null},"
                +        "\"series\": \"\","
                +        "\"author\": null,"
                +        "\"url\": \"http://www.newsdesk.example/story/travel/flights/2013/05/13/saudi-pressure-cooker-arrest/2156049/\","
                +        "\"shortUrl\": \"http://short.example/13Vpvns\","
                +        "\"firstAsset\": 0,"
                +        "\"copyright\": null,"
                +        "\"aws\": \"travel\","
                +        "\"assets\": []}"
                +     "]}}";
        b = s.getBytes();
        bnArticles = (BreakingNewsFeed) om.readValue(b, BreakingNewsFeedImpl.class);
        // The only item lacks breakingNewsId, leaving zero valid articles. The outcome is the same
        // null as the empty Items case.
        assertEquals("Expect null if only item has no BN ID", bnArticles, null);

        // Valid overall BN feed. Verify that invalid article (no BN-ID) is skipped.
        s = "{\"layout\": null,\"modules\": {\"Items\": "
                +   "[{\"articleBody\": [{\"type\": \"text\",\"value\": \"<p>Breaking News ID=4045395</p>\"}],"
                +        "\"id\": 1234582,"
                +        "\"type\": \"breakingnewsipad\","
                +        "\"sourceOrganization\": null,"
                +        "\"headline\": \"Test BN article\","
                +        "\"shortHeadline\": \"KO Test 12: 12-17-13\","
                +        "\"description\": \"Gambling Vegas\","
                +        "\"dateCreated\": \"2013-11-13T14:14:20Z\","
                +        "\"dateModified\": \"2013-11-13T14:20:33Z\","
                +        "\"ssts\": {\"section\": \"travel\",\"subsection\": null,\"topic\": null,\"subtopic\": null},"
                +        "\"series\": \"\","
                +        "\"author\": null,"
                +        "\"url\": \"http://www.newsdesk.example/story/travel/flights/2013/05/13/saudi-pressure-cooker-arrest/2156049/\","
                +        "\"shortUrl\": \"http://short.example/13Vpvns\", "
                +        "\"firstAsset\": 0,"
                +        "\"copyright\": null,"
                +        "\"aws\": \"travel\","
                +        "\"assets\": []},"
                +     "{\"articleBody\": [{\"type\": \"text\",\"value\": \"<p>Breaking News ID=4045395</p>\"}],"
                +        "\"id\": 1234582,"
                +        "\"type\": \"breakingnewsipad\","
                +        "\"sourceOrganization\": null,"
                +        "\"headline\": \"Test BN article\","
                +        "\"shortHeadline\": \"KO Test 12: 12-17-13\","
                +        "\"byline\": null,"
                +        "\"editedHeadline\": null,"
                +        "\"storyabstract\": null,"
                +        "\"description\": \"Gambling Vegas\","
                +        "\"storyhighlights\": null,"
                +        "\"dates\": {\"embargodate\": \"2013-11-13T09:20:33.3020286-05:00\",\"feeddateline\": \"2013-11-13T09:20:33.3020286-05:00\",\"dateCreated\": \"2013-11-13T14:14:20Z\",\"dateModified\": \"2013-11-13T14:20:33Z\"},"
                +        "\"ssts\": {\"section\": \"travel\",\"subsection\": null,\"topic\": null,\"subtopic\": null},"
                +        "\"series\": \"\","
                +        "\"author\": null,"
                +        "\"url\": \"http://www.newsdesk.example/story/travel/flights/2013/05/13/saudi-pressure-cooker-arrest/2156049/\","
                +        "\"shortUrl\": \"http://short.example/13Vpvns\","
                +        "\"firstAsset\": 0,"
                +        "\"copyright\": null,"
                +        "\"breakingNewsId\": 4045395,"
                +        "\"aws\": \"travel\","
                +        "\"assets\": []}"
                +  "]}}";
        b = s.getBytes();
        bnArticles = (BreakingNewsFeed) om.readValue(b, BreakingNewsFeedImpl.class);
        assertNotNull("Deserialized BreakingNewsArticles is null", bnArticles);
        assertNotNull("Feed content is null", bnArticles.getBreakingNewsArticles());
        // Two in, one out: the article without breakingNewsId is skipped and the feed survives
        // with the remaining one, unlike the single-item case above, which returned null.
        assertEquals("Expecting one article", 1, bnArticles.getBreakingNewsArticles().size());
        assertEquals(4045395L, ((BreakingNewsArticle) bnArticles.getBreakingNewsArticles().get(0)).getBreakingNewsId());

    }

    /**
     * Test Gallery transformation from JSON.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testGalleryFeedTransform() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // The gallery JSON has no title key; its id is a quoted string and its date is in ISO
        // form. The first slide has both 1_1 and 4_3 crops, and the second has only a 4_3 crop.
        String s = "{"
                + "\"unit_test\":\"Null gallery title\","
                + "\"id\":\"5043859\",\"date\":\"2014-01-27T15:27:26Z\","
                + "\"slides\":["
                + "{\"id\":5043961,\"type\":\"image\",\"status\":\"Published\",\"url\":\"\",\"mobileUrl\":\"\",\"crops\":"
                + "{\"1_1\":\"http://newsdesk.example/thumbnail.jpg\",\"4_3\":\"http://newsdesk.example/image.jpg\"}},"
                + "{\"id\":5043957,\"type\":\"image\",\"status\":\"Published\",\"url\":\"\",\"mobileUrl\":\"\",\"crops\":"
                + "{\"4_3\":\"http://newsdesk.example/image.jpg\"}}"
                + "]}";

        // Do the unmarshalling to Gallery
        byte[] b = s.getBytes();
        // The cast narrows GalleryFeedImpl to GalleryFeed. Here the first slide has a 1_1 crop, so
        // the gallery is expected to survive validity.
        GalleryFeed gal = (GalleryFeed) om.readValue(b, GalleryFeedImpl.class);
        // getTitle is expected non-null even though the JSON has no title key. Only non-null
        // slides are asserted here; their count after filtering is covered by the validity test.
        assertNotNull("Deserialized Gallery is null", gal);

        // check slides
        assertNotNull("Feed content is null", gal.getSlides());

        // Check Title
        assertNotNull(gal.getTitle());
    }

    /**
     * Test Gallery Validity. A gallery must have a thumbnail. Slides without thumbnails
     * are removed. If the slides list is empty after removal, we deem the gallery invalid.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testGalleryFeedTransformValidity() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        String s;
        byte[] b;

        GalleryFeed gal;

        // Null slides
        s = "{\"title\":\"Test gallery\",\"id\":\"5043859\",\"date\":\"01/30/2014 09:07:22\"}";
        b = s.getBytes();
        gal = (GalleryFeed) om.readValue(b, GalleryFeedImpl.class);
        // No slides key means readValue is expected to return null for the whole gallery.
        assertEquals("Expect null if null slides", gal, null);

        // Empty slides
        s = "{\"title\":\"Test gallery\",\"id\":\"5043859\",\"date\":\"01/30/2014 09:07:22\",\"slides\":[]}";
        b = s.getBytes();
        gal = (GalleryFeed) om.readValue(b, GalleryFeedImpl.class);
        // An empty slides array also yields null. The dates here use the 01/30/2014 09:07:22 form,
        // but the last case below uses the same form and still succeeds, so the slides cause the
        // null here, not the date.
        assertEquals("Expect null if empty slides", gal, null);

        // Gallery whose only slide has no thumbnail. After validity check, Gallery should be null.
        s = "{\"title\":\"Test gallery\","
                + "\"id\":\"5043859\",\"date\":\"01/30/2014 09:07:22\","
                + "\"slides\":["

                + "{\"id\":5043957,\"position\":2,\"type\":\"image\",\"status\":\"Published\",\"url\":\"\",\"mobileUrl\":\"\","
                + "\"ssts\":{\"section\":null,\"subsection\":null,\"topic\":null,\"subtopic\":null},"
                + "\"crops\":{\"4_3\":\"http://newsdesk.example/image.jpg\"}}"
                + "]}";
        b = s.getBytes();
        gal = (GalleryFeed) om.readValue(b, GalleryFeedImpl.class);
        // The single slide has only a 4_3 crop, which the test treats as having no thumbnail. It
        // is removed, the slide list becomes empty, and the gallery is expected back as null.
        assertEquals("Expect null if only slide has no thumbnail", gal, null);

        // Gallery with first slide with thumbnail, second slide without thumbnail. After validity check, Gallery
        // should have first slide.
        s = "{\"title\":\"Test gallery\","
                + "\"id\":\"5043859\",\"date\":\"01/30/2014 09:07:22\","
                + "\"slides\":[" +
                "{\"id\":5043961,\"type\":\"image\",\"status\":\"Published\",\"url\":\"\",\"mobileUrl\":\"\","
                + "\"ssts\":{\"section\":null,\"subsection\":null,\"topic\":null,\"subtopic\":null},"
                + "\"crops\":{\"1_1\":\"http://newsdesk.example/thumbnail.jpg\",\"4_3\":\"http://newsdesk.example/image.jpg\"}},"

                + "{\"id\":5043957,\"type\":\"image\",\"status\":\"Published\",\"url\":\"\",\"mobileUrl\":\"\","
                + "\"ssts\":{\"section\":null,\"subsection\":null,\"topic\":null,\"subtopic\":null},"
                + "\"crops\":{\"4_3\":\"http://newsdesk.example/image.jpg\"}}]}";
        b = s.getBytes();
        gal = (GalleryFeed) om.readValue(b, GalleryFeedImpl.class);
        assertNotNull("Deserialized Gallery is null", gal);
        assertNotNull("Feed content is null", gal.getSlides());
        // Two slides in, one out. The slide with the 1_1 crop is kept and the one with only a 4_3
        // crop is dropped.
        assertEquals("Expecting one article", 1, gal.getSlides().size());
        // The surviving slide is checked by id: getId on Image returns the JSON number 5043961 as
        // a long.
        assertEquals(5043961L, ((Image) gal.getSlides().get(0)).getId());
    }

    /**
     * Test CoachesPoll transformation from JSON. using NCAA Football polls
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testCoachesPollTransform() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // The CoachesPoll key holds an array with one poll. The poll carries DroppedOut, PollDate,
        // Sport and a nested TeamRanking and Team list whose numbers are all quoted strings.
        // PubDateTime sits outside the array.
        String s = "{\"CoachesPoll\": [ "
                + "{\"DroppedOut\": \"No. 23 Cincinnati\", \"PollDate\": \"12/8/2013\", \"Sport\": \"Football\",  "
                + "\"TeamRanking\": [ {\"Team\": [ {\"LastWeeksRank\": \"1\", \"NumberOfFirstVotes\": \"62\", \"Rank\": \"1\", \"SchoolName\": \"Florida State\", "
                + "\"VotingPoints\": \"1550\", \"WinsLossesTies\": \"13-0\" }] }] }], \"PubDateTime\": \"1/30/2014 2:49:31 PM\" }";

        // Do the unmarshalling to CoachesPoll
        byte[] b = s.getBytes();
        // The cast narrows CoachesPollImpl to CoachesPoll. One non-empty poll entry is enough for
        // a non-null result.
        CoachesPoll poll = (CoachesPoll) om.readValue(b, CoachesPollImpl.class);
        assertNotNull("Deserialized CoachesPoll is null", poll);
        // Only poll date and sport are checked for presence; team rankings, votes and points are
        // not inspected by this test.
        assertNotNull(poll.getPollDate());
        assertNotNull(poll.getSport());

    }

    /**
     * Test CoachesPoll Validity. CoachesPoll with null polls/ empty poll are discarded.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testCoachesPollTransformValidity() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // Null poll
        String s = "{\"PubDateTime\": \"1/30/2014 2:49:31 PM\"}";
        byte[] b = s.getBytes();
        // Without a CoachesPoll key the whole object is expected back as null, even though
        // PubDateTime is present.
        CoachesPoll poll = (CoachesPoll) om.readValue(b, CoachesPollImpl.class);
        assertEquals("Expect null if null albums", poll, null);

        // Empty poll
        s = "{\"CoachesPoll\": [ ], \"PubDateTime\": \"1/30/2014 2:49:31 PM\"}";
        b = s.getBytes();
        poll = (CoachesPoll) om.readValue(b, CoachesPollImpl.class);
        // An empty CoachesPoll array yields null too, so at least one poll entry is required.
        assertEquals("Expect null if empty polls", poll, null);

    }


    /**
     * Test SnapshotFeed with one snapshot and a question with answers.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testSnapshotsTransform() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        // One snapshot goes in. Answers is a list of objects, each holding an Answer list of ID,
        // Order and value entries. QuickQuestion, QuickQuestionID, Section, SnapshotId and
        // SnapshotImage are also present, and there is no Credit key.
        String s = "{\"Snapshot\": ["
                + "{\"Answers\": [{"
                + "\"Answer\": [{\"ID\": \"419499\", \"Order\": \"1\", \"value\": \"Printed books\" },"
                + "{\"ID\": \"419501\", \"Order\": \"2\", \"value\": \"Audio books\" },"
                + "{\"ID\": \"419503\", \"Order\": \"3\", \"value\": \"e-books\" },"
                + "{\"ID\": \"419505\", \"Order\": \"4\", \"value\": \"Don't read many books\" }"
                + "] }], \"QuickQuestion\": \"What type of books do you prefer?\","
                + " \"QuickQuestionID\": \"87749\", \"Section\": \"life\","
                + " \"SnapshotId\": \"102749\", \"SnapshotImage\": \"http://images.newsdesk.example/news/snapshots/life/2014-02-03-audible.jpg\""
                + "}]"
                + " }";

        // Do the unmarshalling to SnapshotFeed
        byte[] b = s.getBytes();
        // SnapshotFeed is read directly as the target class rather than through an Impl, and the
        // result is checked for a non-empty snapshot list.
        SnapshotFeed feed = (SnapshotFeed) om.readValue(b, SnapshotFeed.class);
        assertNotNull("Deserialized Snapshots is null", feed);
        assertNotNull("Snapshots collection is null", feed.getSnapshots());
        assertEquals(false, feed.getSnapshots().isEmpty());
        Snapshot snapshot = (Snapshot) feed.getSnapshots().get(0);
        assertNotNull(snapshot.getCredit());
        // With no Credit key, getCredit still returns non-null while hasCredit reports false.
        assertEquals(false, snapshot.hasCredit());
        // Answers are only checked for presence; their order and contents are not asserted.
        assertNotNull(snapshot.getAnswers());

        // Verify the question with answers
        s = "{\"question\": [ {\"location\": [ {\"answer\": [ {\"answerCount\": \"5769\", \"answerId\": \"419491\", \"answerOrder\": \"1\", \"answerText\": \"Answer 1\" },"
                + " {\"answerCount\": \"1516\", \"answerId\": \"419493\", \"answerOrder\": \"2\", \"answerText\": \"Answer 2\"},"
                + " {\"answerCount\": \"312\", \"answerId\": \"419495\", \"answerOrder\": \"3\", \"answerText\": \"Answer 3\" },"
                + " {\"answerCount\": \"1865\", \"answerId\": \"419497\", \"answerOrder\": \"4\", \"answerText\": \"Answer 4\" }"
                + "], \"location_name\": \"Overall\", \"location_type\": \"Overall\" }],"
                + " \"questionId\": \"87747\", \"questionText\": \"Where will you watch Super Bowl XLVIII?\" }]"
                + " }";

        b = s.getBytes();
        // The result of reading into QuestionFeedImpl is used as a SnapShotQuestion. getQuestionId
        // returns the id as the string "87747", not as a number.
        SnapShotQuestion question = (SnapShotQuestion) om.readValue(b, QuestionFeedImpl.class);
        assertNotNull(question);
        assertNotNull(question.getLocations());
        assertEquals("87747", question.getQuestionId());

    }

    /**
     * Test SnapshotFeed with snapshots with validity issues.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testSnapshotsTransformValidity() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();

        SnapshotFeed sfs;
        SnapShotQuestion ssq;

        byte[] b;
        String s;

        // Eight snapshot entries go in, each missing or spoiling one part. The spoiled parts are,
        // in turn: the image, the Answers list, QuickQuestion, QuickQuestionID, Section, the
        // Answer list (absent inside an empty object), the Answer list (empty), and every
        // individual answer.
        s = "{"
                + "\"Snapshot\": ["

                // No image
                + "{\"Answers\": [{"
                + "\"Answer\": [{\"ID\": \"419499\", \"Order\": \"1\", \"value\": \"Printed books\" },"
                + "{\"ID\": \"419501\", \"Order\": \"2\", \"value\": \"Audio books\" },"
                + "{\"ID\": \"419503\", \"Order\": \"3\", \"value\": \"e-books\" },"
                + "{\"ID\": \"419505\", \"Order\": \"4\", \"value\": \"Don't read many books\" }"
                + "] }], \"Credit\": \"JANE DOE AND JOHN ROE, NEWSDESK\","
                + " \"QuickQuestion\": \"What type of books do you prefer?\","
                + " \"QuickQuestionID\": \"87749\", \"Section\": \"life\","
                + " \"SnapshotChatter\": \"No image\", \"SnapshotId\": \"102749\""
                + "},"

                // No Answers
                + "{\"Credit\": \"JANE DOE AND JOHN ROE, NEWSDESK\","
                + " \"QuickQuestion\": \"What type of books do you prefer?\","
                + " \"QuickQuestionID\": \"87749\", \"Section\": \"life\","
                + " \"SnapshotChatter\": \"No answers\", \"SnapshotId\": \"102749\","
                + " \"SnapshotImage\": \"http://images.newsdesk.example/news/snapshots/life/2014-02-03-audible.jpg\""
                + "},"

                // No quickQuestion
                + "{\"Answers\": [{"
                + "\"Answer\": [{\"ID\": \"419499\", \"Order\": \"1\", \"value\": \"Printed books\" },"
                + "{\"ID\": \"419501\", \"Order\": \"2\", \"value\": \"Audio books\" },"
                + "{\"ID\": \"419503\", \"Order\": \"3\", \"value\": \"e-books\" },"
                + "{\"ID\": \"419505\", \"Order\": \"4\", \"value\": \"Don't read many books\" }"
                + "] }], \"Credit\": \"JANE DOE AND JOHN ROE, NEWSDESK\","
                + " \"QuickQuestionID\": \"87749\", \"Section\": \"life\","
                + " \"SnapshotChatter\": \"no quickQuestion\", \"SnapshotId\": \"102749\","
                + " \"SnapshotImage\": \"http://images.newsdesk.example/news/snapshots/life/2014-02-03-audible.jpg\""
                + "},"

                // No quickQuestionId
                + "{\"Answers\": [{"
                + "\"Answer\": [{\"ID\": \"419499\", \"Order\": \"1\", \"value\": \"Printed books\" },"
                + "{\"ID\": \"419501\", \"Order\": \"2\", \"value\": \"Audio books\" },"
                + "{\"ID\": \"419503\", \"Order\": \"3\", \"value\": \"e-books\" },"
                + "{\"ID\": \"419505\", \"Order\": \"4\", \"value\": \"Don't read many books\" }"
                + "] }], \"Credit\": \"JANE DOE AND JOHN ROE, NEWSDESK\","
                + " \"QuickQuestion\": \"What type of books do you prefer?\","
                + " \"Section\": \"life\","
                + " \"SnapshotChatter\": \"No quickQuestionid\", \"SnapshotId\": \"102749\","
                + " \"SnapshotImage\": \"http://images.newsdesk.example/news/snapshots/life/2014-02-03-audible.jpg\""
                + "},"

                // No section
                + "{\"Answers\": [{"
                + "\"Answer\": [{\"ID\": \"419499\", \"Order\": \"1\", \"value\": \"Printed books\" },"
                + "{\"ID\": \"419501\", \"Order\": \"2\", \"value\": \"Audio books\" },"
                + "{\"ID\": \"419503\", \"Order\": \"3\", \"value\": \"e-books\" },"
                + "{\"ID\": \"419505\", \"Order\": \"4\", \"value\": \"Don't read many books\" }"
                + "] }], \"Credit\": \"JANE DOE AND JOHN ROE, NEWSDESK\","
                + " \"QuickQuestion\": \"What type of books do you prefer?\","
                + " \"QuickQuestionID\": \"87749\","
                + " \"SnapshotChatter\": \"No section\", \"SnapshotId\": \"102749\","
                + " \"SnapshotImage\": \"http://images.newsdesk.example/news/snapshots/life/2014-02-03-audible.jpg\""
                + "},"

                // Null  answer
                + "{\"Answers\": [{}], \"Credit\": \"JANE DOE AND JOHN ROE, NEWSDESK\","
                + " \"QuickQuestion\": \"What type of books do you prefer?\","
                + " \"QuickQuestionID\": \"87749\","
                + " \"Section\": \"life\","
                + " \"SnapshotChatter\": \"null answer\", \"SnapshotId\": \"102749\","
                + " \"SnapshotImage\": \"http://images.newsdesk.example/news/snapshots/life/2014-02-03-audible.jpg\""
                + "},"

                // Empty  answer
                + "{\"Answers\": [{\"Answer\": [] }],"
                + " \"Credit\": \"JANE DOE AND JOHN ROE, NEWSDESK\","
                + " \"QuickQuestion\": \"What type of books do you prefer?\","
                + " \"QuickQuestionID\": \"87749\","
                + " \"Section\": \"life\","
                + " \"SnapshotChatter\": \"empty answer\", \"SnapshotId\": \"102749\","
                + " \"SnapshotImage\": \"http://images.newsdesk.example/news/snapshots/life/2014-02-03-audible.jpg\""
                + "},"

                // Invalid answers - first answer has no value. Second answer has no ID.
                // Third ID is not an integer.
                + "{\"Answers\": [{"
                + "\"Answer\": [{\"ID\": \"419499\", \"Order\": \"1\"},"
                + "{\"Order\": \"2\", \"value\": \"Audio books\" },"
                + "{\"ID\": \"bad integer\", \"Order\": \"3\", \"value\": \"e-books\" }"
                + "] }], \"Credit\": \"JANE DOE AND JOHN ROE, NEWSDESK\","
                + " \"QuickQuestion\": \"What type of books do you prefer?\","
                + " \"QuickQuestionID\": \"87749\","
                + " \"Section\": \"life\","
                + " \"SnapshotChatter\": \"bad answers\", \"SnapshotId\": \"102749\","
                + " \"SnapshotImage\": \"http://images.newsdesk.example/news/snapshots/life/2014-02-03-audible.jpg\""
                + "}"
                + "] }";

        // All snapshots should fail validity check
        b = s.getBytes();
        // Unlike the other feeds, a snapshot feed whose entries are all invalid is still expected
        // back non-null.
        sfs = (SnapshotFeed) om.readValue(b, SnapshotFeed.class);
        assertNotNull("Deserialized ShapshotFeed is null", sfs);
        assertNotNull("Snapshots collection is null", sfs.getSnapshots());
        // Eight in, zero out: each invalid snapshot is dropped individually, leaving an empty but
        // non-null list.
        assertEquals(true, sfs.getSnapshots().isEmpty());

        // The snapshot data has no question, so reading it as a question feed gives null
        ssq = om.readValue(b, QuestionFeedImpl.class);
        assertNull("Null question should result in null", ssq);

        // b still holds the snapshot feed bytes here, so this read gets the same input as the one
        // above and the same null is expected.
        ssq = om.readValue(b, QuestionFeedImpl.class);
        assertNull("Empty question should result in null", ssq);

        // The input is unchanged again, so this third read repeats the earlier expectation of null
        // for data with no question.
        ssq = om.readValue(b, QuestionFeedImpl.class);
        assertNull("Invalid answers should result in null", ssq);


    }


    /**
     * Test Weather (De)serialization and verify some non-obvious values as a quick
     * smoke test; then verify a location query result.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testWeatherTransform() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();
        Weather w;
        String s;
        byte[] b;

        // Data that should deserialize into a valid WeatherFeed
        s = "{"
                + "\"watchWarningAdvisory\":"
                + "{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%%%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\","
                + "\"day\":[{\"dayTime\":{\"weatherIcon\":6},\"nightTime\":{\"weatherIcon\":24}}]}"
                + "}";

        // The data has a watchWarningAdvisory with two warningType entries, one of them an empty
        // object. currentConditions has humidity "%%%". images has a url and two radar entries of
        // 480 and 1024 pixels. forecast has a url and one day with dayTime and nightTime icons.
        b = s.getBytes();
        // The cast narrows WeatherFeed to Weather. This input is the same baseline the validity
        // test starts from, so it must stay valid for both tests.
        w = (Weather) om.readValue(b, WeatherFeed.class);
        assertNotNull("Deserialized Weather is null", w);

        assertNotNull(w.getRadarImages());
        // Two radar entries are supplied and one radar image is expected back. A change in how
        // radar entries are kept will show up here first.
        assertEquals(1, w.getRadarImages().size());

        assertNotNull(w.getForecastUrl());

        assertNotNull(w.getWeatherAlerts());
        assertNotNull(w.getWeatherAlerts().getWarningTypes());
        // Of the two warningType entries, only the one with Text is expected to survive. The empty
        // object is dropped rather than invalidating the alerts.
        assertEquals(1, w.getWeatherAlerts().getWarningTypes().size());

        assertNotNull(w.getCurrentConditions());
        assertNotNull(w.getCurrentConditions().getHumidity());
        assertNotNull(w.getCurrentConditions().getWeatherText());
        assertNotNull(w.getCurrentConditions().getWindSpeed());
        // Weather text, wind speed and wind direction are absent from the JSON, yet each getter is
        // expected to return non-null.
        assertNotNull(w.getCurrentConditions().getWindDirection());
        // Humidity given as "%%%" is expected to come back as an empty string, not null and not
        // the raw text.
        assertEquals("", w.getCurrentConditions().getHumidity());

        assertNotNull(w.getDailyForecasts());
        assertEquals(false, w.getDailyForecasts().isEmpty());
        // The day entry has only weather icons, yet day code, sunrise, sunset, the dayTime part
        // and its description are all expected non-null.
        assertNotNull(((DailyForecast) w.getDailyForecasts().get(0)).getDayCode());
        assertNotNull(((DailyForecast) w.getDailyForecasts().get(0)).getSunrise());
        assertNotNull(((DailyForecast) w.getDailyForecasts().get(0)).getSunset());
        assertNotNull(((DailyForecast) w.getDailyForecasts().get(0)).getDayTime());
        assertNotNull(((DailyForecast) w.getDailyForecasts().get(0)).getDayTime().getDescription());

        // Verify Location query result - array of LocationQueryResult
        s = "[{\"city\":\"Boston\",\"country\":\"United States\",\"locationId\":\"348735\",\"adminArea\":\"Massachusetts\",\"postalCode\":\"02108\"}]";
        b = s.getBytes();
        // LocationQueryResult[] is assigned to Location[] directly, which Java allows through
        // array covariance. The JSON here is an array with one location.
        Location[] locations =  om.readValue(b, LocationQueryResult[].class);
        assertNotNull(locations);
        assertEquals(1, locations.length);
        assertNotNull(locations[0]);
        // getFullName joins city and adminArea with a comma and a space: "Boston" plus
        // "Massachusetts" gives "Boston, Massachusetts". Country, postal code and locationId are
        // not part of it.
        assertEquals("Boston, Massachusetts", locations[0].getFullName());
        // String concatenation calls toString, which is expected to return the same text as
        // getFullName.
        assertEquals("Boston, Massachusetts", "" + locations[0]);
    }


    /**
     * Test Weather Validity. If any of the non-null check fails, WeatherFeed is null.
     *
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    @Test
    public void testWeatherTransformValidity() throws JsonParseException, JsonMappingException, IOException {

        // get the application context from Robolectric
        RuntimeEnvironment.getApplication();

        ObjectMapper om = Parser.getObjectMapper();
        Weather w;
        String s;
        byte[] b;

        /********** Test overall WeatherFeed validity  *************/

        // Verify that WeatherFeed is valid with valid data
        s = "{"
                + "\"watchWarningAdvisory\":"
                + "{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%%%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\","
                + "\"day\":[{\"dayTime\":{\"weatherIcon\":6},\"nightTime\":{\"weatherIcon\":24}}]}"
                + "}";

        // This is the valid baseline. Each case that follows copies it and removes or spoils
        // exactly one part, so any failure points at that one part.
        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        assertNotNull("Deserialized WeatherFeed is null", w);

        // Null images
        s = "{"
                + "\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\","
                + "\"day\":[{\"dayTime\":{\"weatherIcon\":6},\"nightTime\":{\"weatherIcon\":24}}]}"
                + "}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // Without the images key the whole feed is expected back as null; the other parts are
        // still intact.
        assertNull("Null images should result in null WeatherFeed", w);


        // Null currentWeatherConditions
        s = "{"
                + "\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\","
                + "\"day\":[{\"dayTime\":{\"weatherIcon\":6},\"nightTime\":{\"weatherIcon\":24}}]}}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // Without currentConditions the feed is null as well, even though alerts, images and
        // forecast are all valid.
        assertNull("Null currentConditions should result in null WeatherFeed", w);


        // Null radarImage url
        s = "{\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\","
                + "\"day\":[{\"dayTime\":{\"weatherIcon\":6},\"nightTime\":{\"weatherIcon\":24}}]}}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // The radar entries are valid, but images lacks its own url, and that alone is expected to
        // null the feed.
        assertNull("Null images url should result in null WeatherFeed", w);


        // Bad radar image url
        s = "{\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"::bad // url\",\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\","
                + "\"day\":[{\"dayTime\":{\"weatherIcon\":6},\"nightTime\":{\"weatherIcon\":24}}]}}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // images has a url here, but "::bad // url" is not well formed. The url must parse, not
        // merely be present, or the feed is null.
        assertNull("Bad images url should result in null WeatherFeed", w);


        // Null forecast
        s = "{"
                + "\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]}"
                + "}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // A missing forecast nulls the feed.
        assertNull("Null forecast should result in null WeatherFeed", w);


        // Bad forecast url
        s = "{"
                + "\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{"
                + "\"day\":[{\"dayTime\":{\"weatherIcon\":6},\"nightTime\":{\"weatherIcon\":24}}]}"
                + "}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // This case is labelled as a bad forecast url, but the forecast object simply has no url
        // key; that absence is expected to null the feed.
        assertNull("Bad forecast url should result in null WeatherFeed", w);


        // Missing DailyForecast
        s = "{"
                + "\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\"}}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // A forecast with a url but no day key yields a null feed.
        assertNull("Missing day forecast should result in null WeatherFeed", w);


        // Empty DailyForecast
        s = "{"
                + "\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\",\"day\":[]}}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // An empty day array is treated the same as a missing one, and the feed is null.
        assertNull("Empty day forecast should result in null WeatherFeed", w);


        // Missing day time forecast
        s = "{"
                + "\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\",\"day\":[{\"nightTime\":{\"weatherIcon\":24}}]}}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // The single day has nightTime but no dayTime; one missing half is enough to null the
        // feed.
        assertNull("Missing dayTime forecast should result in null WeatherFeed", w);


        // Missing nighttime forecast
        s = "{"
                + "\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0,\"text\":\"http://480image.com\"}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\",\"day\":[{\"dayTime\":{\"weatherIcon\":6}}]}}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        // The reverse case, dayTime without nightTime, also nulls the feed, so each day needs both
        // parts.
        assertNull("Missing nightTime forecast should result in null WeatherFeed", w);


        /********** Test individual bean validity *************/

        // Missing and bad radarImage urls
        s = "{\"watchWarningAdvisory\":{\"warningType\":[{},{\"Text\":\"RAIN OF FROGS\"}],\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/storm.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"zone\":\"VAZ053\",\"county\":\"VAC059\",\"isActive\":1},"
                + "\"currentConditions\":{\"temperature\":\"32\",\"humidity\":\"%\",\"weatherIcon\":7},"
                + "\"images\":{\"url\":\"http://www.accuweather.com/m/en-us/US/VA/Tysons Corner/radar.aspx?p=PARTNER_ID&cityId=2111544\","
                + "\"radar\":[{\"image\":[{\"number\":0}],\"height\":480,\"width\":480},"
                + "{\"image\":[{\"number\":0,\"text\":\"bad url http://1024image.com\"}],\"height\":1024,\"width\":1024}]},"
                + "\"forecast\":{\"url\":\"http://www.accuweather.com\",\"day\":[{\"dayTime\":{\"weatherIcon\":6},\"nightTime\":{\"weatherIcon\":24}}]}}";

        b = s.getBytes();
        w = (Weather) om.readValue(b, WeatherFeed.class);
        assertNotNull(w);
        assertNotNull(w.getRadarImages());
        // Both radar entries are removed, yet the feed stays non-null with an empty radar list.
        // Bad individual radar images are filtered out, while a missing or bad images url nulls
        // the whole feed.
        assertEquals(true, w.getRadarImages().isEmpty());
        assertNotNull(w.getWeatherAlerts());
        assertNotNull(w.getWeatherAlerts().getWarningTypes());
        // The same warningType filtering as in the transform test applies, leaving 1 of 2.
        assertEquals(1, w.getWeatherAlerts().getWarningTypes().size());


        // Reading the same data as a location query result yields no valid locations
        Location[] locations =  om.readValue(b, LocationQueryResult[].class);
        assertNotNull("Deserialized Locations[] is null", locations);
        // b still holds the weather JSON object, not a JSON array, and the test expects a
        // non-null, zero-length array back rather than an exception.
        assertEquals("Invalid locations should be removed", 0, locations.length);
    }

}
