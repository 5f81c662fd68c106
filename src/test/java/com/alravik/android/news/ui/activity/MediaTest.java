/*
 * Drives the media screens by building each activity with Robolectric and launching recorded
 * intents by hand. openIndex goes from the launcher to the front, then through a drawer module to
 * ActivityMediaIndex. The gallery and video tests then open an item from its grid. Before each
 * test the object cache and the disk cache are cleared and NewsApiStub is started, and after each
 * test the server is stopped. The file keeps its own waitFor, waitForStart and idle helpers.
 * Unlike AppFlow.waitFor, this waitFor gives up silently after 300 rounds, so the assertions that
 * follow report any timeout.
 */
package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ObjectCache;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.GalleryViewPageAdapter;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.ThumbGallery;
import com.alravik.android.news.utils.UtilGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsapi.NewsApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo galleries, videos and video playlists, opened the way the app opens them (the drawer's
 * media indexes, an article's playlist) on the news-API stand-in's data. Robolectric plays no
 * video: the tests read the source handed to the VideoView and end playback through its
 * completion listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Before
    public void startStandIn() {
        // Clearing both caches first means each test's screens are filled by requests to the
        // server started next, not by data kept from an earlier test.
        ObjectCache.getObjectCache().evictAll();
        ContentRetriever.clearDiskCache();
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopStandIn() {
        NewsApiStub.stop();
    }

    @Test
    public void galleryIndexOpensAGalleryWithThumbnailsAdPagesAndShare() throws Exception {
        ActivityMediaIndex index = openIndex("News Galleries");
        GridView grid = (GridView) index.findViewById(R.id.mediaIndexGrid);
        // The News Galleries index holds three items. Clicking position 2 opens gallery 9103,
        // whose id is passed as a String extra.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), open.getComponent().getClassName());
        assertEquals("9103", open.getStringExtra(StringTags.GALLERY_ID));
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, open).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery);
        // Only the adapter's presence is awaited. The counts below are read once it exists.
        waitFor(new Condition() { public boolean met() { return pager.getAdapter() != null; } });

        // ten slides and, with the stand-in's transitional_gallery slot, ad pages after the 4th and 9th
        GalleryViewPageAdapter pages = (GalleryViewPageAdapter) pager.getAdapter();
        // Pages 0 to 3 are slides 1 to 4, page 4 is an ad, pages 5 to 9 are slides 5 to 9, page 10
        // is an ad and page 11 is slide 10: 10 plus 2 makes 12.
        assertEquals(12, pages.getCount());
        assertTrue(pages.isAd(4) && pages.isAd(10));
        // with an ad frequency of one, slides and ads alternate from the 4th slide on
        List<Content> slides = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            if (!pages.isAd(i)) {
                slides.add(pages.getItemProvider().getItem(i));
            }
        }
        // Builds a second provider over the same ten slides. Slides 1 to 4 sit at 0 to 3, then an
        // ad and a slide take turns: ads at 4, 6, 8, 10, 12 and 14, and slide 10 at 15. That gives
        // 16, with no ad after the last slide.
        TransitionalItemProvider everySlide = new TransitionalItemProvider(slides, 0, 4, 1);
        assertEquals(16, everySlide.getCount());
        assertTrue(everySlide.isAdPosition(4) && !everySlide.isAdPosition(5) && everySlide.isAdPosition(14));
        // The title bar counts slides only, so page 0 reads 1 of 10.
        assertTrue(((TextView) gallery.findViewById(R.id.textViewTitleBar)).getText().toString().contains("1 of 10 (May. 03, 2024)"));
        ThumbGallery thumbs = (ThumbGallery) gallery.findViewById(R.id.thumbnailGallery);
        assertEquals(10, thumbs.getAdapter().getCount());
        assertTrue(shareItem(gallery).isVisible());

        // Page 4 is the first ad page, where the share item is hidden. It shows again on slide
        // pages.
        pager.setCurrentItem(4);
        idle();
        assertFalse(shareItem(gallery).isVisible());

        // the slide after the ad is the gallery's 5th: its thumbnail is the opaque one
        pager.setCurrentItem(5);
        // Page 5 is the 5th slide, so thumbnail index 4 is fully opaque at 255 and thumbnail 0 has
        // the configured unselected alpha.
        idle();
        assertTrue(((TextView) gallery.findViewById(R.id.textViewTitleBar)).getText().toString().contains("5 of 10"));
        assertEquals(255, thumbnailAlpha(thumbs, 4));
        assertEquals(gallery.getResources().getInteger(R.integer.thumb_gallery_unselected_alpha), thumbnailAlpha(thumbs, 0));

        assertTrue(shareItem(gallery).isVisible());
        // clickMenuItem runs the activity's menu handler for the share item, which starts
        // ActivityShare.
        shadowOf(gallery).clickMenuItem(R.id.buttonShare);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());

        // a tap on the photo hides the captions, the header and the action bar with its share item
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only children holding an imageView are photo pages. The first one found is clicked,
            // and the loop stops there.
            if (pager.getChildAt(i).findViewById(R.id.imageView) != null) {
                pager.getChildAt(i).performClick();
                break;
            }
        }
        idle();
        assertEquals(View.GONE, gallery.findViewById(R.id.headerBar).getVisibility());
        assertFalse(gallery.getActionBar().isShowing());
    }

    @Test
    public void videoIndexOpensAVideoThatPlaysItsRenditionAfterThePrerollFailsAndClosesAtItsEnd() throws Exception {
        ActivityMediaIndex index = openIndex("News Videos");
        GridView grid = (GridView) index.findViewById(R.id.mediaIndexGrid);
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        // waitForStart idles the looper between checks, so it also catches an intent started on a
        // later looper pass.
        Intent open = waitForStart(index);
        assertEquals(ActivityVideo.class.getName(), open.getComponent().getClassName());
        String rendition = open.getStringExtra(StringTags.VIDEO_URL);
        // Either the 640 or the 1280 file of video 301003 is accepted. The VideoView must then be
        // given the same string.
        assertTrue(rendition, rendition.matches("http://videos\\.news\\.example/301003-(640|1280)\\.mp4"));

        ActivityController<ActivityVideo> video = Robolectric.buildActivity(ActivityVideo.class, open).setup();
        final ShadowVideoView player = shadowOf((VideoView) video.get().findViewById(R.id.video_view));
        waitFor(new Condition() { public boolean met() { return player.getVideoURIString() != null; } });
        assertEquals(rendition, player.getVideoURIString());

        // turned while the rendition plays, it goes on playing it
        video.recreate();
        final ShadowVideoView turned = shadowOf((VideoView) video.get().findViewById(R.id.video_view));
        waitFor(new Condition() { public boolean met() { return turned.getVideoURIString() != null; } });
        assertEquals(rendition, turned.getVideoURIString());

        // The completion listener is called directly with a null player. The activity finishing is
        // the expected result.
        turned.getOnCompletionListener().onCompletion(null);
        assertTrue(video.get().isFinishing());
    }

    @Test
    public void playlistPlaysItsVideosOneAfterAnother() throws Exception {
        // as an article's video-playlist asset opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlaylist.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra(StringTags.VIDEO_PLAYLIST_ID, 401004L);
        final ActivityVideoPlaylist playlist = Robolectric.buildActivity(ActivityVideoPlaylist.class, open).setup().get();
        final ShadowVideoView player = shadowOf((VideoView) playlist.findViewById(R.id.video_view));
        waitFor(new Condition() { public boolean met() { return player.getVideoURIString() != null; } });
        assertEquals("http://videos.news.example/301010-640.mp4", player.getVideoURIString());
        assertEquals("A week on a research ship, part 1", ((TextView) playlist.findViewById(R.id.video_title)).getText().toString());

        // Completion moves on to 301011. The wait checks the URI string because the next source is
        // set asynchronously.
        player.getOnCompletionListener().onCompletion(null);
        waitFor(new Condition() { public boolean met() { return player.getVideoURIString().contains("301011"); } });
        assertEquals("http://videos.news.example/301011-640.mp4", player.getVideoURIString());
        assertEquals(301011L, playlist.getCurrentVideoId());

        // after the last one the playlist starts over
        player.getOnCompletionListener().onCompletion(null);
        // The wait is on the URI containing 301010 again, and the current video id confirms the
        // return to the first video.
        waitFor(new Condition() { public boolean met() { return player.getVideoURIString().contains("301010"); } });
        assertEquals(301010L, playlist.getCurrentVideoId());
    }

    @Test
    public void aPlaylistLeftWhileLoadingPlaysOnReturn() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlaylist.class);
        open.putExtra(StringTags.VIDEO_PLAYLIST_ID, 401004L);
        // The activity is stopped after create and start, before it ever resumes, which leaves it
        // in the middle of loading. After the restart and a full resume, the first video must
        // still be set.
        ActivityController<ActivityVideoPlaylist> playlist = Robolectric.buildActivity(ActivityVideoPlaylist.class, open).create().start();
        playlist.stop().restart().start().resume().visible();
        final ShadowVideoView player = shadowOf((VideoView) playlist.get().findViewById(R.id.video_view));
        waitFor(new Condition() { public boolean met() { return player.getVideoURIString() != null; } });
        assertEquals("http://videos.news.example/301010-640.mp4", player.getVideoURIString());
    }

    @Test
    public void aGalleryWhoseFeedTheParserRejectsShowsTheErrorDialog() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The gallery is opened with id 9900, whose feed the parser rejects. The activity shows
        // the dialog fragment and leaves the pager without an adapter.
        Intent open = UtilGallery.getFullscreenGalleryIntent(from, 9900, 0, "news", "news");
        final ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, open).setup().get();
        waitFor(new Condition() { public boolean met() { return gallery.getFragmentManager().findFragmentByTag(StringTags.DIALOG_FRAGMENT) != null; } });
        assertNotNull(gallery.getFragmentManager().findFragmentByTag(StringTags.DIALOG_FRAGMENT));
        assertNull(((ViewPager) gallery.findViewById(R.id.gallery)).getAdapter());
    }

    /** Starts the app from its launcher and opens the News section's module of that name from the drawer. */
    private static ActivityMediaIndex openIndex(String moduleName) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The loading activity starts the front itself. waitForStart collects that intent, and the
        // front is built from it.
        ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class, launch).setup().get();
        ActivityNews front = Robolectric.buildActivity(ActivityNews.class, waitForStart(loading)).setup().get();
        idle();

        ExpandableListView drawer = (ExpandableListView) front.findViewById(R.id.nav_list_view);
        // Group 0 is taken as the News section. Its children are matched on display name, not on
        // name.
        drawer.expandGroup(0);
        idle();
        int child = 0;
        while (!moduleName.equals(((NavModule) drawer.getExpandableListAdapter().getChild(0, child)).getDisplayName())) {
            child++;
        }
        // The flat position comes from the packed child position, as performItemClick on an
        // ExpandableListView requires.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        Intent open = waitForStart(front);
        assertEquals(ActivityMediaIndex.class.getName(), open.getComponent().getClassName());
        final ActivityMediaIndex index = Robolectric.buildActivity(ActivityMediaIndex.class, open).setup().get();
        final GridView grid = (GridView) index.findViewById(R.id.mediaIndexGrid);
        // A non-empty grid adapter means the index feed has been bound.
        waitFor(new Condition() { public boolean met() { return !grid.getAdapter().isEmpty(); } });
        return index;
    }

    /** The share item of the options menu as the activity and its fragment build and prepare it. */
    private static MenuItem shareItem(Activity activity) {
        // A fresh menu is built on each call, and the create and prepare callbacks run for the
        // options panel. The item returned therefore reflects visibility for the page shown at
        // that moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(R.id.buttonShare);
    }

    private static int thumbnailAlpha(ThumbGallery thumbs, int position) {
        // getView with a null convertView builds a new thumbnail view for that position. Its alpha
        // is whatever the adapter sets for the current selection.
        ImageView thumbnail = (ImageView) thumbs.getAdapter().getView(position, null, thumbs);
        return thumbnail.getImageAlpha();
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent next = null;
        // Up to 300 rounds of 50 ms of looper time plus 20 ms of real sleep, about 6 s of wall
        // time. Unlike waitFor, it fails with a message that names the activity.
        for (int i = 0; next == null && i < 300; i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + activity, next);
        return next;
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // The condition is checked before each idle. After 300 rounds the method returns without
        // failing.
        for (int i = 0; i < 300 && !condition.met(); i++) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        // idleFor advances the main looper's clock by 50 ms and runs whatever is due. The real
        // sleep gives Volley's background threads time to answer and post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
