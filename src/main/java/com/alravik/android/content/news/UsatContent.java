/*
 * Provides static entry points for sports, snapshot, weather and coaches-poll feeds. Each loader
 * builds a CachingJacksonRequest from a URL and a class to parse into, then adds a cache policy
 * with a maximum age and the caller's listener. It submits the request and returns it wrapped in a
 * CancelableVolleyRequest so the caller can cancel it. getWeather is the exception: it only reads
 * what getCachedObject returns and never submits.
 */
package com.alravik.android.content.news;

import com.alravik.android.content.CachingJacksonRequest;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.CancelableVolleyRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ContentRetriever.CachePolicy;
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll;
import com.alravik.android.content.news.coachespoll.impl.CoachesPollImpl;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.content.news.nativescores.impl.LeaguesImpl;
import com.alravik.android.content.news.nativescores.impl.NativeScoresFeed;
import com.alravik.android.content.news.snapshots.entities.SnapShotQuestion;
import com.alravik.android.content.news.snapshots.entities.Snapshots;
import com.alravik.android.content.news.snapshots.impl.QuestionFeedImpl;
import com.alravik.android.content.news.snapshots.impl.SnapshotFeed;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.content.news.weather.impl.LocationQueryResult;
import com.alravik.android.content.news.weather.impl.WeatherFeed;

public class UsatContent {

	// cache intervals
	private static final long FIVE_MINUTES = 5 * 60 * 1000L;
	/**
	 * Both intervals are in milliseconds: 10 * 60 * 1000 = 600000 here, and the five-minute value
	 * is 300000.
	 */
	private static final long TEN_MINUTES = 10 * 60 * 1000L;

	// native scores feed
	public static CancelableRequest loadNativeScores(String url, CachePolicy cachePolicy, ContentRetrievalListener<NativeScores> listener) {
		// The class argument names the concrete type the response is parsed into, while the
		// listener receives the interface type.
		CachingJacksonRequest<NativeScores, NativeScores> request = new CachingJacksonRequest.Builder<NativeScores, NativeScores>(url, NativeScoresFeed.class)
				.withCaching(cachePolicy, FIVE_MINUTES)
				.withListener(listener)
				.build();
		// The request is submitted before it is wrapped, so the returned handle can only cancel
		// work that is already under way.
		request.submit();
		return new CancelableVolleyRequest(request);
	}

	// leagues
	public static CancelableRequest loadLeagues(String url, CachePolicy cachePolicy, ContentRetrievalListener<Leagues> listener) {
		// Leagues keep a longer age of ten minutes than the five used for scores, snapshots and
		// weather.
		CachingJacksonRequest<Leagues, Leagues> request = new CachingJacksonRequest.Builder<Leagues, Leagues>(url, LeaguesImpl.class)
				.withCaching(cachePolicy, TEN_MINUTES)
				.withListener(listener)
				.build();
		request.submit();
		return new CancelableVolleyRequest(request);
	}

	// snapshots
	public static CancelableRequest loadSnapShots(String url, CachePolicy cachePolicy, ContentRetrievalListener<Snapshots> listener) {
		CachingJacksonRequest<Snapshots, Snapshots> request = new CachingJacksonRequest.Builder<Snapshots, Snapshots>(url, SnapshotFeed.class)
				.withCaching(cachePolicy, FIVE_MINUTES)
				.withListener(listener)
				.build();
		request.submit();
		return new CancelableVolleyRequest(request);
	}

	// vote SnapShots
	public static CancelableRequest voteSnapShots(String url, ContentRetrievalListener<SnapShotQuestion> listener) {
		// Voting takes no cache policy from the caller; it is fixed to UNCACHED with an age of
		// zero.
		CachingJacksonRequest<SnapShotQuestion, SnapShotQuestion> request = new CachingJacksonRequest.Builder<SnapShotQuestion, SnapShotQuestion>(url, QuestionFeedImpl.class)
				.withCaching(ContentRetriever.CachePolicy.UNCACHED, 0)
				.withListener(listener)
				.build();

		request.submit();
		return new CancelableVolleyRequest(request);
	}

	// Snapshots results
	public static CancelableRequest getSnapShotResults(String url, ContentRetrievalListener<SnapShotQuestion> listener) {
		// This is the same request shape as voting, built with QuestionFeedImpl and fixed to
		// UNCACHED.
		CachingJacksonRequest<SnapShotQuestion, SnapShotQuestion> request = new CachingJacksonRequest.Builder<SnapShotQuestion, SnapShotQuestion>(url, QuestionFeedImpl.class)
				.withCaching(ContentRetriever.CachePolicy.UNCACHED, 0)
				.withListener(listener)
				.build();

		request.submit();
		return new CancelableVolleyRequest(request);
	}

	// weather
	public static CancelableRequest loadWeather(String url, CachePolicy cachePolicy, ContentRetrievalListener<Weather> listener) {
		CachingJacksonRequest<Weather, Weather> request = new CachingJacksonRequest.Builder<Weather, Weather>(url, WeatherFeed.class)
				.withCaching(cachePolicy, FIVE_MINUTES)
				.withListener(listener)
				.build();

		request.submit();
		return new CancelableVolleyRequest(request);
	}

	public static Weather getWeather(String url) {
		Weather result = null;
		// The builder gets no caching or listener here, and the request is never submitted, so the
		// result is whatever getCachedObject(true) returns.
		CachingJacksonRequest<Weather, Weather> request = new CachingJacksonRequest.Builder<Weather, Weather>(url, WeatherFeed.class)
			.build();
		result = request.getCachedObject(true);
		return result;
	}

	// weather search
	public static CancelableRequest loadWeatherSearchResults(String url, ContentRetrievalListener<Location[]> listener) {
		// The class argument is an array type, so the response is parsed as a top-level array of
		// LocationQueryResult. Search results are never given a cache age.
		CachingJacksonRequest<Location[], Location[]> request = new CachingJacksonRequest.Builder<Location[], Location[]>(url, LocationQueryResult[].class)
				.withCaching(ContentRetriever.CachePolicy.UNCACHED, 0)
				.withListener(listener)
				.build();
		request.submit();
		return new CancelableVolleyRequest(request);
	}

	// coaches poll
	public static CancelableRequest loadCoachesPoll(String url, ContentRetrievalListener<CoachesPoll> listener) {
		// The caller cannot pick the policy here: the coaches poll always uses STRICT_FRESHNESS
		// with ten minutes.
		CachingJacksonRequest<CoachesPoll, CoachesPoll> request = new CachingJacksonRequest.Builder<CoachesPoll, CoachesPoll>(url, CoachesPollImpl.class)
				.withCaching(ContentRetriever.CachePolicy.STRICT_FRESHNESS, TEN_MINUTES)
				.withListener(listener)
				.build();
		request.submit();
		return new CancelableVolleyRequest(request);
	}
}
