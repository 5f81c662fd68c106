/*
 * Holds a video playlist that Jackson reads from JSON, skipping unknown fields, with each
 * annotated setter filling one field. After deserialization, transform runs the parent's checks,
 * rejects a playlist without assets, and derives the playlist image from the videos' stills.
 * Section and subsection come from the object the parent returns through getSsts.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.CalendarDateTimeUtility;
import com.alravik.android.utils.GeneralUtilities;

import java.util.Calendar;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoPlaylistImpl extends AssetImpl implements VideoPlaylist,
		Asset {
	private String contentProtectionState;
	private String title;
	private String description;
	private String url;
	protected Calendar dateCreated;
	/**
	 * Set straight from the "assets" JSON array. getAssetVideos returns this same list, and
	 * transform expects every element to be a Video.
	 */
	private List<AssetImpl> assets;
	/**
	 * There is no setter here, so only transform fills it, and getImageUrl returns null until
	 * transform has run.
	 */
	private String imageUrl;
	
	@Override
	public String getContentProtectionState() {
		return this.contentProtectionState;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public Calendar getDateCreated() {
		return this.dateCreated;
	}

	@JsonProperty("contentProtectionState")
	public void setContentProtectionState(final String contentProtectionState) {
		this.contentProtectionState = contentProtectionState;
	}

	@JsonProperty("description")
	public void setDescription(final String description) {
		this.description = description;
	}

	@JsonProperty("url")
	@Override
	public void setUrl(final String url) {
		this.url = url;
	}

	@JsonProperty("dateCreated")
	public void setDateCreated(final String dateTime) {
		this.dateCreated = CalendarDateTimeUtility
				.convertDatabaseFormatDateTimeToCalendar(dateTime);
	}

	@JsonProperty("assets")
	public void setAssets(List<AssetImpl> videos) {
		this.assets = videos;
	}

	@JsonProperty("title")
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public List<? extends Asset> getAssetVideos() {
		return this.assets;
	}

	@Override
	public Content.ContentType getContentType() {
		return Content.ContentType.VIDEO_PLAYLIST;
	}

	@Override
	public String getImageUrl() {
		return this.imageUrl;
	}

	@Override
	public String getSection() {
		return getSsts().getSection();
	}

	@Override
	public String getSubSection() {
		return getSsts().getSubsection();
	}
	
	@Override
	public void transform() throws InvalidEntityException {
		// The parent checks run first, so a failure there throws before the assets are examined.
		super.transform();

		final List<? extends Asset> videos = getAssetVideos();
		if ((videos != null) && videos.size() > 0) {
			for (int videoIndex = 0; videoIndex < videos.size(); videoIndex++) {
				// The cast needs each asset to be a Video at runtime; any other AssetImpl throws
				// ClassCastException.
				Video video = (Video) videos.get(videoIndex);
				String videoStillUrl = GeneralUtilities.extraNullChecker(video.getVideostill());
				// An empty string counts as unset, so an earlier fallback can still be replaced.
				// For two videos whose stills are null and then "s", the first pass sets "" and
				// the second pass sets "s".
				if (videoStillUrl != null && (this.imageUrl == null || this.imageUrl.isEmpty())) {
					// Take the first available video still as the playlist image, keeping any
					// image URL already set.
					this.imageUrl = videoStillUrl;
				} else if (this.imageUrl == null) {
					// No still yet: fall back to an empty string.
					this.imageUrl = "";
				}
			}

			
		} else{
			throw new InvalidEntityException(
				"No videos in video playlist");
		}
	}
}
