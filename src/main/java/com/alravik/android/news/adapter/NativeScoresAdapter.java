package com.alravik.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.common.ui.view.CustomFontTextView;
import com.alravik.android.content.CachingImageLoader;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.news.articles.entities.ImageResizeType;
import com.alravik.android.content.news.nativescores.entities.EventStatus;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeEventDates;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.content.news.nativescores.entities.NativeTeam;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.StyledNetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Controls display of native scores
 */
public class NativeScoresAdapter extends BaseAdapter
{
    /**
     * Notifies the parent of a selection
     */
    public interface BoxScoreListener
    {
        /**
         * Called when the box score is clicked
         * @param scoresLink The scores link to open
         * @param scoresMode Whether the game is in progress or finished
         */
        void onBoxScoreClicked(String scoresLink, boolean scoresMode);
    }

    /** Tag for logging */
    private static final String LOG_TAG = NativeScoresAdapter.class.getSimpleName();
    /** Max cache size */
    private static final long MAX_CACHE_SIZE = 5L * 1024L * 1024L;
    /** DFP params */
    private static final String TOP_AD_POSITION = "scores_banner_top";
    private static final String BOTTOM_AD_POSITION = "scores_banner_bottom";
    private static final int TOP_AD_MIN_SCORES = 5;
    private static final int TOP_AD_AFTER = 2;
    private static final String AD_CST = "sports/scores";

    /** Expected date formats */
    private static final SimpleDateFormat HEADER_DATE_DISPLAY_FORMAT = new SimpleDateFormat("EEEE, MMM d");
    private static final SimpleDateFormat HEADER_DATE_DATA_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /** View Types */
    private static final int VIEW_TYPE_UNKNOWN = -1;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_SCORE_ROW = 1;
    private static final int VIEW_TYPE_SCORE_PLACEHOLDER = 2;
    private static final int VIEW_TYPE_TOP_AD = 3;
    private static final int VIEW_TYPE_BOTTOM_AD = 4;
    private static final int COUNT_VIEW_TYPE = 5;

    /** Number of columns */
    private final int numOfColumns;

    /** Strings */
    private final String textBoxScore;
    private final String textPreview;
    private final String iconSize;

    /** Inflater for this class */
    private LayoutInflater layoutInflater;

    /** Image loader for list items */
    private CachingImageLoader imageLoader;

    /** Games of the league and the display items built from them */
    private NativeScores leagueGames;
    private List<ViewListItem> dataList;
    private BoxScoreListener boxListener;

    /** Ads */
    private DfpAdRetriever topAdRetriever;
    private DfpAdRetriever bottomAdRetriever;
    private boolean isTablet;
    private Context context;
    private Activity activity;
    private AdConfiguration adConfig;
    private final int adSpacing;

    /** Box score widths/heights */
    private final int scoreWidth;
    private final int boxHeightFull;
    private final int boxHeightNoHeader;
    private String currentLeague;

    /**
     * Constructor for the NativeScoresAdapter
     * @param activity Activity
     * @param columns - number of columns
     */
    public NativeScoresAdapter(Activity activity, int columns)
    {
        this.activity = activity;
        // The application context is used for resources, the inflater and ad frames. The activity
        // is kept only for the ad retrievers.
        this.context = activity.getApplicationContext();
        this.numOfColumns = columns;

        Resources res = this.context.getResources();

        // Get strings
        textBoxScore = res.getString(R.string.ns_box_score);
        textPreview = res.getString(R.string.ns_preview);
        // Wrapped in slashes so convertSize can swap it for the whole slash-delimited
        // ICON_SIZE_TOKEN.
        iconSize = "/" + res.getString(R.string.nativeScoreIconSize) + "/";

        // Get dimensions
        scoreWidth = Math.round(res.getDimension(R.dimen.ns_score_width));
        float titleHeight = res.getDimension(R.dimen.ns_title_height);
        float bodyHeight = res.getDimension(R.dimen.ns_body_height);
        float linkHeight = res.getDimension(R.dimen.ns_link_height);
        // Both heights are summed before rounding. With title 20.4, body 60.4 and link 15.4, full
        // is 96 and no-header is 76.
        boxHeightFull = Math.round(titleHeight + bodyHeight + linkHeight);
        boxHeightNoHeader = Math.round(bodyHeight + linkHeight);

        // Spacing around the ads
        adSpacing = Math.round(res.getDimension(R.dimen.ns_outer_padding));

        // Set up the layout inflater...
        layoutInflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Set the image loader (the internal caching one...)
        this.imageLoader = ImageRetriever.createImageLoader(MAX_CACHE_SIZE);

        // Tablets show no ads in the list
        isTablet = this.context.getResources().getBoolean(R.bool.isTablet);

        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(this.context);
        adConfig = appConfig.getAdConfiguration();
    }

