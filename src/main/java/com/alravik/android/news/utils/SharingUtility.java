/*
 * Builds explicit intents that open ActivityShare for an article, a gallery slide or a video. Each
 * method reads the publication name from ApplicationConfiguration and writes a subject and a body
 * built from parts separated by blank lines. The article and gallery intents also carry a separate
 * Twitter text ending in " via @" plus the configured handle, and a text-type tag naming what is
 * shared; the video intent carries neither. The methods keep no state between calls.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.ActivityShare;

public class SharingUtility 
{

    /**
     * currentArticle is read without a null check, so it must be non-null; with publication P,
     * headline H, about text A and URL U the body is "From P\n\nH\n\nA\n\nU\n\n", and A's part is
     * dropped when hasAbout is false.
     */
    public static Intent createShareArticleIntent( Context context, 
                                                   Article currentArticle  )
    {
        Intent sharingDialogIntent = new Intent();
        sharingDialogIntent.setClass(context, ActivityShare.class);
        
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
        String publicationName = appConfig.getPublicationName();

        String subjectPrefix = String.format("%1$s: ", publicationName);
        String shortHeadline = currentArticle.getTitle();
        sharingDialogIntent.putExtra( Intent.EXTRA_SUBJECT, subjectPrefix + shortHeadline);

        String bodyText = "";
        bodyText += String.format("From %1$s\n\n", publicationName);
        bodyText += shortHeadline + "\n\n";

        if ( currentArticle.hasAbout() ) {
            bodyText += currentArticle.getAbout() + "\n\n";
        }

        // Prefers the short URL, then the full URL; with neither, the URL stays empty, but its
        // trailing blank line is still appended and the Twitter text keeps the space before the
        // suffix.
        String finalUrl = "";
        if ( currentArticle.getShortURL() != null) {
            finalUrl = currentArticle.getShortURL();
        } else if (currentArticle.getUrl() != null) {
            finalUrl = currentArticle.getUrl();
        }

        bodyText += finalUrl + "\n\n";
        sharingDialogIntent.putExtra( Intent.EXTRA_TEXT, bodyText) ;
        
        String twitterSuffix = String.format(" via @%1$s", appConfig.getTwitterHandle());
        String twitterText = shortHeadline + " " + finalUrl + twitterSuffix;
        sharingDialogIntent.putExtra("android.intent.extra.TEXT_TWITTER", twitterText);
        sharingDialogIntent.putExtra("android.intent.extra.TEXT_TYPE", "article");
        
        return sharingDialogIntent;
    }
    
    public static Intent createGalleryShareIntent( PagerAdapter galleryPagerAdapter, 
                                                   Image         slide, 
                                                   String        galleryName, 
                                                   Context       context )
    {
        Intent sharingDialogIntent = new Intent();
        sharingDialogIntent.setClass(context, ActivityShare.class);
        
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
        String publicationName = appConfig.getPublicationName();

        String subjectPrefix = String.format("%1$s: Check out this photo from ", publicationName);

        sharingDialogIntent.putExtra( Intent.EXTRA_SUBJECT, subjectPrefix + galleryName);

        String bodyText = "";
        bodyText += String.format("From %1$s\n\n", publicationName);
        bodyText += galleryName + "\n\n";
        
        // Uses the 4:3 crop; a null value or the literal text "null" counts as no URL and is left
        // out of both the body and the Twitter text.
        String url = slide.getCrop("4_3");
        if ( url != null && !url.equals("null") ) {
            bodyText += url + "\n\n";
        }

        // The caption follows the URL, so a slide with both gives "From P\n\nG\n\nU\n\nC\n\n" for
        // gallery name G and caption C.
        if ( slide.hasCaption() ) {
            bodyText += slide.getCaption() + "\n\n";
        }

        sharingDialogIntent.putExtra( Intent.EXTRA_TEXT, bodyText) ;
        
        String twitterSuffix = String.format(" via @%1$s", appConfig.getTwitterHandle());
        String twitterText = galleryName + " " + ((url != null && !url.equals("null")) ? url : "") + twitterSuffix;
        sharingDialogIntent.putExtra("android.intent.extra.TEXT_TWITTER", twitterText);
        sharingDialogIntent.putExtra("android.intent.extra.TEXT_TYPE", "gallery");
        
        return sharingDialogIntent;
    }
    
    public static Intent createVideoShareIntent( Context context, 
                                                 Video   currentVideo)
    {
        Intent sharingDialogIntent = new Intent();
        sharingDialogIntent.setClass(context, ActivityShare.class);
        
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
        String publicationName = appConfig.getPublicationName();
        

        // Unlike the other two methods, the subject holds no title, only the publication name.
        String subject = String.format("Check out this video from %1$s", publicationName);

        sharingDialogIntent.putExtra( Intent.EXTRA_SUBJECT, subject);

        String bodyText = String.format("From %1$s\n\n", publicationName);
        
        // URL and title are added only when the video has a non-null first rendition; otherwise,
        // including for a null video, the body is just the "From" line.
        if (currentVideo != null && 
            currentVideo.getRenditions() != null && 
            !currentVideo.getRenditions().isEmpty() && 
            currentVideo.getRenditions().get(0) != null) {
      
            String url = currentVideo.getShortUrl(); 
            String title = currentVideo.getTitle();
            
            // Here the short URL goes before the title, the reverse of the article order; each one
            // is skipped when it is null or the literal text "null".
            if ( url != null && !url.equals("null") ) {
                bodyText += url + "\n\n";
            }
            if ( title != null && !title.equals("null") ) {
                bodyText += title + "\n\n";
            }

        }
        sharingDialogIntent.putExtra( Intent.EXTRA_TEXT, bodyText) ;

        return sharingDialogIntent;

    }
    
    
}
