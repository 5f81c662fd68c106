/*
 * Checks how the shared Parser object mapper turns feed JSON into scores, coaches poll, sign-in
 * user, profile user and weather location entities. The JSON comes from raw test resources or from
 * inline strings. Each test reads one feed through one of the two read helpers and asserts on the
 * entity getters, including cases where the entity drops entries or comes back null. The tests
 * share no state beyond Robolectric's application, which supplies the raw resources.
 */
package com.alravik.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alravik.android.R;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.content.gup.impl.GupUserImpl;
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll;
import com.alravik.android.content.news.coachespoll.impl.CoachesPollImpl;
import com.alravik.android.content.news.contentaccess.entities.SamUser;
import com.alravik.android.content.news.contentaccess.impl.SamUserImpl;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.content.news.nativescores.impl.NativeScoresFeed;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.impl.LocationQueryResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Feed rules of the scores, coaches poll, sign-in and weather location entities that
 * TransformableTest does not cover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedEntitiesTest {

    /**
     * Opens the raw resource through the Robolectric application's resources and deserializes it
     * into type with the parser's mapper; the finally closes the stream whether parsing succeeds
     * or throws.
     */
    private static <T> T read(int rawId, Class<T> type) throws IOException {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(rawId);
        try {
            return Parser.getObjectMapper().readValue(in, type);
        } finally {
            in.close();
        }
    }

    /**
     * Same deserialization for an inline JSON string, used by the tests that build their JSON in
     * place.
     */
    private static <T> T read(String json, Class<T> type) throws IOException {
        return Parser.getObjectMapper().readValue(json, type);
    }

    @Test
    public void scoresFeedNeedsFiltersAndDropsEventsWithoutBothTeams() throws IOException {
        // The raw feed is read as the concrete NativeScoresFeed but checked through the
        // NativeScores interface.
        NativeScores scores = read(R.raw.test_scores_feed, NativeScoresFeed.class);
        assertEquals(NativeScores.Type.Daily, scores.getSportsType());
        assertEquals("all", scores.getFilters().getDefault());
        // First event of the first date in the feed; its home team is expected to be marked winner
        // and its away team not.
        NativeEvent event = scores.getEventDates().get(0).getEvents().get(0);
        assertTrue(event.getHomeTeam().isWinner());
        assertFalse(event.getAwayTeam().isWinner());

        // Shared event list: event a has both teams, event b has only an away team.
        String events = "\"event_dates\":[{\"event_date\":\"2014-01-30\",\"events\":["
                + "{\"event_key\":\"a\",\"away_team\":{\"team_key\":\"bos\"},\"home_team\":{\"team_key\":\"nyk\"}},"
                + "{\"event_key\":\"b\",\"away_team\":{\"team_key\":\"bos\"}}]}]";
        // With a filters object present, only event a survives, so one event remains out of the
        // two listed.
        scores = read("{\"filters\":{\"current\":\"2014-01-30\"}," + events + "}", NativeScoresFeed.class);
        assertEquals(1, scores.getEventDates().get(0).getEvents().size());
        // Without a filters object, the test expects the mapper to yield null for the whole feed
        // rather than an object with empty fields.
        assertNull(read("{" + events + "}", NativeScoresFeed.class));
    }

    @Test
    public void coachesPollJoinsTheTeamRankingGroupsAndReadsThePollDate() throws IOException {
        CoachesPoll poll = read(R.raw.test_coaches_poll_feed, CoachesPollImpl.class);
        assertEquals(2, poll.getTeams().size());
        assertEquals("Auburn", poll.getTeams().get(1).getSchoolName());
        assertEquals("Louisville 85, Duke 31", poll.getOtherVotes());
        // getPollDate returns a Calendar; only its day of month is checked here.
        assertEquals(8, poll.getPollDate().get(Calendar.DAY_OF_MONTH));

        // Two TeamRanking groups of one team each: finding rank 2 at index 1 shows the groups are
        // concatenated in order into one team list.
        poll = read("{\"CoachesPoll\":[{\"TeamRanking\":[{\"Team\":[{\"Rank\":\"1\"}]},{\"Team\":[{\"Rank\":\"2\"}]}]}]}",
                CoachesPollImpl.class);
        assertEquals("2", poll.getTeams().get(1).getRank());
    }

    @Test
    public void samUserMarketsComeFromEnabledUnexpiredLicensesOnly() throws IOException {
        // Three licenses: m1 enabled and unexpired, m2 expired, m3 disabled; only m1 may reach
        // getMarkets, which is compared as a set.
        SamUser user = read("{\"meta\":{\"status\":0},\"response\":{\"email\":\"a@b.example\",\"userId\":\"7\",\"licenses\":["
                + "{\"marketId\":\"m1\",\"enabled\":true,\"expired\":false},"
                + "{\"marketId\":\"m2\",\"enabled\":true,\"expired\":true},"
                + "{\"marketId\":\"m3\",\"enabled\":false,\"expired\":false}]}}", SamUserImpl.class);
        assertEquals("a@b.example", user.getEmail());
        assertEquals(Collections.singleton("m1"), user.getMarkets());

        // A non-zero meta status keeps the status but leaves email null even though the response
        // carries one.
        user = read("{\"meta\":{\"status\":401},\"response\":{\"email\":\"a@b.example\"}}", SamUserImpl.class);
        assertEquals(401, user.getStatus());
        assertNull(user.getEmail());
        // With no meta object at all, the whole user reads as null.
        assertNull(read("{\"response\":{}}", SamUserImpl.class));
    }

    @Test
    public void gupUserTakesMetaFlagsAndTheUserOfTheResponse() throws IOException {
        // The two flags come from meta, anonymousId from response, and the guid and email from the
        // nested response.user object.
        GupUser user = read("{\"meta\":{\"status\":0,\"isAuthenticatedInCurrentContext\":true,\"allRequirementsMet\":true},"
                + "\"response\":{\"anonymousId\":\"anon\",\"user\":{\"userGuid\":\"g1\",\"email\":\"a@b.example\"}}}", GupUserImpl.class);
        assertTrue(user.isAuthenticated());
        assertTrue(user.meetsAllRequirements());
        assertEquals("anon", user.getAnonymousId());
        // getGuid is reached through the implementation type, not the GupUser interface.
        assertEquals("g1", ((GupUserImpl) user).getGuid());
    }

    @Test
    public void savedWeatherLocationMatchesTheSearchResultItCameFrom() throws IOException {
        // The second result has only a city; the array comes back with one element, so that entry
        // is left out.
        Location[] found = read("[{\"city\":\"Boston\",\"adminArea\":\"Massachusetts\",\"country\":\"United States\",\"locationId\":\"348735\"},"
                + "{\"city\":\"Nowhere\"}]", LocationQueryResult[].class);
        assertEquals(1, found.length);
        List<Location> saved = new ArrayList<Location>();
        // A saved location built by createLocation with the same city, area, country and id must
        // equal the parsed search result, so List.contains finds it.
        saved.add(Location.createLocation("Boston", "Massachusetts", "United States", "348735"));
        assertTrue(saved.contains(found[0]));
        // Same names with another location id is not equal, so equality depends on the id as well
        // as the names.
        assertFalse(saved.contains(Location.createLocation("Boston", "Massachusetts", "United States", "1")));
    }
}