    /**
     * Set box listener
     * @param listener Listener to add
     */
    public void setBoxListener(BoxScoreListener listener)
    {
        this.boxListener = listener;
    }

    /**
     * Sets the games of the given league to populate the adapter (replacing anything that was there)
     */
    public void setLeagueGames(NativeScores leagueVals, String league)
    {
        currentLeague = league;
        // Set the data objects...
        leagueGames = leagueVals;
        updateDisplayObjects();
    }

    /**
     * Returns the number of items in the data list
     */
    @Override
    public int getCount()
    {
        // Before the first setLeagueGames call there is no list, so the adapter reports no items.
        return this.dataList == null ? 0 : this.dataList.size();
    }

    /**
     * Returns the item at the given position
     */
    @Override
    public Object getItem(int position)
    {
        // Payload depends on the item type: a String for headers, an Integer height for
        // placeholders, a NativeEvent for score rows and null for both ads.
        return this.dataList.get(position).mData;
    }

    /**
     * Returns the item id (position) at the given position
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // No cell is selectable as a whole. The only click target is the box score text bound in
        // setEventValues.
        return false;
    }

    /**
     * Returns the item view type (item is given position)
     */
    @Override
    public int getItemViewType(int position)
    {
        return this.dataList == null || position > this.dataList.size() ? VIEW_TYPE_UNKNOWN : this.dataList.get(position).mType;
    }

    /**
     * Returns the number of view types managed by this adapter
     */
    @Override
    public int getViewTypeCount()
    {
        return COUNT_VIEW_TYPE;
    }

