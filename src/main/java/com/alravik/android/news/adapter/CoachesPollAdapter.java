/*
 * Shows a coaches poll in a list: team rows first, built by grouping the teams into rows of
 * numCols cells, then one row per extra-data entry holding a header and a body. The row grouping
 * in displayObjects is only built when setViewWidth receives a width different from the stored
 * one, which starts at 0, so the caller must set a non-zero width before any team rows are
 * counted. getItemViewType splits positions at displayObjects.size(), and getView reuses rows
 * through holder objects stored in each view's tag.
 */
package com.alravik.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.content.news.coachespoll.entities.CoachesPollTeam;
import com.alravik.android.news.R;

import java.util.ArrayList;
import java.util.List;

public class CoachesPollAdapter extends BaseAdapter implements ViewWidthAdapter {
    
    private static final String LOG_TAG = CoachesPollAdapter.class.getSimpleName();
    
    /**
     * Row kinds returned by getItemViewType; getViewTypeCount reports both, so the list only hands
     * back a convertView of the matching kind.
     */
    private static final int VIEW_TYPE_COACHES_POLL_DATA = 0;
    private static final int VIEW_TYPE_EXTRA_DATA = 1;
    
    /**
     * Both are derived from displayWidth in updateDisplayConfiguration; cellWidth is applied only
     * when a row is first inflated.
     */
    private int cellWidth;
    private int displayWidth;
    private int numCols;
    private Context context;
    private LayoutInflater layoutInflater;
    
    private List<? extends CoachesPollTeam> coachesPollTeams;
    /**
     * Each entry is read as a header at index 0 and a body at index 1, so every entry needs at
     * least two strings.
     */
    private String[][] extraData;
    /**
     * Rows of teams as sublists of coachesPollTeams; null until the first width change.
     */
    private List<List<? extends CoachesPollTeam>> displayObjects;
    
