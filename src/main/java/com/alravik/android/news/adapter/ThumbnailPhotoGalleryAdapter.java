/*
 * Adapter for a strip of slide thumbnails: each item is a BetterImageView filled through this
 * adapter's own image loader and marked selected when its position equals selectedPosition. The
 * owner changes the selection with setSelectedViewData and the slides with setNewSlides, then
 * calls notifyDataSetChanged itself, since neither setter does. Each view keeps its pending image
 * request in its tag so that reuse can cancel it. freeUpMemory clears the loader's cache.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alravik.android.content.CachingImageLoader;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.BetterImageView;
import com.alravik.android.news.utils.MemoryUtility;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

/**
 * Thumbnails of a gallery's slides for the ThumbGallery strip. The thumbnail of the slide shown in
 * the pager is drawn opaque, the others with thumb_gallery_unselected_alpha.
 */
public class ThumbnailPhotoGalleryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * A loader of its own with a cache size computed by MemoryUtility from the context;
     * freeUpMemory empties it.
     */
    private final CachingImageLoader imageLoader;
    private List<? extends Image> slides;
    private int selectedPosition = 0;

    public ThumbnailPhotoGalleryAdapter(Context context, List<? extends Image> slides) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageRetriever.createImageLoader(MemoryUtility.getSizeOfPortionOfMem(context, 1, 8));
        this.slides = slides;
    }

    public void setNewSlides(List<? extends Image> slides) {
        this.slides = slides;
    }

    /**
     * Marks the thumbnail at position as the selected one; notifyDataSetChanged redraws the strip.
     */
    public void setSelectedViewData(int position) {
        this.selectedPosition = position;
    }

    public void freeUpMemory() {
        imageLoader.clearCache();
    }

    @Override
    public int getCount() {
        // A null slide list shows as an empty strip; getItem and getItemId do not check for null
        // and are only reached with positions below this count.
        return slides == null ? 0 : slides.size();
    }

    @Override
    public Object getItem(int position) {
        return slides.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the slides' own ids.
        return slides.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BetterImageView thumbnail = (BetterImageView) (convertView != null
                ? convertView
                : inflater.inflate(R.layout.thumbnail_gallery_item, parent, false));

        // A recycled view may still wait for another slide's image.
        ImageLoader.ImageContainer pending = (ImageLoader.ImageContainer) thumbnail.getTag();
        if (pending != null) {
            // Without this, a late response for the earlier slide could still draw into the view
            // now showing another one.
            pending.cancelRequest();
        }
        // The placeholder is set first so a recycled view does not keep showing the previous
        // slide's picture while the new one loads.
        thumbnail.setImageResource(R.drawable.thumbnail_gallery_placeholder);
        // The returned container is stored in the tag so the next reuse of this view can cancel
        // it; the listener shows the placeholder both as the default and as the error image.
        thumbnail.setTag(imageLoader.get(slides.get(position).getThumbUrl(),
                ImageLoader.getImageListener(thumbnail, R.drawable.thumbnail_gallery_placeholder,
                        R.drawable.thumbnail_gallery_placeholder)));
        // With selectedPosition 3, only the view built for position 3 is selected; all the others
        // are drawn unselected.
        thumbnail.setIsSelected(position == selectedPosition);
        return thumbnail;
    }
}
