/*
 * Turns article assets into HTML fragments by loading a template from the app's assets folder and
 * filling its placeholder comments. It also supplies small helpers for section colors, subsection
 * labels, relative age text and a pattern matching numbered URLs under the configured website.
 * getAssetHtml picks a template per content type and fills it through replaceInTemplate,
 * HTML-encoding free text with encodeText. For photo galleries it only emits a sized placeholder,
 * whose dp height comes from UtilGallery.getNativeGalleryHeight, the same height the native
 * gallery view is built with.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.content.news.articles.entities.PullQuote;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class UtilNews
{
    /**
     * Searches the android asset folder and returns files if found matching the full path;
     *
     * @param context Android context
     * @param fullRelativePath Full relative path to the asset file within the android assets folder
     * @return The file contents if found; empty string if not
     */
    public static String getAndroidAssetFile(Context context, String fullRelativePath){
        AssetManager am = context.getAssets();
        StringBuilder result = new StringBuilder();

        try {
            InputStream assetStream = am.open(fullRelativePath);
            // readLine drops line endings, so the lines are joined with nothing between them and
            // the returned text has no line breaks.
            BufferedReader r = new BufferedReader(new InputStreamReader(assetStream));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    result.append(line);
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

                //Return the string stored in the html file
        return result.toString();
    }

    /**
     * Replaces every occurrence of the placeholder comment for key; for example, key width and
     * value 320 turn each width placeholder into 320. A null value leaves the template unchanged,
     * placeholder included.
     */
    public static String replaceInTemplate(String template, String key, String value){
        String retVal = template;
        if(value != null) {
            retVal =  template.replace("<!-- {{" + key + "}} -->", value);
        }
        return retVal;
    }

    /**
     * Returns the filled template for the asset's content type. It returns an empty string for a
     * null asset, an unlisted type or a video playlist with no videos. container and the article
     * margin set the rendered size.
     */
    public static String getAssetHtml(Context context, Asset assetItem, View container)
    {
        String assetHtml = "";
        String assetFileString = "";
        if (assetItem != null){
            Content.ContentType contentType = assetItem.getContentType();
            int marginPx = (int) context.getResources().getDimension(R.dimen.article_margin);
            // marginPx is the article margin in pixels, read once and shared by every branch that
            // sizes its output.
            if (contentType == Content.ContentType.IMAGE) {
                Image imageItem = (Image) assetItem;
                assetFileString = getAndroidAssetFile(context, "asset.photo.html");

                Point dimens = UtilAsset.getResizedImageDimensions(context, container, marginPx, imageItem.getOrientation(), false);
                // Crop choice: tablets use 9_16 for vertical images and 16_9 otherwise, and phones
                // use 3_4 for vertical and 4_3 otherwise. The chosen crop is then sized to dimens.
                String imageUrl = UtilAsset.getImageUrl(
                        context.getResources().getBoolean(R.bool.isTablet) ?
                                (imageItem.getOrientation() == Image.Orientation.VERTICAL ? imageItem.getCrop("9_16") : imageItem.getCrop("16_9"))
                                : imageItem.getOrientation() == Image.Orientation.VERTICAL ? imageItem.getCrop("3_4") : imageItem.getCrop("4_3"),
                        dimens);
                assetHtml = replaceInTemplate(assetFileString, "url", imageUrl);
                assetHtml = replaceInTemplate(assetHtml, "width", dimens.x + "");
                assetHtml = replaceInTemplate(assetHtml, "height", dimens.y + "");

                assetHtml = replaceInTemplate(assetHtml, "orientation", imageItem.getOrientation().name().toLowerCase(Locale.US));
                assetHtml = replaceInTemplate(assetHtml, "id", imageItem.getId() + "");
                assetHtml = replaceInTemplate(assetHtml, "credit", encodeText(imageItem.getCredit()));
                assetHtml = replaceInTemplate(assetHtml, "caption", encodeText(imageItem.getCaption()));
                assetHtml = replaceInTemplate(assetHtml, "orientation", imageItem.getOrientation().toString());

                //swap positions for tablets
                if(imageItem.getOrientation() == Image.Orientation.VERTICAL && context.getResources().getBoolean(R.bool.isTablet))
                    assetHtml = replaceInTemplate(assetHtml,"float", "right");
            }
           else if (contentType == Content.ContentType.VIDEO) {
                Video videoItem = (Video) assetItem;
                assetFileString = getAndroidAssetFile(context, "asset.video.html");

                String id = videoItem.getId()+ "";
                assetHtml = replaceInTemplate(assetFileString, "id", id);
                String videoStillUrl = videoItem.getVideostill();
                // When a 16_9 crop is present, it is preferred over the raw video still for the
                // thumbnail.
                String crop = videoItem.getCrop("16_9");
                if(crop != null)
                    videoStillUrl = crop;

                Point dimens = UtilAsset.getResizedImageDimensions(context, container, marginPx, Image.Orientation.HORIZONTAL, true);
                String videoThumbnail = UtilAsset.getImageUrl(videoStillUrl, dimens);
                assetHtml = replaceInTemplate(assetHtml, "width", dimens.x + "");
                assetHtml = replaceInTemplate(assetHtml, "height", dimens.y + "");
                assetHtml = replaceInTemplate(assetHtml, "thumbnail", videoThumbnail);
                assetHtml = replaceInTemplate(assetHtml, "length", videoItem.getLength());
                assetHtml = replaceInTemplate(assetHtml, "m3u8", videoItem.getWebUrl());
                assetHtml = replaceInTemplate(assetHtml, "asset-video-duration", videoItem.getLength());
            }
            else if (contentType == Content.ContentType.PHOTOS) {
                AssetGallery gallery = (AssetGallery)assetItem;
                long galleryId = gallery.getId();
                // get the width
                int width = UtilAsset.getWidthDp(context, container, marginPx);  // the total width of the image (dp)
                // The gallery itself is drawn natively, so the HTML only reserves a block of this
                // dp width and height under the gallery id. getNativeGalleryHeight gives the same
                // height UtilGallery uses for the native view, so the reserved space and the view
                // line up.
                int height = UtilGallery.getNativeGalleryHeight(context, width); // the gallery height (dp)

                // set the template tags
                String nativeGallery = getAndroidAssetFile(context, "asset.native.html");
                String gallerySrc = replaceInTemplate(nativeGallery, "id", galleryId + "");
                gallerySrc = replaceInTemplate(gallerySrc, "width", width + "");
                gallerySrc = replaceInTemplate(gallerySrc, "height", height + "");
                assetHtml += gallerySrc;
            }
           else if (contentType == Content.ContentType.OEMBED) {
                Oembed oembedItem = (Oembed) assetItem;
                assetFileString = getAndroidAssetFile(context, "asset.oembed.html");

                // The oEmbed fields are inserted as given, unlike captions and quotes, which go
                // through encodeText.
                assetHtml = replaceInTemplate(assetFileString, "uri", oembedItem.getUrl());
                assetHtml = replaceInTemplate(assetHtml, "id", oembedItem.getId() + "");
                assetHtml = replaceInTemplate(assetHtml, "oembed.width", oembedItem.getWidth() + "");
                assetHtml = replaceInTemplate(assetHtml, "oembed.height", oembedItem.getHeight() + "");
                assetHtml = replaceInTemplate(assetHtml, "oembed.provider", oembedItem.getProvider());
                assetHtml = replaceInTemplate(assetHtml, "oembed.type", oembedItem.getOriginalType());
                assetHtml = replaceInTemplate(assetHtml, "oembed.html", oembedItem.getHtml());
            }
            else if (contentType == Content.ContentType.PULLQUOTE) {
                PullQuote pqItem = (PullQuote) assetItem;
                assetFileString = getAndroidAssetFile(context, "asset.pullquote.html");

                assetHtml = replaceInTemplate(assetFileString, "quotation", encodeText(pqItem.getPullQuote()));
                assetHtml = replaceInTemplate(assetHtml, "attribution", encodeText(pqItem.getAttribution()));
            }
            else if (contentType == Content.ContentType.VIDEO_PLAYLIST) {
                VideoPlaylist vpItem = (VideoPlaylist) assetItem;
                // An empty playlist produces no HTML; otherwise the first video's thumbnail stands
                // for the whole list.
                if (!vpItem.getAssetVideos().isEmpty()) {
                    Video firstVideo = (Video) vpItem.getAssetVideos().get(0);
                    assetFileString = getAndroidAssetFile(context, "asset.videoplaylist.html");

                    long id = vpItem.getId();
                    Point dimens = UtilAsset.getResizedImageDimensions(context, container, marginPx, Image.Orientation.HORIZONTAL, true);
                    assetHtml = replaceInTemplate(assetFileString, "id", id + "");
                    assetHtml = replaceInTemplate(assetHtml, "width", dimens.x + "");
                    assetHtml = replaceInTemplate(assetHtml, "height", dimens.y + "");
                    assetHtml = replaceInTemplate(assetHtml, "thumbnail", firstVideo.getThumbnail());
                    assetHtml = replaceInTemplate(assetHtml, "title", encodeText(vpItem.getTitle()));
                    // For three videos the count text is 3 Videos.
                    assetHtml = replaceInTemplate(assetHtml, "count", vpItem.getAssetVideos().size() + " " + "Videos");
                }
            }
        }
        return assetHtml;
    }

    /**
     * Null passes through unencoded, which makes replaceInTemplate leave that placeholder in
     * place.
     */
    private static String encodeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

	/**
	 * Returns the color resource id for a specific section of the paper
	 *
	 * @param section The section of the paper (e.g. "news", "sports", etc.)
	 * @return Android resource id color for the section, or 0 if none
	 */
	public static int getSectionColorResource(String section) {
		// Maps exact, case-sensitive section names to framework colors and returns 0 for any other
		// name. A null section throws NullPointerException at the first equals.
		int sectionResourceId = 0;

		if (section.equals("news")) {
			sectionResourceId = android.R.color.holo_blue_dark;
		} else if (section.equals("sports")) {
            sectionResourceId = android.R.color.holo_red_dark;
        } else if (section.equals("life")) {
            sectionResourceId = android.R.color.holo_purple;
        } else if (section.equals("money")) {
            sectionResourceId = android.R.color.holo_green_dark;
        } else if (section.equals("tech")) {
            sectionResourceId = android.R.color.holo_orange_dark;
        } else if (section.equals("travel")) {
			sectionResourceId = android.R.color.holo_blue_light;
        } else if (section.equals("experience")) {
            sectionResourceId = android.R.color.holo_blue_light;
        } else if (section.equals("weather")) {
			sectionResourceId = android.R.color.holo_orange_light;
		} else if (section.equals("opinion")) {
			sectionResourceId = android.R.color.black;
		}

		return sectionResourceId;
	}
	
	public static int getSectionColor(Context context, Categorization ssts) {
		String section = ssts.getSection();
		int colorResource = getSectionColorResource(section);
		int color = -1;
		// Returns -1 when the section has no mapped color, since resource 0 is never looked up.
		if (colorResource > 0) {
			color = context.getResources().getColor(colorResource);
		}

		return color;
	}

    public static String getSubsectionString(Context context, Categorization ssts) {
        String section = ssts.getSection();
        String subsection = ssts.getSubsection();
        // A non-empty subsection wins over the section; for example, section sports with
        // subsection nfl gives nfl. A null subsection throws.
        if (subsection.length() > 0) {
            section = subsection;
        }
        return section;
    }

    /**
     * Builds a compact age string from the gap between now and the given epoch milliseconds; a
     * null argument throws when unboxed.
     */
    public static String epochDateToLastUpdated(Long lastUpdatedEpoch) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        long timeReceived = lastUpdatedEpoch;

        long diff = calendar.getTimeInMillis() - timeReceived;

        // Whole days are taken out first, then hours from the remainder, then minutes, and
        // leftover seconds are dropped.
        long days = diff / (24 * 60 * 60 * 1000);
        diff -= days * (24 * 60 * 60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        diff -= hours * (60 * 60 * 1000);
        long minutes = diff / (60 * 1000);

        String outString = "";

        // Zero days or hours are left out, but minutes always appear: 26 hours 5 minutes gives 1d
        // 2h 5m, and 45 minutes gives 45m.
        if (days > 0) {
            outString += " " + days + "d";
        }

        if (hours > 0) {
            outString += " " + hours + "h";
        }

        outString += " " + minutes + "m";

        return outString.trim();
    }

    /**
     * Builds a pattern that matches a URL containing the configured website, then a slash and any
     * path, then a numeric segment ending in a slash, with an optional query after it. Group 1
     * captures the number and group 2 the query.
     */
    public static Pattern getOembedSpikeUrlCheckRegex(Context context) {
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
        String webSiteBaseUrl = appConfig.getWebsite();
        // One trailing slash is trimmed because the pattern adds its own slash after the base.
        if (!TextUtils.isEmpty(webSiteBaseUrl) && webSiteBaseUrl.endsWith("/")) {
            webSiteBaseUrl = webSiteBaseUrl.substring(0, webSiteBaseUrl.length() - 1);
        }
        // Pattern.quote makes dots and other characters in the base match literally; for the base
        // followed by section/12345/?a=1, group 1 is 12345.
        return Pattern.compile(String.format("^.*?%1$s/.*?/(\\d+)/(\\?.*)?$", Pattern.quote(String.valueOf(webSiteBaseUrl))));
    }
}