    /**
     * Returns the view at the given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewListItem item = this.dataList.get(position);
        View view;

        // Reuse is only safe because getItemViewType and getViewTypeCount let the list hand back a
        // convertView of the same type. The casts of getTag below rely on that.
        if (convertView == null)
        {
            // Have to make a new view... depending on what type of object it is...
            switch (item.mType)
            {
                case VIEW_TYPE_HEADER:
                    // Header
                    view = this.layoutInflater.inflate(R.layout.nativescores_header, parent, false);

                    // Create the holder to store all the references to the view objects...
                    NativeScoreHeaderViewHolder viewHolder = getHeaderHolder(view);

                    // Set the view to persist the object, add the data and return the view for use
                    view.setTag(viewHolder);

                    // Headers and spacers both inflate the header layout. The empty headers added
                    // by addHeaderSpacer come through this case too.
                    setHeaderValues(viewHolder, (String) item.mData);
                    break;

                case VIEW_TYPE_SCORE_ROW:
                    // A score
                    view = this.layoutInflater.inflate(R.layout.nativescores_row, parent, false);

                    // Create the holder to store all the references to the view objects...
                    NativeScoreRowViewHolder scoreHolder = getRowHolder(view);

                    // Set the view to persist the object, add the data and return the view for use
                    view.setTag(scoreHolder);
                    setEventValues(scoreHolder, (NativeEvent) item.mData, position);
                    break;

                case VIEW_TYPE_SCORE_PLACEHOLDER:
                    // Spacer
                    view = this.layoutInflater.inflate(R.layout.nativescores_header, parent, false);

                    // Create the holder to store all the references to the view objects...
                    NativeScoreSpacerViewHolder scoreSpacerHolder = getSpacerHolder(view);
                    // Set the view to persist the object, add the data and return the view for use
                    view.setTag(scoreSpacerHolder);

                    setSpacerValues(scoreSpacerHolder, (Integer) item.mData);

                    break;

                case VIEW_TYPE_TOP_AD:
                    // Top ad
                    if (topAdRetriever == null)
                    {
                        // Create the ad parameters
                        AdParams adParams = new AdParams(DfpAdUtility.PageTypes.FRONT.toString().toLowerCase(Locale.US),
                                null, null, null, null, null);
                        topAdRetriever = new DfpAdRetriever(this.activity, adConfig, TOP_AD_POSITION, AD_CST, adParams, null, false, "Scores");
                    }

                    // Wrap the ad in a frame layout
                    FrameLayout layout = new FrameLayout(this.context);

                    View adView = topAdRetriever.getDfpAd(parent);
                    if (adView != null)
                    {
                        // With an ad present only the top is padded. If no ad comes back, the
                        // frame is left empty with no padding.
                        layout.setPadding(0, adSpacing, 0, 0); // note the difference in padding to the bottom ad
                        layout.addView(adView);
                    }
                    view = layout;
                    break;

                case VIEW_TYPE_BOTTOM_AD:
                    // Bottom ad
                    if (this.bottomAdRetriever == null)
                    {
                        // Create the ad parameters
                        AdParams adParams = new AdParams(DfpAdUtility.PageTypes.FRONT.toString().toLowerCase(Locale.US),
                                null, null, null, null, null);
                        bottomAdRetriever = new DfpAdRetriever(this.activity, adConfig, BOTTOM_AD_POSITION, AD_CST, adParams, null, false, "Scores");
                    }

                    // Wrap the ad in a frame layout
                    layout = new FrameLayout(this.context);

                    adView = bottomAdRetriever.getDfpAd(parent);
                    if (adView != null)
                    {
                        layout.addView(adView);
                        // The bottom ad gets space above and below. Without an ad it keeps only
                        // the top padding.
                        layout.setPadding(0, adSpacing, 0, adSpacing);
                    }
                    else
                    {
                        layout.setPadding(0, adSpacing, 0, 0); // note the difference in padding to the top ad
                    }
                    view = layout;
                    break;

                default:
                    // The item type is unknown!
                    view = null;
                    break;
            }
        }
        else
        {
            // Reusing a view... rebind the data
            view = convertView;

            switch (item.mType)
            {
                case VIEW_TYPE_HEADER:
                    // Header
                    NativeScoreHeaderViewHolder headerHolder = (NativeScoreHeaderViewHolder) convertView.getTag();
                    setHeaderValues(headerHolder, (String) item.mData);
                    break;

                case VIEW_TYPE_SCORE_ROW:
                    NativeScoreRowViewHolder rowHolder = (NativeScoreRowViewHolder) convertView.getTag();
                    setEventValues(rowHolder, (NativeEvent) item.mData, position);
                    break;
                case VIEW_TYPE_SCORE_PLACEHOLDER:
                    NativeScoreSpacerViewHolder spacerHolder = (NativeScoreSpacerViewHolder) convertView.getTag();
                    setSpacerValues(spacerHolder, (Integer) item.mData);
                    break;

                case VIEW_TYPE_TOP_AD:
                case VIEW_TYPE_BOTTOM_AD:
                    // Ad views are reused as they are
                    break;

                default:
                    // The item type is unknown!
                    view = null;
                    break;
            }
        }
        return view;
    }

    private boolean rowHasHeader(int absPos)
    {
        /// RHE must be displayed by row
        boolean ret = false;
        // Maps a position to its grid row. With 3 columns and absPos 7: relativePos 1, rowStart 6,
        // rowEnd min(9, getCount()).
        int relativePos = absPos % numOfColumns;
        int rowStart = absPos - relativePos;
        // It reads the adapter's current dataList through getCount, getItemViewType and getItem.
        int rowEnd = Math.min(rowStart + numOfColumns, getCount());
        // Only MLB rows can show runs/hits/errors, so for other leagues this is always false.
        if (currentLeague.equalsIgnoreCase("mlb"))
        {
            for (int i = rowStart; i < rowEnd; i++)
            {
                if (cellIsActive(i))
                {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private boolean cellIsActive(int position)
    {
        boolean ret = false;
        // Headers, spacers and ads never count as active, and only score rows are cast to
        // NativeEvent.
        if ((getItemViewType(position) == VIEW_TYPE_SCORE_ROW))
        {
            NativeEvent event = (NativeEvent) getItem(position);
            if ((event.getEventStatus() == EventStatus.MidEvent)
                    || (event.getEventStatus() == EventStatus.PostGame))
            {
                ret = true;
            }
        }
        return ret;
    }

    private void addHeaderSpacer(int rem, int cols, List<ViewListItem> arr)
    {
        // Pads a header to a full grid row. Called with rem 1, it adds numOfColumns - 1 empty
        // headers, for example 2 with 3 columns and none with 1 column.
        for (int j = rem; j < cols; j++)
        {
                arr.add(new ViewListItem(VIEW_TYPE_HEADER, ""));
        }
    }

    private void addRowSpacer(int rem, int cols, List<ViewListItem> arr, int height)
    {
        // A full last row needs no padding. With 7 events and 3 columns, rem is 1 and two
        // placeholders of the given height are added.
        if (rem != 0)
        {
            for (int j = rem; j < cols; j++)
            {
                arr.add(new ViewListItem(VIEW_TYPE_SCORE_PLACEHOLDER, height));
            }
        }
    }

    /**
     * Updates the data... building display objects from the league games
     */
    private void updateDisplayObjects()
    {
        // The list is rebuilt from scratch on every call. It is assigned to dataList only at the
        // end, just before notifyDataSetChanged.
        int totalGames = 0, i;
        List<ViewListItem> newObjects = new ArrayList<>();

        List<? extends NativeEventDates> eventDates = this.leagueGames.getEventDates();
        if (eventDates != null && eventDates.size() > 0)
        {
            ViewListItem topAd = null;
            for (NativeEventDates date : eventDates)
            {
                // Only weekly sports get a date header per date, each followed by empty headers to
                // fill its row.
                if (leagueGames.getSportsType() == NativeScores.Type.Weekly)
                {
                    // Add a header for the date
                    newObjects.add(new ViewListItem(VIEW_TYPE_HEADER, date.getDate()));
                    addHeaderSpacer(1, numOfColumns, newObjects);
                }
                List<? extends NativeEvent> events = date.getEvents();
                if (events != null && events.size() > 0)
                {
                    int scoreNumber = 0;
                    for (i = 0; i < events.size(); i++)
                    {
                        NativeEvent event = events.get(i);
                        newObjects.add(new ViewListItem(VIEW_TYPE_SCORE_ROW, event));
                        scoreNumber = totalGames + i + 1;

                        // On phones the top ad is placed right after the second game overall,
                        // counted across all dates, not within one date.
                        if (!isTablet && (scoreNumber == TOP_AD_AFTER))
                        {
                            topAd = new ViewListItem(VIEW_TYPE_TOP_AD, null);
                            newObjects.add(topAd);
                        }
                    }
                    totalGames = scoreNumber;
                    List<ViewListItem> oldList = this.dataList;
                    this.dataList = newObjects;
                    boolean lastRowHasRHE = rowHasHeader(newObjects.size() - 1);
                    this.dataList = oldList;
                    // Placeholders take the full box height when the last row shows the R/H/E
                    // title row, so they line up with the score cells beside them.
                    addRowSpacer(events.size() % numOfColumns, numOfColumns, newObjects, (lastRowHasRHE ? boxHeightFull : boxHeightNoHeader));
                }
            }
            // If too few games are listed, the top ad is taken out again after the whole list is
            // built.
            if ((totalGames < TOP_AD_MIN_SCORES) && (topAd != null))
            {
                newObjects.remove(topAd);
            }
        }

        // Add bottom ad as last item
        if (!isTablet)
        {
            newObjects.add(new ViewListItem(VIEW_TYPE_BOTTOM_AD, null));
        }
        // Set the new objects to the list...
        this.dataList = newObjects;

        // Tell the UI it's changed (refresh UI)
        this.notifyDataSetChanged();
    }

