/*
 * Supplies the pages of a horizontally paged inline gallery, where each position from the item
 * provider becomes either an image card or an ad container. Image cards load a 16_9 crop through
 * one CachingImageLoader shared by all pages and report taps through InlineGalleryCallback; ad
 * pages build a DfpAdRetriever request from the gallery asset's title, topic and cst. Views built
 * in instantiateItem are recorded in two lookups that destroyItem clears, so getViewAtPosition
 * only sees pages the pager currently holds.
 */
package com.alravik.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.common.ui.view.EllipsizingTextView;
import com.alravik.android.content.CachingImageLoader;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.GalleryFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.ui.FlexNetworkImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.MemoryUtility;
import com.alravik.android.news.utils.UtilAsset;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdapterInlineGallery extends PagerAdapter {

	private static final String AD_POSITION = "poster_gallery";

	public interface InlineGalleryCallback {
		void onInlineGalleryClick(long galleryId, long itemId, String cst, String section);
	}

	private Context context;
	private LayoutInflater layoutInflator;
	private int heightPixels, widthPixels;

	private CachingImageLoader imageLoader;
	/**
	 * Keyed both ways so a page can be found from its view or from its position; the two must
	 * always be updated together.
	 */
	private Map<View, Integer> currentViewPositionsByView = new HashMap<View, Integer>();
	private SparseArray<View> currentViewsByPosition = new SparseArray<View>();
	private InlineGalleryCallback inlineCallback;
	private GalleryFeed gallery;
	private AssetGallery assetGallery;
	private TransitionalItemProvider itemProvider;
	private AdConfiguration adConfiguration;


	/**
	 * Set once the page 0 count overlay has been shown and never reset, so if page 0 is destroyed
	 * and rebuilt later its overlay is hidden.
	 */
	private boolean isDisplayed = false;

	public AdapterInlineGallery(Context context, View container,
								InlineGalleryCallback inlineCallback,
								AssetGallery assetGallery, GalleryFeed gallery, TransitionalItemProvider itemProvider) {

		this.context = context;
		this.inlineCallback = inlineCallback;
		this.itemProvider = itemProvider;
		this.assetGallery = assetGallery;
		this.gallery = gallery;

		layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cache size comes from MemoryUtility.getSizeOfPortionOfMem with arguments 1 and 8;
		// freeUpMemory clears this cache.
		imageLoader = ImageRetriever.createImageLoader(MemoryUtility.getSizeOfPortionOfMem(context, 1, 8));
		adConfiguration = ApplicationConfiguration.getAppConfig(context).getAdConfiguration();

		int horizontalGalleryMargin = (int)context.getResources().getDimension(R.dimen.horizontal_margin);


		widthPixels = UtilAsset.getWidthPixels(context, container, horizontalGalleryMargin);
		heightPixels = UtilAsset.getHeightFromWidth(widthPixels, Image.Orientation.HORIZONTAL, 4f, 3f);

	}

	@Override
	public int getCount() {
		return  itemProvider.getCount();
	}

	@Override
	public View instantiateItem(ViewGroup collection, final int position)
	{
		View view;

		view = layoutInflator.inflate(R.layout.inline_gallery_card_item, null, false);
		// The provider decides per position, so positions it reports as ads never reach the Image
		// casts below.
		if (!itemProvider.isAdPosition(position)) {

			View galleryCountOverlay = view.findViewById(R.id.gallery_photo_overlay);
			FlexNetworkImageView imageView = (FlexNetworkImageView) view.findViewById(R.id.imageView);
			EllipsizingTextView imageCaption = (EllipsizingTextView) view.findViewById(R.id.imageCaption);

			String url = ((Image) itemProvider.getItem(position)).getCrop("16_9");

			imageView.setDefaultImageResId(R.drawable.imageview_placeholder_small_stretchable);
			imageView.setImageUrl(url, imageLoader);

			imageCaption.setText(((Image) itemProvider.getItem(position)).getCaption());

			// The image-count badge shows getNumContents on page 0 only; every other page, and any
			// rebuilt page 0, hides it.
			if (position == 0 && !isDisplayed) {
				galleryCountOverlay.setTag("gallery_count_overlay");
				TextView galleryCount = (TextView) view.findViewById(R.id.galleryImageCount);
				galleryCount.setText(Integer.toString(itemProvider.getNumContents()));
				isDisplayed = true;
			} else {
				galleryCountOverlay.setVisibility(View.GONE);
			}



			// The listener captures this page's position, so the item id it reports is looked up
			// from the provider at click time.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inlineCallback.onInlineGalleryClick(gallery.getId(), itemProvider.getItem(position).getId(), assetGallery.getCst(), assetGallery.getSsts().getSection());

				}
			});
		} else {
			// The card view inflated above is dropped and replaced by this container; the cast
			// below needs the adapter to have been built with an Activity context.
			ViewGroup adContainer = (ViewGroup) layoutInflator.inflate(R.layout.gallery_ad_container, null, false);
			AdParams adParams = new AdParams(DfpAdUtility.PageTypes.GALLERY.toString().toLowerCase(Locale.US), null, assetGallery.getTitle(),
					assetGallery.getTopic(), null, null);
			DfpAdRetriever adRetriever = new DfpAdRetriever((Activity) context, adConfiguration, AD_POSITION,
					assetGallery.getCst(), adParams, null, false, "InlineGallery");
			View dfpAdView = adRetriever.getDfpAd(adContainer);
			// When no ad view comes back, the empty container is still used as the page.
			if (dfpAdView != null) {
				adContainer.addView(dfpAdView);
			}

			view = adContainer;
		}
		// Tagged with its Integer position; inflating with a null parent leaves attaching the view
		// to the pager's addView call.
		view.setTag(position);
		collection.addView(view);

		currentViewPositionsByView.put(view, position);
		currentViewsByPosition.put(position, view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view)
	{
		collection.removeView((View) view);
		currentViewPositionsByView.remove(view);
		currentViewsByPosition.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == ((View) object);
	}

	/**
	 * Existing pages are always reported as unchanged, so notifyDataSetChanged does not rebuild
	 * pages that are already built.
	 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_UNCHANGED;
	}

	public Object getItem(int position) {
		return itemProvider.getItem(position);
	}

	/**
	 * The position doubles as the id here, unlike getPositionFromId, which asks the provider to
	 * map real item ids.
	 */
	public long getItemId(int position) {
		return position;
	}

	public int getPositionFromId(long itemId) {
		return itemProvider.getPositionFromId(itemId);
	}

	/**
	 * Returns null for positions the pager has not built yet or has already destroyed.
	 */
	public View getViewAtPosition(int position) {
		return currentViewsByPosition.get(position);
	}

	/**
	 * Ad pages are skipped; gallery pages log the whole gallery with -1 as the last argument
	 * rather than the page position.
	 */
	public void trackGalleryAnalytics(int position) {
		if (!itemProvider.isAdPosition(position)) {
			AnalyticsUtility.trackGallery(gallery, assetGallery.getSsts(), -1);
		}
	}

	public void freeUpMemory() {
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}
}
