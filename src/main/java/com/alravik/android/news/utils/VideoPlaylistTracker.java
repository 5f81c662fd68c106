/*
 * Defines what a video playlist host exposes: the playlist, the current video by id or object, and
 * a saved scroll position.
 */
package com.alravik.android.news.utils;

import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;

public interface VideoPlaylistTracker {
    void setCurrentVideo(long id);
    Video getCurrentVideo();
    long getCurrentVideoId();
    int getScrollPosition();
    void setScrollPosition(int position);
    VideoPlaylist getVideoPlaylist();
}
