/*
 * Shows a playlist's videos as cards in a RecyclerView and marks the card of the video that is
 * currently playing. onBindViewHolder fills a PlaylistCardViewHolder with the title, length,
 * thumbnail and video id. onViewAttachedToWindow then compares that id with
 * VideoPlaylistTracker.getCurrentVideoId() and applies highlightView or deselectView. Taps on a
 * card go through the holder to the VideoCardHolderClickListener given to the constructor,
 * carrying the bound video id.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravik.android.content.CachingImageLoader;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.ui.FlexNetworkImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.MemoryUtility;
import com.alravik.android.news.utils.VideoPlaylistTracker;

import java.util.List;

public class VideoPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private CachingImageLoader imageLoader;
    private List<? extends Asset> videos;
    private VideoPlaylist videoPlaylist;
    private VideoCardHolderClickListener clickListener;
    private RecyclerView recyclerView;
    private int highlightedPosition;
    /**
     * State set for a view that is both pressed and selected; highlightView uses it to look up the
     * card background colour in csl.
     */
    private int[] selectStates = new int[] { android.R.attr.state_pressed, android.R.attr.state_selected };
    private VideoPlaylistTracker videoPlaylistTracker;
    private Context context;
    private ColorStateList csl;

    public VideoPlaylistAdapter(Context context, VideoPlaylist videoPlaylist, VideoCardHolderClickListener clickListener, VideoPlaylistTracker videoPlaylistTracker) {
        // Thumbnails for every card load through this single loader, sized by
        // MemoryUtility.getSizeOfPortionOfMem(context, 1, 8).
        imageLoader = ImageRetriever.createImageLoader(MemoryUtility.getSizeOfPortionOfMem(context, 1, 8));
        this.videoPlaylist = videoPlaylist;
        // The list is captured once here and onBindViewHolder indexes into it, while getItemCount
        // asks the playlist again on each call.
        this.videos = videoPlaylist.getAssetVideos();
        this.clickListener = clickListener;
        this.videoPlaylistTracker = videoPlaylistTracker;
        this.context = context;
        csl = context.getResources().getColorStateList(R.color.video_playlist_hightlight);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated against the parent for its layout params but not attached, because
        // RecyclerView adds it itself; every holder reports taps to the adapter's one listener.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_playlist_item, viewGroup, false);
        PlaylistCardViewHolder viewHolder = new PlaylistCardViewHolder(v, clickListener);
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        PlaylistCardViewHolder playlistCardViewHolder = (PlaylistCardViewHolder)holder;
        // Styling is decided at attach time, after binding has set currentId, so a recycled card
        // gains or loses the highlight according to the video it now shows.
        if(playlistCardViewHolder.currentId == videoPlaylistTracker.getCurrentVideoId()){
            highlightView(playlistCardViewHolder);
        } else {
            deselectView(playlistCardViewHolder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Every asset in the list must be a Video, or this cast throws ClassCastException.
        final Video video = (Video)videos.get(position);
        PlaylistCardViewHolder playlistCardViewHolder = (PlaylistCardViewHolder)viewHolder;
        playlistCardViewHolder.videoTitle.setText(video.getTitle());
        playlistCardViewHolder.videoLength.setText(video.getLength());
        // currentId drives both the tap callback and the now-playing check in
        // onViewAttachedToWindow.
        playlistCardViewHolder.currentId = video.getId();
        playlistCardViewHolder.videoThumbnail.setImageUrl(video.getThumbnail(), imageLoader);
        playlistCardViewHolder.position = position;
    }

    @Override
    public int getItemCount() {
        return videoPlaylist.getAssetVideos().size();
    }

    /**
     * Receives the id of the video whose card was tapped.
     */
    public static interface VideoCardHolderClickListener {
        public void onCardClick(long videoId);

    }

    public void highlightView(PlaylistCardViewHolder pch){
        // A highlighted card shows a white title and swaps the length label for the now-playing
        // label; deselectView restores a white background, a black title and the length label.
        pch.videoCard.setBackgroundColor(csl.getColorForState(selectStates, R.color.white));
        pch.videoTitle.setTextColor(pch.videoTitle.getResources().getColor(R.color.white));
        pch.videoLength.setVisibility(View.GONE);
        pch.nowPlayingText.setVisibility(View.VISIBLE);
    }
    public void deselectView(PlaylistCardViewHolder pch){
        pch.videoCard.setBackgroundColor(pch.videoCard.getResources().getColor(R.color.white));
        pch.videoTitle.setTextColor(pch.videoTitle.getResources().getColor(R.color.black));
        pch.nowPlayingText.setVisibility(View.GONE);
        pch.videoLength.setVisibility(View.VISIBLE);
    }

    public class PlaylistCardViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        public FlexNetworkImageView videoThumbnail;
        public TextView videoTitle;
        public TextView videoLength;
        public TextView nowPlayingText;
        public View videoCard;
        /**
         * Id of the video last bound to this holder; it stays 0 until the first bind.
         */
        public long currentId;
        public int position;
        private VideoCardHolderClickListener clickListener;
        public View itemView;

        public PlaylistCardViewHolder(View itemView, VideoCardHolderClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            videoLength = (TextView) itemView.findViewById(R.id.video_length);
            videoTitle = (TextView) itemView.findViewById(R.id.video_title);
            nowPlayingText = (TextView) itemView.findViewById(R.id.now_playing);
            videoThumbnail = (FlexNetworkImageView)itemView.findViewById(R.id.video_thumbnail);
            this.itemView = itemView;
            videoCard = itemView.findViewById(R.id.playlist_item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the id from the most recent bind, not the adapter position.
            clickListener.onCardClick(currentId);
        }
    }
}