    public CoachesPollAdapter(Activity activity,
	    List<? extends CoachesPollTeam> coachesPollTeams, String[][] extraData) {
	// Keeps the application context for resource lookups, while the inflater comes from the
	// activity.
	context = activity.getApplicationContext();
	this.coachesPollTeams = coachesPollTeams;
	this.extraData = extraData;
	layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public void setViewWidth(int width) {
	// Equal widths skip the rebuild; because the field starts at 0, a width of 0 never builds the
	// rows.
	if (displayWidth != width) {
	    displayWidth = width;
	    updateDisplayConfiguration(coachesPollTeams);
	}
    }
    
    @Override
    public int getCount() {
	// Tolerates null here, unlike getItem.
	int extraDataLength = extraData == null ? 0 : extraData.length;
	return extraDataLength + (displayObjects == null ? 0 : displayObjects.size());
    }
    
    @Override
    public Object getItem(int position) {
	Object objectToReturn = null;
	
	// Positions past the team rows index into extraData; for example, with 25 team rows, position
	// 27 returns extraData[2].
	if (position < displayObjects.size()) {
	    objectToReturn = displayObjects.get(position);
	} else {
	    int extraDataIndex = position - displayObjects.size();
	    objectToReturn = extraData[extraDataIndex];
	}
	
	return objectToReturn;
    }
    
    @Override
    public long getItemId(int position) {
	return position;
    }
    
    @Override
    public boolean isEnabled(int position) {
	// Every row is display-only, so no row is clickable or selectable.
	return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	Log.d(LOG_TAG, "position: " + position);
	View viewToReturn = null;
	int viewItemType = getItemViewType(position);

	if (viewItemType == VIEW_TYPE_COACHES_POLL_DATA) {
	    RowViewContainer rowViewContainer;
	    // A fresh row gets numCols cells at cellWidth with a divider between neighbours, so
	    // numCols - 1 dividers, and keeps references to them in a RowViewContainer tag for later
	    // reuse.
	    if (convertView == null) {
		viewToReturn = layoutInflater.inflate(R.layout.fragment_coaches_poll_team_cell_row, null);
		
	        ViewGroup viewGroupToReturn = (ViewGroup) viewToReturn;
		
		rowViewContainer = new RowViewContainer();
		rowViewContainer.cellViewContainers = new ArrayList<CellViewContainer>();		
		rowViewContainer.rowViewGroup = (ViewGroup)viewToReturn.findViewById(R.id.linearLayoutCoachesPollRow);
		rowViewContainer.cellDividers = new ArrayList<View>();
		rowViewContainer.rowDivider = viewToReturn.findViewById(R.id.verticalDivider);
		
		for(int i = 0; i < numCols; i++) {
		    View cell = layoutInflater.inflate(R.layout.fragment_coaches_poll_team_cell, viewGroupToReturn, false);
		    rowViewContainer.rowViewGroup.addView(cell, new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	    	    
		    if (i != numCols - 1) {
			View verticalDivider = layoutInflater.inflate(R.layout.horizontal_divider, viewGroupToReturn, false);
			rowViewContainer.cellDividers.add(verticalDivider);
			rowViewContainer.rowViewGroup.addView(verticalDivider);
		    }
		    
		    CellViewContainer cellViewContainer = new CellViewContainer();
		    cellViewContainer.textViewRankAndName = (TextView)cell.findViewById(R.id.textViewRankAndName);
		    cellViewContainer.textViewRecord = (TextView)cell.findViewById(R.id.textViewRecord);
		    cellViewContainer.textViewVotes = (TextView)cell.findViewById(R.id.textViewVotes);
		    cellViewContainer.textViewPrevRank = (TextView)cell.findViewById(R.id.textViewPrevRank);
		    
		    rowViewContainer.cellViewContainers.add(cellViewContainer);
		}
		
		viewToReturn.setTag(rowViewContainer);
	    } else {
		viewToReturn = convertView;
	        rowViewContainer = (RowViewContainer)convertView.getTag();
	    }
	    
	    List<? extends CoachesPollTeam> coachesPollTeams = displayObjects.get(position);
	    
	    // The bottom divider shows on every team row except the last one.
	    if ((position + 1) < displayObjects.size()) {
		rowViewContainer.rowDivider.setVisibility(View.VISIBLE);
	    } else {
		rowViewContainer.rowDivider.setVisibility(View.GONE);
	    }
	    
	    for (int i = 0; i < numCols; i++) {
		CoachesPollTeam coachesPollTeam = null;
		
		// A short final row hides the dividers after its last team; cells without a team are not
		// given new text.
		if (coachesPollTeams.size() > i) {
		    coachesPollTeam = coachesPollTeams.get(i);
		    
		    if (i < (numCols - 1)) {
			rowViewContainer.cellDividers.get(i).setVisibility(View.VISIBLE);
		    }
		} else {
		    if (i < (numCols - 1)) {
			rowViewContainer.cellDividers.get(i).setVisibility(View.GONE);
		    }		    
		}
		
		CellViewContainer cellViewContainer = rowViewContainer.cellViewContainers.get(i);
		Log.d(LOG_TAG, "getView, cellViewContainer == null: " + (cellViewContainer == null));
		Log.d(LOG_TAG, "getView, coachesPollTeam == null: " + (coachesPollTeam == null));
		
		if (coachesPollTeam != null) {
		    // For example, a team ranked 3 shows "3. " followed by its school name.
		    cellViewContainer.textViewRankAndName.setText(coachesPollTeam.getRank() + ". " + coachesPollTeam.getSchoolName());
		    cellViewContainer.textViewRecord.setText(coachesPollTeam.getWinsLossesTies());
		    cellViewContainer.textViewVotes.setText(coachesPollTeam.getVotingPoints().toString());
		    cellViewContainer.textViewPrevRank.setText(coachesPollTeam.getLastWeeksRank().toString());
		}
	    }
	} else if (viewItemType == VIEW_TYPE_EXTRA_DATA) {
	    ExtraDataViewContainer extraViewContainer;
	    // Same offset as getItem: the index into extraData counts from the first position after
	    // the team rows.
	    int extraDataIndex = position - (displayObjects == null ? 0 : displayObjects.size());
	
	    if (convertView == null) {
	        viewToReturn = layoutInflater.inflate(R.layout.fragment_coaches_poll_extra_data, null);
	        
	        extraViewContainer = new ExtraDataViewContainer();
	        extraViewContainer.textViewHeader = (TextView)viewToReturn.findViewById(R.id.textViewHeader);
	        extraViewContainer.textViewBody = (TextView)viewToReturn.findViewById(R.id.textViewBody);
	        
	        viewToReturn.setTag(extraViewContainer);
	    } else {
	        viewToReturn = convertView;
	        extraViewContainer = (ExtraDataViewContainer)viewToReturn.getTag();
	    }
	    
	    extraViewContainer.textViewHeader.setText(extraData[extraDataIndex][0]);
	    extraViewContainer.textViewBody.setText(extraData[extraDataIndex][1]);
	}
	
	return viewToReturn;
    }
    
    @Override
    public int getItemViewType(int position) {
        return displayObjects != null && position < displayObjects.size() ? VIEW_TYPE_COACHES_POLL_DATA : VIEW_TYPE_EXTRA_DATA;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    private void updateDisplayConfiguration(List<? extends CoachesPollTeam> coachesPollTeam) {
	float minProductColWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
		Math.round(context.getResources().getDimension(R.dimen.min_score_cell_width)), 
		context.getResources().getDisplayMetrics());
	
	// The divider dimension is rounded and passed through applyDimension as a dip value before
	// use.
	float cellDividerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
		Math.round(context.getResources().getDimension(R.dimen.divider_width)), 
		context.getResources().getDisplayMetrics());  
	
	// With one column the divider term is zero, so cellWidth is displayWidth minus 1, rounded: a
	// width of 720 gives 719.
	numCols = 1;
	
	cellWidth = Math.round((displayWidth - (numCols - 1) * cellDividerWidth)/numCols - 1f);
	 
	displayObjects = splitDataIntoRows(coachesPollTeam, numCols);
    }
    
    private static List<List<? extends CoachesPollTeam>> splitDataIntoRows(List<? extends CoachesPollTeam> coachesPollTeams, int numCols) {
	// Ceiling division of the team count: for example, 25 teams in 3 columns give 8 full rows plus
	// a row of 1, and an empty list gives no rows.
	int numRows = (coachesPollTeams.size()/numCols) + (coachesPollTeams.size() % numCols == 0 ? 0 : 1);
	Log.d(LOG_TAG, "splitDataIntoRows, (numcols, numrows): (" + numCols + "," + numRows + ")");
	List<List<? extends CoachesPollTeam>> returnVal = new ArrayList<List<? extends CoachesPollTeam>>();
	
	int start = 0;
	for(int i = 0; i < numRows; i++) {
	    int end = start + numCols;
	    end = Math.min(end, coachesPollTeams.size());
	    // Each row is a subList view backed by the input list, not a copy; the last row ends at
	    // the list size.
	    returnVal.add(coachesPollTeams.subList(start, end));
	    start = end;
	}
	
	return returnVal;
    }

    /**
     * Holder kept in a team row's tag: the row layout, one CellViewContainer per cell, the
     * between-cell dividers in cell order, and the row's bottom divider.
     */
    private class RowViewContainer {
	public ViewGroup rowViewGroup;
	public ArrayList<CellViewContainer> cellViewContainers;
	public ArrayList<View> cellDividers;
	public View rowDivider;
    }
    
    private class CellViewContainer {
	public TextView textViewRankAndName;
	public TextView textViewRecord;
	public TextView textViewVotes;
	public TextView textViewPrevRank;
    }
    
    /**
     * Holder kept in an extra-data row's tag.
     */
    private class ExtraDataViewContainer {
	public TextView textViewHeader;
	public TextView textViewBody;
    }  
}