    /**
     * Generates the view holder
     * @param layout The inflated view
     * @return View holder associated with the view
     */
    private NativeScoreRowViewHolder getRowHolder(View layout)
    {
        NativeScoreRowViewHolder viewHolder = new NativeScoreRowViewHolder();
        viewHolder.awayArrow = (ImageView)layout.findViewById(R.id.top_arrow);
        viewHolder.awayIcon = (StyledNetworkImageView) layout.findViewById(R.id.ns_top_icon);
        viewHolder.awayRank = (CustomFontTextView) layout.findViewById(R.id.ns_top_rank);
        viewHolder.awayName = (CustomFontTextView) layout.findViewById(R.id.ns_top_name);
        viewHolder.awayOdds = (CustomFontTextView) layout.findViewById(R.id.ns_top_odds);
        viewHolder.awayScore = (CustomFontTextView) layout.findViewById(R.id.ns_top_score);
        viewHolder.awayR = (CustomFontTextView) layout.findViewById(R.id.ns_top_r);
        viewHolder.awayH = (CustomFontTextView) layout.findViewById(R.id.ns_top_h);
        viewHolder.awayE = (CustomFontTextView) layout.findViewById(R.id.ns_top_e);
        viewHolder.homeArrow = (ImageView)layout.findViewById(R.id.bottom_arrow);
        viewHolder.homeIcon = (StyledNetworkImageView) layout.findViewById(R.id.ns_bottom_icon);
        viewHolder.homeRank = (CustomFontTextView) layout.findViewById(R.id.ns_bottom_rank);
        viewHolder.homeName = (CustomFontTextView) layout.findViewById(R.id.ns_bottom_name);
        viewHolder.homeOdds = (CustomFontTextView) layout.findViewById(R.id.ns_bottom_odds);
        viewHolder.homeScore = (CustomFontTextView) layout.findViewById(R.id.ns_bottom_score);
        viewHolder.homeR = (CustomFontTextView) layout.findViewById(R.id.ns_bottom_r);
        viewHolder.homeH = (CustomFontTextView) layout.findViewById(R.id.ns_bottom_h);
        viewHolder.homeE = (CustomFontTextView) layout.findViewById(R.id.ns_bottom_e);
        viewHolder.ribbon = (CustomFontTextView) layout.findViewById(R.id.ns_ribbon);
        viewHolder.title = (CustomFontTextView) layout.findViewById(R.id.ns_gametitle);
        viewHolder.titleRow = layout.findViewById(R.id.ns_title_row); // parent for title/status rows
        // The R/H/E block and the score views are shown in turn, never together; setEventValues
        // switches between them.
        viewHolder.rhe = layout.findViewById(R.id.ns_rhe); // parent for r/h/e (these and score are mutex)
        viewHolder.status = (CustomFontTextView) layout.findViewById(R.id.ns_status);
        viewHolder.boxScore = (CustomFontTextView) layout.findViewById(R.id.ns_boxscore);
        viewHolder.boxScoreRow = layout.findViewById(R.id.ns_box_row);

        // Attach the image loaders
        viewHolder.awayIcon.setImageLoader(this.imageLoader);
        viewHolder.homeIcon.setImageLoader(this.imageLoader);

        return viewHolder;
    }

