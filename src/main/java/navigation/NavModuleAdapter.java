/*
 * Turns the children of one section into rows of the module list. Each row shows the module's
 * display name, plus a lock icon when the module is not free and locks are enabled, and uses bold
 * type for the module equal to selectedModule. The children list is taken once in the constructor,
 * so the count, position lookup and row views all index that same list.
 */
package navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alravik.android.commonfrontend.R;
import com.alravik.android.content.nav.entities.NavModule;

import java.util.ArrayList;
import java.util.List;

public class NavModuleAdapter extends BaseAdapter implements ListAdapter {
    private static String LOG_TAG = NavModuleAdapter.class.getSimpleName();
    /**
     * The empty initial list is replaced by the section's children in the constructor.
     */
    private List<? extends NavModule> usableNavItems = new ArrayList<NavModule>();
    /**
     * Module drawn in bold; the three-argument constructor sets it to null.
     */
    private NavModule selectedModule;
    private boolean     displayLocks;
    private LayoutInflater layoutInflater;
    Typeface typeFaceReg;
    Typeface typeFaceBold;

    public NavModuleAdapter(Context context, NavModule section, boolean displayLocks, NavModule selectedModule) {
        this.selectedModule                   = selectedModule;
        this.displayLocks                     = displayLocks;
        layoutInflater                        = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both typefaces are loaded from the app's assets each time an adapter is built;
        // createFromAsset throws if a file is not there.
        typeFaceReg = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        typeFaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        usableNavItems                        = section.getChildren();
    }
    public NavModuleAdapter(Context context, NavModule section, boolean displayLocks) {
        this(context, section, displayLocks, null);
    }
    public int getCount() {
        return usableNavItems.size();
    }
    public NavModule getNavItem(int position) {
        return usableNavItems.get(position);
    }
    /**
     * Linear search using equals that returns the first matching index or -1. For children [A, B,
     * C], B gives 1 and D gives -1.
     */
    public int getPosition(NavModule navItem) {
        int retVal = -1;
        NavModule item;
        for( int i = 0; i < usableNavItems.size(); i++) {
            item = usableNavItems.get(i);
            if(item.equals(navItem)) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    public Object getItem(int position) {
        return getNavItem(position);
    }
    /**
     * The row id is simply the position, so it only has meaning against this adapter's list.
     */
    public long getItemId(int position) {
        return position;
    }
    public boolean isEnabled(int position) {
        return true;
    }
    public int getItemViewType(int position) {
        return 0; //Only one type of view
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        NavModule module = usableNavItems.get(position);
        // A new row is inflated once and its subviews are cached in a ViewHolder tag. A recycled
        // row reads them back instead of searching its views again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.gcfe__fragment_navigation_second_level_module, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView)convertView.findViewById(R.id.nav_feature_textview);
            viewHolder.imageViewLocked = (ImageView)convertView.findViewById(R.id.imageViewIconContentLocked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        ViewGroup vg = (ViewGroup)convertView;
        // Visibility and typeface are set in both branches because a recycled row still carries
        // the previous row's state.
        if (!module.isFree() && displayLocks) {
            viewHolder.imageViewLocked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageViewLocked.setVisibility(View.GONE);
        }

        if(module.equals(selectedModule)) {
            viewHolder.textView.setTypeface(typeFaceBold);
        } else {
            viewHolder.textView.setTypeface(typeFaceReg);
        }

        viewHolder.textView.setText(usableNavItems.get(position).getDisplayName());

        return convertView;
    }
    public int getViewTypeCount() {
        return 1;
    }

    private class ViewHolder {
        public ImageView imageViewLocked;
        public TextView  textView;
    }
}
