/*
 * Builds the pages of a swipeable gallery, asking a TransitionalItemProvider whether each position
 * is an ad slot or an image. Image positions inflate an item layout, load the image's "4_3" crop
 * and attach the shared click listener. Ad positions inflate an ad container that a DfpAdRetriever
 * fills; the retriever is kept per position so flexCommand can reach it later. Each page is added
 * to the ViewPager when it is created and removed when it is destroyed, and the page view itself
 * is the key the pager tracks.
 */
package com.alravik.android.news.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.ImageResizeType;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.StyledNetworkImageView;
import com.alravik.android.news.utils.GraphicalUtilities;

import java.util.Locale;

public class GalleryViewPageAdapter extends PagerAdapter {

  private AdConfiguration       adConfig;
  private LayoutInflater        layoutInflator;
  private String                topic, cst;
  private View.OnClickListener  galleryOnItemClickListener;
  private TransitionalItemProvider itemProvider;
  private Activity              activity;
  private final String AD_POSITION = "transitional_gallery";

  //Used for instantiateItem
  private SparseArray<DfpAdRetriever> dfpAdRetrievers = new SparseArray<>();

  public GalleryViewPageAdapter(Activity activity, TransitionalItemProvider itemProvider, String cst, String topic, android.view.View.OnClickListener galleryOnItemClickListener) {
    super();

    this.activity = activity;
    this.itemProvider = itemProvider;
    this.cst = cst;
    this.topic = topic;
    this.galleryOnItemClickListener = galleryOnItemClickListener;
    
    // The inflater and ad configuration are read once here, and every page built later reuses
    // them.
    layoutInflator = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(activity);
    adConfig = appConfig.getAdConfiguration();
  }

  @Override
  public int getCount() {
    // The count and all position checks come from the provider, so the positions include ad slots
    // mixed in with the images.
    return itemProvider.getCount();
  }
  
  public TransitionalItemProvider getItemProvider() {
    return itemProvider;
  }

  @SuppressLint("InflateParams")
@Override
  public View instantiateItem(View collection, int position) {
    View itemView;

    if (!this.itemProvider.isAdPosition(position)) {
      itemView = layoutInflator.inflate(R.layout.fragment_gallery_item, null);
      StyledNetworkImageView photo = (StyledNetworkImageView) itemView.findViewById(R.id.imageView);
      photo.setDefaultImageResId(R.drawable.imageview_placeholder_large_stretchable);
      
      int[] sizes = GraphicalUtilities.getScreenWidthAndHeight(activity.getApplicationContext());
      
      // Any position that is not an ad is cast to Image, so the provider must return an Image
      // there or this line throws ClassCastException.
      photo.setImageUrl(((Image) this.itemProvider.getItem(position)).getCrop("4_3"), sizes[0], sizes[1], ImageResizeType.FITSINSIDEORIENTATIONINDEPENDENT);
      
      itemView.setOnClickListener(this.galleryOnItemClickListener);

      ((ViewPager) collection).addView(itemView);
    } else {
        ViewGroup adContainer = (ViewGroup) layoutInflator.inflate(R.layout.fragment_articles_view_pager_advertisement, null);
        
        AdParams adParams = new AdParams(DfpAdUtility.PageTypes.GALLERY.toString().toLowerCase(Locale.US), 
                null, null, topic, null, null);
        
        DfpAdRetriever dfpAdRetriever = new DfpAdRetriever(activity, adConfig, AD_POSITION, cst, adParams, null, false, "Gallery");
        
        // The retriever is stored under its position so flexCommand can find it later; put
        // replaces any retriever left from an earlier build of the same position.
        dfpAdRetrievers.put(position, dfpAdRetriever);
        View adView = dfpAdRetriever.getDfpAd(adContainer);
        // getDfpAd may return null, and then the ad page is shown as an empty container.
        if(adView != null)
        	adContainer.addView(adView);
        itemView = adContainer;
        ((ViewPager) collection).addView(itemView);
    }
 
    // The returned view is the page key, which is what the cast in destroyItem and the identity
    // check in isViewFromObject rely on.
    return itemView;
  }

  @Override
  public void destroyItem(View collection, int position, Object object) {
    ((ViewPager) collection).removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // This is a reference comparison, true only for the exact view that instantiateItem returned.
    return view == (View) object;
  }

  public boolean isAd(int position) {
    return this.itemProvider.isAdPosition(position);
  }
  
  public Object getItem(int position) {
    return itemProvider.getItem(position);
  }

  /**
   * A command reaches only ad pages that have been built; a position with no stored retriever is
   * ignored.
   */
  public void flexCommand(DfpAdUtility.FlexCommand fc, int position) {
    DfpAdRetriever dfpAdRetriever = dfpAdRetrievers.get(position);
    if(dfpAdRetriever != null)
      dfpAdRetriever.flexCommand(fc);
  }
}