    /**
     * Generates the view holder
     * @param layout The inflated view
     * @return View holder associated with the view
     */
    private NativeScoreHeaderViewHolder getHeaderHolder(View layout)
    {
        NativeScoreHeaderViewHolder viewHolder = new NativeScoreHeaderViewHolder();
        viewHolder.titleView = (CustomFontTextView) layout.findViewById(R.id.groupTitle);
        return viewHolder;
    }

    /**
     * Generates the view holder
     * @param layout The inflated view
     * @return View holder associated with the view
     */
    private NativeScoreSpacerViewHolder getSpacerHolder(View layout)
    {
        NativeScoreSpacerViewHolder viewHolder = new NativeScoreSpacerViewHolder();
        viewHolder.titleView = (CustomFontTextView) layout.findViewById(R.id.groupTitle);
        return viewHolder;
    }

    /**
     * Sets the header title, formatted as a date where possible
     */
    private void setHeaderValues(NativeScoreHeaderViewHolder holder, String headerTitle)
    {
        try
        {
            // Titles in yyyy-MM-dd form are shown as weekday, abbreviated month and day. Anything
            // that does not parse is shown unchanged.
            Date d = HEADER_DATE_DATA_FORMAT.parse(headerTitle);
            holder.titleView.setText(HEADER_DATE_DISPLAY_FORMAT.format(d.getTime()));
        }
        catch(ParseException e)
        {
            // OK, it may not be a date, or just in a way we don't parse. Use non-date header.
            holder.titleView.setText(headerTitle);
        }
    }

