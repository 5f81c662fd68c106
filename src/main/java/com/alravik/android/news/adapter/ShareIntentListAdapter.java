/*
 * Lists the apps that can take a share as rows showing each app's label and icon, both loaded
 * through the PackageManager from the given ResolveInfo list. Rows are recycled, and their views
 * are cached in a ViewHolder stored on the row tag. getItem returns the position itself, so
 * callers index the ResolveInfo list directly.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.news.R;

import java.util.List;

public class ShareIntentListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<ResolveInfo> resInfo;
    private final PackageManager pm;
    
    public ShareIntentListAdapter(Context c, List<ResolveInfo> res) {
	super();
        mContext = c;
        resInfo = res;
        inflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        pm = c.getPackageManager();
    }

    public int getCount() {
        return resInfo.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the ResolveInfo.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
		// Only a new row is inflated and has its views looked up; recycled rows reuse the holder
		// on their tag.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.share_list_item, null);
			
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.share_list_item_text_name);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.share_list_item_icon);
			
			rowView.setTag(viewHolder);
		}
	
		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Label and icon are reloaded from the PackageManager on every bind.
		holder.text.setText(resInfo.get(position).loadLabel(pm));
		holder.image.setImageDrawable(resInfo.get(position).loadIcon(pm));
	
		return rowView;
    }

    static class ViewHolder {
		public TextView text;
		public ImageView image;
	}
}
