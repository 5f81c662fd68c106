/*
 * Turns the top-level sections into rows of the sections list, each showing the display name and a
 * lock icon chosen by displayLock. Positions index straight into the list given to the
 * constructor, and the fragment reads items back through getNavItem and getItem when a row is
 * tapped.
 */
package navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alravik.android.commonfrontend.R;
import com.alravik.android.content.nav.entities.NavModule;

import java.util.List;

public class NavSectionAdapter extends BaseAdapter implements ListAdapter {
    private static String LOG_TAG = NavSectionAdapter.class.getSimpleName();
    private List<? extends NavModule> modules;
    private boolean displayLocks;
    private LayoutInflater layoutInflater;

    public NavSectionAdapter(Context context, List<? extends NavModule> sections, boolean displayLocks) {
        this.displayLocks   = displayLocks;
        this.modules        = sections;
        layoutInflater      = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    public int getCount() {
        return modules.size();
    }
    public NavModule getNavItem(int position) {
        return modules.get(position);
    }
    /**
     * Linear search using equals that returns the first matching index or -1. For sections [A, B],
     * A gives 0 and an absent section gives -1.
     */
    public int getPosition(NavModule section) {
        int retVal = -1;
        NavModule item;
        for( int i = 0; i < modules.size(); i++) {
            item = modules.get(i);
            if(item.equals(section)) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }
    public Object getItem(int position) {
        return getNavItem(position);
    }
    public long getItemId(int position) {
        return position;
    }
    public boolean isEnabled(int position) {
        return true;
    }
    public int getItemViewType(int position) {
        return 0; //Only one type...
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        NavModule section = modules.get(position);

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row, since the list view adds the returned view itself.
            convertView         = layoutInflater.inflate(R.layout.gcfe__fragment_navigation_first_level_module, parent, false);
            viewHolder          = new ViewHolder();
            viewHolder.textViewLabel    = (TextView) convertView.findViewById(R.id.gcfe__textViewNavSection);
            viewHolder.imageViewLocked  = (ImageView) convertView.findViewById(R.id.imageViewIconContentLocked);
            convertView.setTag(viewHolder);
        }


        // Set in both branches because a recycled row may still show the previous section's lock.
        if (displayLock(section, displayLocks)) {
            viewHolder.imageViewLocked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageViewLocked.setVisibility(View.GONE);
        }
        viewHolder.textViewLabel.setText(section.getDisplayName());
        return convertView;
    }
    /**
     * Always false while locks are turned off. A folder counts as locked only when none of its
     * children is free: children [paid, free] give false, [paid, paid] give true, and a folder
     * with no children gives true because the loop never resets the result. Any other type is
     * locked exactly when it is not free.
     */
    private boolean displayLock(NavModule module, boolean displayLocks) {
        boolean result = false;
        if(displayLocks){
            if (module.getNavigationType().equals(NavModule.NavType.FOLDER)) {
                result    = true;
                for (NavModule child: module.getChildren()) {
                    if (child.isFree()) {
                        result = false;
                        break;
                    }
                }
            } else {
                result = !module.isFree();
            }
        }
        return result;
    }

    public int getViewTypeCount() {
        return 1; //Only one type
    }

    private class ViewHolder {
        public TextView textViewLabel;
        public ImageView imageViewLocked;
    }
}
