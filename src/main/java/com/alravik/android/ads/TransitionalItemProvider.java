package com.alravik.android.ads;

import android.util.SparseIntArray;

import com.alravik.android.content.news.articles.entities.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TransitionalItemProvider takes a list of items and inserts null at configured intervals.  The positions
 *     with the nulls mark where ads will be placed.
 * 
 * To setup, simply pass in the list of items, an integer for the initial item, an integer for the item
 *     after which an ad may be placed, and an integer for how frequently the ads should be placed.
 *     
 * isAdPosition(int) will return true if the passed-in position is an ad position, and false if it is not.
 *     getPositionFromId(long) should be passed the id of an item that is in the original list (so without
 *     the insertion of nulls into the list).  With this, it will return what position in the adjusted list
 *     that original item is in.
 *
 */
public class TransitionalItemProvider {
	/**
	 * items holds the contents with a null at each ad slot. The maps convert between adjusted
	 * positions, content indexes and ids.
	 */
	private List<Content> items = new ArrayList<Content>();
	private List<? extends Content> contents = new ArrayList<Content>();
	private SparseIntArray contentNumbers = new SparseIntArray();
	private SparseIntArray positionsByContentNumber = new SparseIntArray();
	private Map<Long, Integer> itemsById = new HashMap<Long, Integer>();
	private int originalItem, firstAdAfter, adFrequency, numContents;
	
	public TransitionalItemProvider(List<? extends Content> contents, int _originalItem, int _firstAdAfter, int _contentsPerAd) {
		originalItem = _originalItem;
		firstAdAfter = _firstAdAfter;
		// A frequency of one, an ad after every content, repeats every two positions
		adFrequency = _contentsPerAd == 1 ? 2 : _contentsPerAd;
        numContents = contents.size();
        this.contents = contents;

        int position = 0;

		for (int i = 0; i < contents.size(); i++)
		{
			Content content = contents.get(i);
			
			items.add(content);
			contentNumbers.put(position, i);
			positionsByContentNumber.put(i, position);
			itemsById.put(content.getId(), position);
			
			// No ad follows the last item. For example, with 10 contents, offset 0+3 and frequency
			// 4, nulls land at 3, 7 and 11, giving 13 items.
			if (i < contents.size() - 1) {
				position++;

				if (isAdPosition(position)) {
					items.add(null);
					position++;
				}
			}
		}
	}

	public boolean isAdPosition(int position)
	{
        // An adFrequency of 0 or less disables ads. Slots fall every adFrequency positions from
        // originalItem+firstAdAfter and never at the first or last adjusted position.
        return (adFrequency > 0) &&
               (position >= originalItem + firstAdAfter) &&
               (((position - (originalItem + firstAdAfter)) % adFrequency) == 0) &&
               (position > 0) &&
               (position < getAdjustedContentAndAdsLength(contents.size()) - 1);
	}

    /**
     * For the example above, workingInterval is 10-3=7, and 7/3+1 gives 3 ads. The remainder is
     * nonzero, so no reduction applies and the length is 13.
     */
    private int getAdjustedContentAndAdsLength(int contentLength) {
        // If ads are off, return the content length
        if(adFrequency > 0 && (contentLength >= originalItem + firstAdAfter)) {
            // Working interval is the portion of the contents list that is ad-able
            int workingInterval = (contentLength - (originalItem + firstAdAfter));

            // Get the ads in the working interval, and add one for the initial ad
            int numberOfAdsInInterval = (workingInterval / (adFrequency - 1)) + 1;

            // If the working interval is evenly divisible, reduce the number of ads by 1
            if(workingInterval % (adFrequency - 1) == 0) {
                numberOfAdsInInterval--;
            }

            contentLength += numberOfAdsInInterval;
        }

        return contentLength;
    }

    public Content getItem(int position) {
		return items.get(position);
	}
	
	public int getContentNumber(int position)
	{
		// An ad position has no entry and returns 0.
		return contentNumbers.get(position);
	}
	
	public int getPositionByContentNumber(int contentNumber)
	{
		return positionsByContentNumber.get(contentNumber);
	}
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	public int getNumContents() {
		return numContents;
	}
	
	public int getPositionFromId(long id){
		// Duplicate ids keep the last position. An unknown id returns 0, the same as the first
		// item.
		Integer position = itemsById.get(id);
	
		return position == null ? 0 : position;
	}

    public int getPositionWithoutAdsFromId(long id) {
        // Linear scan that returns the first match, or 0 when none is found.
        for(int i=0; i<contents.size(); i++) {
            if(contents.get(i).getId() == id) {
                return i;
            }
        }

        return 0;
    }
}