    /**
     * Convert the offered provided icon size to the configured size
     * @param url -  original icon URL
     *
     * @return url  transformed URL
     */
    private String convertSize(String url)
    {
        String ret= "";
        // A null or empty logo URL becomes an empty string.
        if ((url != null) && (url.length() != 0))
        {
            ret = url;
            // Only the last occurrence of the token is replaced. If the resource holds 44,
            // ".../22/logo.png" becomes ".../44/logo.png". URLs without the token pass through
            // unchanged.
            final int lastIndex = url.lastIndexOf(ICON_SIZE_TOKEN);
            if (lastIndex > -1)
            {
                String fp = url.substring(0, lastIndex);
                String lp = url.substring(lastIndex + ICON_SIZE_TOKEN.length());
                ret = fp + iconSize + lp;
            }
        }
        return ret;
    }

    private static final String ICON_SIZE_TOKEN = "/22/";

    /**
     * Sets the height of the spacer
     * @param holder The spacer view holder
     */
    private void setSpacerValues(NativeScoreSpacerViewHolder holder, Integer height)
    {
        // The Integer is a height in pixels taken from boxHeightFull or boxHeightNoHeader. It is
        // applied to the title view so the placeholder matches a score cell.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
        holder.titleView.setLayoutParams(lp);
    }

