/*
 * Holds the page, series, headline, topic and video values that describe one ad request;
 * DfpAdRetriever passes it to DfpAdUtility.buildAdExtras. Each field is a plain String with a
 * getter and setter and no checks, and it is Serializable so it can travel through Java
 * serialization.
 */
package com.alravik.android.ads;

import java.io.Serializable;

public class AdParams implements Serializable {

  /**
   * A fixed serial id keeps stored instances readable across builds while the field set stays
   * compatible.
   */
  private static final long serialVersionUID = 8779465265806843343L;

  /**
   * Fields are package-private, so code in this package can read them without the getters; any
   * field not set stays null.
   */
  String pageType;
  String series;
  String headline;
  String topic;
  String videoId;
  String videoTag;

  public AdParams() {};
  
  public AdParams(String pageType, String series, String headline, String topic,
      String videoId, String videoTag) {
    this.pageType = pageType;
    this.series   = series;
    this.headline = headline;
    this.topic    = topic;
    this.videoId  = videoId;
    this.videoTag = videoTag;
  }
  
  /**
   * Only the page type is set; every other field stays null.
   */
  public AdParams(String pageType) {
		this.pageType = pageType;
	}

	public String getPageType() {
    return pageType;
  }

  public void setPageType(String pageType) {
    this.pageType = pageType;
  }

  public String getSeries() {
    return series;
  }

  public void setSeries(String series) {
    this.series = series;
  }

  public String getHeadline() {
    return headline;
  }

  public void setHeadline(String headline) {
    this.headline = headline;
  }

  public String getTopic() {
    return topic;
  }

  public void setTopic(String topic) {
    this.topic = topic;
  }

  public String getVideoId() {
    return videoId;
  }

  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }

  public String getVideoTag() {
    return videoTag;
  }

  public void setVideoTag(String videoTag) {
    this.videoTag = videoTag;
  }
}
