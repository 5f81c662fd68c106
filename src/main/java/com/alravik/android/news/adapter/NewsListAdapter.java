/*
 * Feeds a headline list that mixes article rows with non-news rows, such as the breadcrumb bar,
 * placed at fixed list positions. nonNewsItems maps those positions to view types, and getOffset
 * and getOffsetPosition turn a list position into an index in articles by skipping them.
 * getItemViewType picks one of three layouts, and getView inflates it once, caches its child views
 * in a ViewHolder on the row's tag, then binds article data on every call. Orientation, screen
 * size and phone-or-tablet are read once in the constructor, so the layout choices follow the
 * configuration at creation time. Thumbnails go through one CachingImageLoader shared by all rows,
 * which freeUpMemory clears.
 */
package com.alravik.android.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravik.android.content.CachingImageLoader;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ImageResizeType;
import com.alravik.android.content.news.articles.impl.AbstractArticle;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.StyledNetworkImageView;
import com.alravik.android.news.ui.view.WeatherBit;
import com.alravik.android.news.utils.FormatParser;
import com.alravik.android.news.utils.MemoryUtility;
import com.alravik.android.news.utils.NewsUiHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom BaseAdapter for the ListFragment
 * 
 */
public class NewsListAdapter extends BaseAdapter {
    
    private Context context;

    /**
     * Content in display order; rows that are not non-news items map onto it via
     * getOffsetPosition.
     */
    private List<Content> articles;

    // Item's layout
    private static final int BREADCRUMB_BAR = 0;
    /**
     * View type ids must stay 0, 1 and 2 in a row, because getViewTypeCount returns LEAD_HEADLINE
     * + 1.
     */
    private static final int STANDARD_HEADLINE = 1;
    private static final int LEAD_HEADLINE = 2;
    /**
     * An index into articles, not a list position; getView compares it with getOffsetPosition of
     * each row.
     */
    private int currentSelectedPosition;
    private boolean isPortraitOrientation;

    private final boolean showHeader;
    private final boolean hightLight;
    private final boolean isPhone;
    
    /**
     * List position to view type for rows that are not articles. Insertion order is kept, though
     * getOffset only counts keys.
     */
    private Map<Integer, Integer> nonNewsItems;
    
    private CachingImageLoader imageLoader;
    
    // Header
    private String breadcrumbDisplayName;
    private View.OnClickListener weatherBitOnClickListener;
    private boolean isXlarge;
    
    // Headline
    private String headline;
    
    // Breaking news
    private List<Long> breakingNewsIds;
    
    public NewsListAdapter(final Context context, 
	    final String breadcrumbDisplayName,
	    final List<Content> articles, 
	    final View.OnClickListener weatherBitOnClickListener){

    	// Defaults to showing the lead header, the breadcrumb bar and highlighting.
    	this(context, breadcrumbDisplayName, articles, weatherBitOnClickListener, true, true, true);
    }
    