    /**
     * Fills the score row from the event
     * @param holder The score row view holder
     */
    private void setEventValues(NativeScoreRowViewHolder holder, final NativeEvent event, int position)
    {
        final NativeTeam away = event.getAwayTeam();
        final NativeTeam home = event.getHomeTeam();
        // Games in progress or finished count as active. This is the same test cellIsActive uses
        // for the row layout.
        final boolean isActive = event.getEventStatus() == EventStatus.MidEvent || event.getEventStatus() == EventStatus.PostGame;
        boolean isMlb = currentLeague.equalsIgnoreCase("mlb");
        boolean showRHE = isMlb && isActive;

        String ribbonText = event.getRibbon();
        // A recycled row must hide its ribbon explicitly, or it keeps the previous event's ribbon.
        if (ribbonText != null)
        {
            holder.ribbon.setVisibility(View.VISIBLE);
            holder.ribbon.setText(ribbonText);
        }
        else
        {
            holder.ribbon.setVisibility(View.GONE);
        }

        if (showRHE)
        {
            // Baseball games in progress or finished show runs/hits/errors instead of the score,
            // with the game status in the title row.
            holder.titleRow.setVisibility(View.VISIBLE);
            holder.title.setText(event.getGameStatus());
            holder.rhe.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.awayScore.setVisibility(View.GONE);
            holder.awayR.setText(away.getRuns());
            holder.awayH.setText(away.getHits());
            holder.awayE.setText(away.getErrors());
            holder.homeScore.setVisibility(View.GONE);
            holder.homeR.setText(home.getRuns());
            holder.homeH.setText(home.getHits());
            holder.homeE.setText(home.getErrors());
        }
        else
        {
            // The title row only keeps its space when another cell of the row shows R/H/E.
            holder.titleRow.setVisibility(rowHasHeader(position) ? View.INVISIBLE : View.GONE);
            holder.rhe.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(event.getGameStatus());
            if (isActive)
            {
                holder.awayScore.setVisibility(View.VISIBLE);
                holder.homeScore.setVisibility(View.VISIBLE);
                holder.awayScore.setText(away.getScore());
                holder.homeScore.setText(home.getScore());
                // In a grid the scores size to their content. In a single column they get the
                // fixed scoreWidth so rows line up.
                int lpwidth = (numOfColumns > 1) ? LinearLayout.LayoutParams.WRAP_CONTENT : scoreWidth;
                holder.awayScore.setLayoutParams(new LinearLayout.LayoutParams(lpwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.homeScore.setLayoutParams(new LinearLayout.LayoutParams(lpwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            else
            {
                holder.awayScore.setVisibility(View.GONE);
                holder.homeScore.setVisibility(View.GONE);
            }
        }
        holder.awayIcon.setImageUrl(convertSize(away.getLogo()), ImageResizeType.NONE);
        holder.awayName.setText(away.getAbbr());
        holder.awayOdds.setText(away.getRecord());
        holder.homeIcon.setImageUrl(convertSize(home.getLogo()), ImageResizeType.NONE);
        holder.homeName.setText(home.getAbbr());
        holder.homeOdds.setText(home.getRecord());
        // INVISIBLE keeps the arrow's space, so names stay aligned whether or not a team won.
        holder.awayArrow.setVisibility(away.isWinner() ? View.VISIBLE : View.INVISIBLE);
        holder.homeArrow.setVisibility(home.isWinner() ? View.VISIBLE : View.INVISIBLE);
        final String awayRank = away.getRank();
        final String homeRank = home.getRank();

        // Rank views are hidden for a null or empty rank. Each branch sets visibility, so recycled
        // rows stay correct.
        if (awayRank != null && awayRank.length() > 0)
        {
            holder.awayRank.setVisibility(View.VISIBLE);
            holder.awayRank.setText(awayRank);
        } else
            holder.awayRank.setVisibility(View.GONE);

        if (homeRank != null && homeRank.length() > 0)
        {
            holder.homeRank.setVisibility(View.VISIBLE);
            holder.homeRank.setText(homeRank);
        } else
            holder.homeRank.setVisibility(View.GONE);

        // When the link is null only the row is hidden. Any listener from an earlier bind stays
        // attached to the hidden view.
        if (event.getLink() == null)
        {
            // No link, hide the box score row
            holder.boxScoreRow.setVisibility(View.GONE);
        }
        else
        {
            // Games in progress or finished link to the box score, others to the preview.
            holder.boxScore.setText(isActive ? textBoxScore : textPreview);
            holder.boxScoreRow.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled row opens the link of the event
            // it now shows.
            holder.boxScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding is still used.
                    if (boxListener != null)
                    {
                        boxListener.onBoxScoreClicked(event.getLink(), isActive);
                    }
                }
            });
        }
    }

    /**
     * View Holder Class (to improve performance) to populate the view from an NativeScoreRowViewHolder
     * Doing it this way avoids findViewById calls in getView during scrolling
     */
    private class NativeScoreRowViewHolder
    {
        // Away team
        public ImageView awayArrow;
        public StyledNetworkImageView awayIcon;
        public CustomFontTextView awayName;
        public CustomFontTextView awayOdds;
        public CustomFontTextView awayScore;
        public CustomFontTextView awayRank;
        public CustomFontTextView awayR;
        public CustomFontTextView awayH;
        public CustomFontTextView awayE;
        // Home team
        public ImageView homeArrow;
        public StyledNetworkImageView homeIcon;
        public CustomFontTextView homeName;
        public CustomFontTextView homeOdds;
        public CustomFontTextView homeScore;
        public CustomFontTextView homeRank;
        public CustomFontTextView homeR;
        public CustomFontTextView homeH;
        public CustomFontTextView homeE;
        // Status line
        public View titleRow;
        public View rhe;
        public CustomFontTextView ribbon;
        public CustomFontTextView title;
        public CustomFontTextView status;
        // Game info
        public View boxScoreRow;
        public CustomFontTextView boxScore;

    }

    /**
     * View Holder Class (to improve performance) to populate the view from an NativeScoreHeaderViewHolder
     * Doing it this way avoids findViewById calls in getView during scrolling
     */
    private class NativeScoreHeaderViewHolder
    {
        public CustomFontTextView titleView;
    }

    /**
     * View Holder Class (to improve performance) to populate the view from an NativeScoreSpacerViewHolder
     * Doing it this way avoids findViewById calls in getView during scrolling
     */
    private class NativeScoreSpacerViewHolder
    {
        public CustomFontTextView titleView;
    }

    /**
     * This supports all the different types of items we can display (easy to deal with in one list).
     */
    private class ViewListItem
    {
        /**
         * One of the VIEW_TYPE_ constants. getView and getItemViewType both branch on it.
         */
        int mType;
        Object mData;
        public ViewListItem(int type, Object data)
        {
            mType = type;
            mData = data;
        }
    }

}
