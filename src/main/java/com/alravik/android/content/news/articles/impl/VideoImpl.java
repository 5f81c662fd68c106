/*
 * Video asset that Jackson builds from a feed JSON object, ignoring unknown fields and mapping
 * several JSON names onto differently named getters, for example author to credit, duration to
 * length and keywords to tags. The URL-bearing setters pass their input through sanitizeUrlString
 * as it is read. transform runs the base asset checks, passes the text fields through nullToEmpty,
 * insists on at least one rendition and then chooses a single still image URL. Getters return the
 * fields as stored, so most text values are normalised only after transform has run.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.IndexAsset;
import com.alravik.android.content.news.articles.entities.Tag;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.CalendarDateTimeUtility;
import com.alravik.android.utils.GeneralUtilities;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoImpl extends AssetImpl implements Video, IndexAsset, Transformable {

	/**
	 * Boxed for the interface getter, but it starts at false and is set only through a primitive
	 * setter, so getAdsEnabled never returns null.
	 */
	private Boolean adsEnabled = false;
    private String brightcoveAccount;
	private String brightcoveId;
	private String contentProtectionState;
    private String credit;
	/**
	 * Crop URLs keyed by crop name, such as "4_3". Unlike the other URL fields they are stored
	 * unsanitised and are sanitised on each getCrop call instead.
	 */
	private Map<String, String> crops;
	protected Calendar dateCreated;
	private String description;
	private boolean editorialPick;
	private String length;
	private List<RenditionImpl> renditions;
	private String source;
	private String tags;
	private String thumbnail;
	private String title;
	private String videostill;
	private String webUrl;
    /**
     * Exposed through getStillUrl; transform fills it from the 4_3 crop, the videostill or the
     * thumbnail.
     */
    private String imageUrl;
	private String gifUrl;
	/**
	 * These start empty so the share getters return empty strings when setPopularity is never
	 * called.
	 */
	private String shareCount = "";
	private String popularityType = "";
	private Tag primaryTag;

	/**
	 * The additional info is the duration string, the same value that getLength returns.
	 */
	@Override
	public String getAdditionalInfo() {
		return this.length;
	}

	@Override
	@JsonIgnore
	public ContentType getContentType() {
		return Content.ContentType.VIDEO;
	}

    @JsonProperty("type")
	public String getType() {
		return getContentType().getCanonicalName();
	}

	@Override
	public Boolean getAdsEnabled() {
		return this.adsEnabled;
	}

	public String getBrightcoveAccount() {
		return this.brightcoveAccount;
	}

	@Override
	public String getBrightcoveId() {
		return this.brightcoveId;
	}

	public String getContentProtectionState() {
		return this.contentProtectionState;
	}

	@Override
	public String getCredit() {
		return this.credit;
	}

	@Override
	public String getCrop(String key) {
		// Looks the key up on every call and sanitises the result; returns null when there is no
		// crop map at all.
		return (this.crops == null) ? null : GeneralUtilities.sanitizeUrlString(this.crops.get(key));
	}

	public Map<String, String> getCrops() {
		return this.crops;
	}

	@Override
	public Calendar getDateCreated() {
		return this.dateCreated;
	}

	@Override
	public String getShortDescription() {
		return this.description;
	}

    public boolean isEditorialPick() {
        return this.editorialPick;
    }

	@Override
	public String getLength() {
		return this.length;
	}

	@Override
	public List<RenditionImpl> getRenditions() {
		return this.renditions;
	}

	@Override
	public String getSource() {
		return this.source;
	}

	@Override
	public String getTags() {
		return this.tags;
	}

	@Override
	public String getThumbnail() {
		return this.thumbnail;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getVideostill() {
		return this.videostill;
	}

	public String getVideoType() {
		return "@videoPlayer";
	}

	@Override
	public String getWebUrl() {
		return this.webUrl;
	}

	/**
	 * Copies the count and type out of the Popularity object, replacing the empty-string defaults.
	 */
	public void setPopularity(Popularity popularity) {
		this.shareCount = popularity.getCount();
		this.popularityType = popularity.getType();
	}

	@Override
	public String getShareCount() {
		return this.shareCount;
	}

	@Override
	public String getPopularityType() { return this.popularityType; }

    @Override
    public String getStillUrl() {
        return imageUrl;
    }

    @Override
    public String getGifUrl() { return gifUrl; }

	@Override
	public Tag getPrimaryTag() {
		return this.primaryTag;
	}

    @JsonProperty("adsEnabled")
	public void setAdsEnabled(boolean ads) {
		this.adsEnabled = ads;
	}

    @JsonProperty("brightcoveAccount")
    public void setBrightcoveAccount(String account) {
        this.brightcoveAccount = account;
    }

    @JsonProperty("brightcoveId")
    public void setBrightcoveId(String id) {
        this.brightcoveId = id;
    }

    @JsonProperty("contentProtectionState")
    public void setContentProtectionState(String s) {
        this.contentProtectionState = s;
    }

    @JsonProperty("author")
    public void setCredit(String credit) {
        this.credit = credit;
    }

    @JsonProperty("crops")
    public void setCrops(Map<String, String> crops) {
        this.crops = crops;
    }

    /**
     * The JSON date string is converted to a Calendar as it is read, using
     * CalendarDateTimeUtility's database-format converter.
     */
    @JsonProperty("dateCreated")
    public void setDateCreated(String date) {
        this.dateCreated = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(date);
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("editorialPick")
    public void setEditorialPick(boolean editorialPick) {
        this.editorialPick = editorialPick;
    }

    @JsonProperty("duration")
    public void setLength(String length) {
        this.length = length;
    }

    @JsonProperty("renditions")
    public void setRenditions(List<RenditionImpl> renditions) {
        this.renditions = renditions;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        this.source = source;
    }

    @JsonProperty("keywords")
    public void setTags(String tags) {
        this.tags = tags;
    }

    @JsonProperty("thumbnail")
    public void setThumbnail(String thumbnail) {
        // Sanitised on entry, so the fallback in transform sees the sanitised value.
        this.thumbnail = GeneralUtilities.sanitizeUrlString(thumbnail);
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("videoStill")
    public void setVideoStill(String videoStill) {
        this.videostill = GeneralUtilities.sanitizeUrlString(videoStill);
    }

    @JsonProperty("contentUrl")
    public void setWebUrl(String webUrl) {
        this.webUrl = GeneralUtilities.sanitizeUrlString(webUrl);
    }

    @JsonProperty("gif")
	public void setGifUrl(String url) {
		this.gifUrl = GeneralUtilities.sanitizeUrlString(url);
	}

    @JsonProperty("primary_tag")
    public void setPrimaryTag(TagImpl primaryTag) { this.primaryTag = primaryTag; }

	/**
	 * Every path that sets imageUrl, including both steps in transform, goes through this
	 * sanitising setter.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = GeneralUtilities.sanitizeUrlString(imageUrl);
	}

	@Override
	public void transform() throws InvalidEntityException {
		super.transform();
		// Normalising starts only after super.transform, so a failure in the base checks stops
		// processing before any field here changes.
		brightcoveAccount = GeneralUtilities.nullToEmpty(brightcoveAccount);
		brightcoveId = GeneralUtilities.nullToEmpty(brightcoveId);
		contentProtectionState = GeneralUtilities.nullToEmpty(contentProtectionState);
		credit = GeneralUtilities.nullToEmpty(credit);
		description = GeneralUtilities.nullToEmpty(description);
		length = GeneralUtilities.nullToEmpty(length);
		source = GeneralUtilities.nullToEmpty(source);
		tags = GeneralUtilities.nullToEmpty(tags);
		title = GeneralUtilities.nullToEmpty(title);
		// Now the conditional stuff. Renditions are mandatory. Other values are not so much.
		if ((renditions == null) || (renditions.isEmpty())) {
			throw new InvalidEntityException("no renditions");
		}
		// A present crop map always overwrites imageUrl with the 4_3 entry, even when that entry
		// is absent. For example, crops {"16_9": u} with no "4_3" key pass null to setImageUrl,
		// and the fallback below then applies only if that leaves getStillUrl null.
		if (this.crops != null) {
			// Crops take priority if they exist.
			String cropUrl4x3 = this.crops.get("4_3");
			this.setImageUrl(cropUrl4x3);
		}
		// The fallback tries videostill, then thumbnail. Both were sanitised by their setters, and
		// if neither is set, imageUrl keeps whatever the crop step or the JSON left.
		if (this.getStillUrl() == null) {
			if (videostill != null) {
				this.setImageUrl(videostill);
			} else if (thumbnail != null) {
				this.setImageUrl(thumbnail);
			}
		}
	}
}