    public NewsListAdapter(Context context, 
	    					String breadcrumbDisplayName,
	    					List<Content> articles, 
	    					View.OnClickListener weatherBitOnClickListener,
	    					final boolean showHeader, 
	    					final boolean showBreadCrumbBar, 
	    					final boolean hightLight) {
	this.breadcrumbDisplayName = breadcrumbDisplayName;
	this.articles = articles;
	this.context = context;
	this.showHeader = showHeader;
	this.hightLight = hightLight; 
	 
	// Both flags are captured once, so a rotation is only reflected by a new adapter.
	isPortraitOrientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	 
	isXlarge = (this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	 
	nonNewsItems = new LinkedHashMap<Integer, Integer>();

	// the breadcrumb bar sits at list position 1
	if (isPortraitOrientation && showBreadCrumbBar) {
	    // Only in portrait with the bar enabled, so landscape lists hold articles only and need no
	    // offset.
	    nonNewsItems.put(1, BREADCRUMB_BAR);
	}
	
	// One loader for every row, sized by MemoryUtility from the context; configureCommonViews
	// hands it to each thumbnail view.
	imageLoader = ImageRetriever.createImageLoader( MemoryUtility.getSizeOfPortionOfMem(context, 1, 8));
	
	this.weatherBitOnClickListener = weatherBitOnClickListener;
	
	// The boolean resource marks a tablet, so phones are its negation; this chooses short versus
	// full headlines in getView.
	isPhone = !context.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public int getCount() {
	// An empty article list yields no rows at all, not even the breadcrumb. Example: 5 articles in
	// portrait with the bar gives 5 + 1 = 6 rows.
	return articles.isEmpty() ? 0 : articles.size() + nonNewsItems.size();
    }

    @Override
    public Object getItem(int position) {
	// Maps through the offset so positions after the breadcrumb still reach the right article.
	return articles.get(getOffsetPosition(position));
    }
 
    @Override
    public long getItemId(int position) {
	// Assumes every Content in the list is an Article.
	Article a = (Article) getItem(position);
	return a.getId();
    }
    
    @SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	final int type = getItemViewType(position);
    	// Inflation and resources use the application context of the parent.
    	Context context = parent.getContext().getApplicationContext();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		
		// Only a fresh row is inflated and has its views looked up; a recycled row reuses the
		// ViewHolder stored on its tag, which works because the ListView recycles rows per view
		// type.
		if (convertView == null) {
			holder = new ViewHolder();

			switch (type) {

			case BREADCRUMB_BAR:
				convertView = inflater.inflate(R.layout.section_header_headlines, null);
				holder.currentSectionName = (TextView)convertView.findViewById(R.id.textViewCurrentModule);
				holder.currentSectionLogo = (ImageView)convertView.findViewById(R.id.imageViewCurrentModule);
				holder.weatherBitLayout = (WeatherBit)convertView.findViewById(R.id.weatherBitFrame);
				break;
			case STANDARD_HEADLINE:
				convertView = inflater.inflate(R.layout.fragment_new_headlines_headline, null);
				
				holder.headlineThumbContainer = (RelativeLayout)convertView.findViewById(R.id.articleThumbContainer);
				holder.listItemContainer = convertView.findViewById(R.id.listItemContainer);
				holder.bottomDivider = convertView.findViewById(R.id.bottomDivider);
				holder.timeStamp = (TextView)convertView.findViewById(R.id.timeStamp);
				
				configureCommonViews(convertView, holder);
				
				break;
			case LEAD_HEADLINE:
				convertView = inflater.inflate(R.layout.fragment_new_headlines_lead, null);
				
				holder.leadHeadlineBadge = (TextView)convertView.findViewById(R.id.leadHeadlineBadge);
				holder.leadIcon = (ImageView)convertView.findViewById(R.id.leadIcon);
				holder.headlineBadge = (TextView)convertView.findViewById(R.id.leadHeadlineBadge);
				
				configureCommonViews(convertView, holder);

				break;
			}

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		 
		switch (type) {
		
	        case BREADCRUMB_BAR:
	    		
				// Two breadcrumb keys map to packaged logo drawables looked up by name; any other
				// value is shown as text.
				if(breadcrumbDisplayName.equalsIgnoreCase("nation_now") || breadcrumbDisplayName.equalsIgnoreCase("usatodaysports")){
					String imageName = "";
					
					if(breadcrumbDisplayName.equalsIgnoreCase("nation_now")){
						imageName = "usat_nation_logo";
					}else if(breadcrumbDisplayName.equalsIgnoreCase("usatodaysports")){
						imageName = "usat_sports_logo";
					}
					
					int id = context.getResources().getIdentifier(
							imageName, "drawable", context.getPackageName());
					
					holder.currentSectionLogo.setImageResource(id);
				}else{
					holder.currentSectionName.setText(breadcrumbDisplayName);
					holder.currentSectionName.setVisibility(View.VISIBLE);
				}
				
				// The weather widget is refreshed and given its click listener each time the bar
				// is bound.
				holder.weatherBitLayout.updateWeather();
				holder.weatherBitLayout.setOnClickListener(weatherBitOnClickListener);
	    	break;
			case STANDARD_HEADLINE :  	   
			    Article article = (Article)articles.get(getOffsetPosition(position));	 
			    AbstractArticle abstractArticle = (AbstractArticle)article;
			    
			 		// Phones take the short headline; tablets prefer the alternative headline and
			 		// fall back to the main one when it is null.
			 		if (isPhone) { // get short
		        headline = abstractArticle.getShortHeadline();
		    } else { // isTablet 
    			if (abstractArticle.getAlternativeHeadline() == null) {
    			    headline = abstractArticle.getHeadline();
    			} else {
    			    headline = abstractArticle.getAlternativeHeadline();
    			}
		    }
			    
			    
			    // Highlights the row whose article index equals the stored selection.
			    holder.listItemContainer.setSelected(currentSelectedPosition == getOffsetPosition(position));
			    
				// The last row of the whole list hides its divider; every other row shows it,
				// since a recycled view may come from the end.
				if(position == getCount() - 1){
					holder.bottomDivider.setVisibility(View.GONE);
				}else{
					holder.bottomDivider.setVisibility(View.VISIBLE);
				}
				
				
				// Breaking stories get the red label prefix produced by produceSubText.
				holder.headlineText.setText(
						isBreakingNewsHeadline(article) ? produceSubText(context, headline): headline);
			
			    setCommonViewData(article, holder);
			    setHeadlineViewHolder(article, holder);
	    	break;
			case LEAD_HEADLINE:  	    
	    	article = (Article)articles.get(getOffsetPosition(position));
		    abstractArticle = (AbstractArticle)article;
		    
		    	if(isPhone){
						headline = abstractArticle.getShortHeadline();
				}else{
					if(abstractArticle.getAlternativeHeadline() == null){
						headline = abstractArticle.getHeadline();
					}else{
						headline = abstractArticle.getAlternativeHeadline();
					}
				}

				 // On the lead row, breaking news is marked by a separate badge rather than by
				 // prefixing the text.
				 holder.leadHeadlineBadge.setVisibility(isBreakingNewsHeadline(article) ? View.VISIBLE : View.GONE);
		    
			    holder.headlineText.setText(headline);
				
				
			    setCommonViewData(article, holder);
			    
			    setLeadHeadlineViewHolder(article, holder);
	    	break;
			}
		return convertView;
    }

    @Override
    public int getItemViewType(int position) {
    	// Position 0 is the lead only in portrait with the header enabled, and that check runs
    	// before the nonNewsItems lookup. Other positions use their mapped type or default to a
    	// standard headline.
    	return	position == 0 && isPortraitOrientation && showHeader? LEAD_HEADLINE :
			    nonNewsItems.get(position) != null ? 
			    nonNewsItems.get(position) : STANDARD_HEADLINE;
    }
 
    @Override
    public int getViewTypeCount() {
    	return LEAD_HEADLINE + 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
	// Returning false makes the ListView ask isEnabled per row, which disables the non-news rows
	// such as the breadcrumb.
	return false;
    }

    @Override
    public boolean isEnabled(int position) {
	return nonNewsItems.get(position) == null ? true : false;
    }

    public void setSelectedPosition(int position) {
        // Moves the selection forward to the first TEXT article at or after position, so selecting
        // a non-text row highlights the next text headline instead.
        currentSelectedPosition = findNextNonPromoArticleAfter(position);
    }

    
    public void setBreakingNewsIds(List<Long> breakingNewsIds) {
        this.breakingNewsIds = breakingNewsIds;
    }

    private boolean isBreakingNewsHeadline(Content article) {
        // No list set means nothing counts as breaking.
        return breakingNewsIds != null && breakingNewsIds.contains(article.getId());
    }

    private int findNextNonPromoArticleAfter(int pos) {
        // Scans list positions but returns an article index. When no TEXT content follows, the
        // unchanged list position pos is returned.
        for (int i = pos; i < getCount(); i++) {
            int offsetPosition = getOffsetPosition(i);
            Content a = articles.get(offsetPosition);
            if (a.getContentType() == Content.ContentType.TEXT) {
                return offsetPosition;
            }
        }
        return pos;
    }
    
    private CharSequence produceSubText(Context context, String title) {
        SpannableString returnValue = null;
        // A null title yields null. Otherwise the label and a space are prepended, and only the
        // label is styled: for a label of length 8, the span covers characters 0 to 8.
        if (title != null) {
            String breaking = context.getResources().getString(R.string.breaking_news_label);
            returnValue = new SpannableString(breaking + " " + title);
            returnValue.setSpan(new TextAppearanceSpan(context,R.style.TextAppearance_Small_Red), 0, breaking.length(),0);
        }
        return returnValue;
        
    }
    
    /**
     * Fields shared by the standard and lead layouts. The image view may be missing from a layout,
     * so the loader is attached only when it exists.
     */
    private void configureCommonViews(View convertView, ViewHolder holder){
		holder.headlineText = (TextView)convertView.findViewById(R.id.headlineTitle);
		holder.imageView = (StyledNetworkImageView)convertView.findViewById(R.id.articleImage);
		
		if(holder.imageView != null){
			holder.imageView.setImageLoader(imageLoader);
		}
		holder.articleInfoIcon = (ImageView)convertView.findViewById(R.id.articleInfoIcon);
		holder.imageViewIconOverlay = (ImageView)convertView.findViewById(R.id.articleThumbOverlayImageView);
    }
    
    
    protected void setCommonViewData(final Article article, ViewHolder holder){

    	Content.ContentType articleType = article.getContentType();
    	
    	//show thumbnail
		Asset thumbnailAsset = article.getThumbnailAsset();

		// Thumbnails are handled only in portrait or on extra-large screens; otherwise the
		// container is left for setHeadlineViewHolder to decide.
		if(isPortraitOrientation || isXlarge){
			String imgUrl = NewsUiHelper.get4x3ImageUrl(thumbnailAsset);
			// A thumbnail is shown only with a non-pullquote asset, an image view and a resolved
			// 4:3 URL; otherwise the container, if present, is hidden.
			if (thumbnailAsset != null && thumbnailAsset.getContentType() != Content.ContentType.PULLQUOTE
					&& holder.imageView != null && imgUrl != null) {
			    // Resetting first clears what a recycled view was showing before the new URL
			    // loads.
			    holder.imageView.reset();
			    holder.imageView.setVisibility(View.VISIBLE);
			    if(holder.headlineThumbContainer != null) {
			        holder.headlineThumbContainer.setVisibility(View.VISIBLE);
			    }
			    holder.imageView.setImageUrl(imgUrl, ImageResizeType.FITSOUTSIDECROP);
			}else if(holder.headlineThumbContainer != null){
			    holder.headlineThumbContainer.setVisibility(View.GONE);
			}
		}

		if (holder.articleInfoIcon != null) {
		    // Marks articles that open an external URL.
		    holder.articleInfoIcon.setVisibility(articleType == Content.ContentType.EXTERNAL_URL ?
			    View.VISIBLE : View.GONE);
		}
    }
    
	private void setLeadHeadlineViewHolder(Article article, ViewHolder holder){		
		Asset firstAsset = article.getFirstAsset();
		if (firstAsset != null && holder.imageView != null) {
			// Video and playlist assets get the video badge and photo galleries the gallery badge;
			// any other asset type hides it.
			if(firstAsset.getContentType() == Content.ContentType.VIDEO || firstAsset.getContentType() == Content.ContentType.VIDEO_PLAYLIST){
				holder.leadIcon.setImageResource(R.drawable.icn_video_bg);
				holder.leadIcon.setVisibility(View.VISIBLE);
			}else if(firstAsset.getContentType() == Content.ContentType.PHOTOS){
				holder.leadIcon.setImageResource(R.drawable.icn_gallery_bg);
				holder.leadIcon.setVisibility(View.VISIBLE);
			}else{
				holder.leadIcon.setVisibility(View.GONE);
			}
		}
	}
	
	protected void setHeadlineViewHolder(Article article, ViewHolder holder){		
		Asset firstAsset = article.getFirstAsset();
		
		// The small overlay on standard rows follows the same asset rules as the lead icon, using
		// the smaller drawables.
		if (firstAsset != null && holder.imageViewIconOverlay != null) {
			if(firstAsset.getContentType() == Content.ContentType.VIDEO || firstAsset.getContentType() == Content.ContentType.VIDEO_PLAYLIST){
				holder.imageViewIconOverlay.setVisibility(View.VISIBLE);
				holder.imageViewIconOverlay.setImageResource(R.drawable.icn_video_sm);
			}else if(firstAsset.getContentType() == Content.ContentType.PHOTOS){
				holder.imageViewIconOverlay.setVisibility(View.VISIBLE);
				holder.imageViewIconOverlay.setImageResource(R.drawable.icn_gallery_sm);
			}else{
				holder.imageViewIconOverlay.setVisibility(View.GONE);
			}
		}

		
		// The timestamp is filled only when a modified date exists, formatted from its epoch
		// milliseconds.
		if(article != null && article.getDateModified() != null){
			holder.timeStamp.setText(FormatParser.databaseDateToLastUpdated(article.getDateModified().getTimeInMillis()));
		}
		
 		// Runs after setCommonViewData and so overrides its container visibility: always shown on
 		// extra-large screens and always hidden in landscape otherwise.
 		if(isXlarge){
			holder.headlineThumbContainer.setVisibility(View.VISIBLE);
		}else if(!isPortraitOrientation){
			holder.headlineThumbContainer.setVisibility(View.GONE);
		}
		
	}


    /**
     * @return the position in the article list for the given list position
     */
    public int getOffsetPosition(int pos) {
	// Example: with the breadcrumb at 1, position 0 maps to article 0 and position 3 maps to
	// article 2.
	int offset = getOffset(pos);
	return pos - offset;
    }
    
    public int getOffset(int pos) {
	int offset = 0;

	// Counts non-news positions strictly below pos, so a non-news row's own position is not
	// subtracted.
	for(int i : nonNewsItems.keySet()) {
	    if(pos > i) offset++;
	}
	
	return offset;
    }
    
    
    public void freeUpMemory(){
    	// Empties the shared thumbnail cache, leaving the loader usable afterwards.
    	if(imageLoader != null){
    		imageLoader.clearCache();
    	}
    }
    
    //static class for more memory efficient
    protected static class ViewHolder  {
    	
    	//header 
		private TextView currentSectionName;
		/**
		 * Each layout fills only its own group of fields, so fields for the other view types stay
		 * null on a given holder.
		 */
		private ImageView currentSectionLogo;
		private WeatherBit weatherBitLayout;
    	
		//Lead
		private TextView headlineBadge;
		private ImageView leadIcon;
		private TextView leadHeadlineBadge;
    		 

		//STANDARD_HEADLINE
		private View listItemContainer;
		private View bottomDivider;
		protected TextView timeStamp;
		
		//Common items
		protected StyledNetworkImageView imageView;
		private TextView headlineText;
		protected ImageView articleInfoIcon;
		protected RelativeLayout headlineThumbContainer;
		
		//can be null
		protected ImageView imageViewIconOverlay;

    }

}
