/*
 * Backs the navigation drawer's animated expandable list. Groups come from the mainSections list,
 * and each group's children are looked up in the childSections map under that group's getName().
 * NavigationActivity pushes the selected section and module through updateModuleAndSection. The
 * group and child view builders compare each row against that selection to pick a highlight color,
 * and show a lock icon on paid items when content access is enabled and the user lacks access. The
 * selection must be set before any row is drawn, because both view builders call equals on it
 * directly.
 */
package com.alravik.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.common.ui.view.AnimatedExpandableListView;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.activity.NavigationActivity;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.utils.GeneralUtilities;

import java.util.List;
import java.util.Map;

/**
 * Custom ExpandableListAdapter adapter for the navigation drawer
 * 
 */
public class NavigationExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter 
					implements NavigationActivity.CurrentSectionAndModuleListener {

	/**
	 * The selected group and child, written only by updateModuleAndSection; they drive row
	 * highlighting.
	 */
	protected NavModule currentSection;
	protected NavModule currentModule;
	public static final String navIndicatorTag = "navIndicatorTag";
	public static final String navChildrenTextViewTag = "navChildrenTextViewTag";
	private Activity activity;
	/**
	 * The group list, indexed directly by group position.
	 */
	private List<? extends NavModule> mainSections;
	/**
	 * Children per group, keyed by the group's getName() rather than its display name.
	 */
	private Map<String, List<? extends NavModule>> childSections;
	
	
	public NavigationExpandableListAdapter(final Activity activity, final List<? extends NavModule> mainSections, final Map<String, List<? extends NavModule>> childSections) {
		this.activity = activity;
		this.mainSections = mainSections;  
		this.childSections = childSections;
	}

	@Override
	public int getGroupCount() {
		return mainSections.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A group with no entry in the map counts as having zero children, so it draws as a leaf
		// without a caret.
		List<? extends NavModule> navMod = childSections.get(((NavModule)getGroup(groupPosition)).getName());
		return navMod != null ? navMod.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mainSections.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		 // Assumes the group has a map entry; callers only ask for children within the count
		 // reported above.
		 return childSections.get(((NavModule)getGroup(groupPosition)).getName()).get(childPosition);
	}

	/**
	 * Ids are plain positions, which is why hasStableIds reports false below.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
	
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		NavModule mainSec = (NavModule) getGroup(groupPosition);
		String mainSection = mainSec.getDisplayName();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.nav_item, parent, false);
        }

		ImageView navExpandIcon = (ImageView)convertView.findViewById(R.id.nav_expand_icon);
		
		// The caret shows only when the group has children, pointing up while expanded and down
		// while collapsed; leaves hide it entirely.
		if(getChildrenCount(groupPosition) > 0){		 
			navExpandIcon.setVisibility(View.VISIBLE);
			navExpandIcon.setImageDrawable(
					isExpanded ? 
							activity.getResources().getDrawable(R.drawable.nav_carret_up_rotate):
							activity.getResources().getDrawable(R.drawable.nav_carret_down)
					);
			
		}else{
			navExpandIcon.setVisibility(View.GONE);
		}
		
		TextView mainSectionName = (TextView)convertView.findViewById(R.id.nav_section_name);
		mainSectionName.setText(mainSection);
		
		// The highlight color comes from the SectionEnum matched by the current section's name, so
		// it differs per section; other groups get the default group color.
		if(currentSection.equals(mainSec)){
			mainSectionName.setTextColor(
					activity.getResources().getColor(
							SectionEnum.toUpperCaseValueOf(currentSection.getName(), 
									activity.getApplicationContext()).getNavHighlightColor()));
		}else{
			mainSectionName.setTextColor(activity.getResources().getColor(R.color.navigation_group_text_color));
		}
		 
		ImageView navLockIcon = (ImageView)convertView.findViewById(R.id.nav_lock_icon);
		// Lock is shown only when all three hold: access control enabled, no access granted, and
		// the group not free.
		if(ContentAccessUtility.isEnabled(activity.getApplicationContext()) 
				&& !ContentAccessUtility.hasAccess(activity.getApplicationContext()) 
				&& ! mainSec.isFree()){
			navLockIcon.setVisibility(View.VISIBLE);
		}else{
			navLockIcon.setVisibility(View.GONE);
		}
			
		
		return convertView;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		NavModule childSec = (NavModule) getChild(groupPosition, childPosition);
		String sectionName = childSec.getDisplayName();
		
		if (convertView == null) {
		        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.nav_child_text_view, parent, false);
			}

	
		TextView navChildText = (TextView)convertView.findViewById(R.id.nav_child_text);
		navChildText.setText(sectionName);
	
		// The child highlight also uses the current section's color, not one derived from the
		// child itself, so every child under a section shares that section's color.
		if(currentModule.equals(childSec)){
			navChildText.setTextColor(
					activity.getResources().getColor(
							SectionEnum.toUpperCaseValueOf(currentSection.getName(), 
									activity.getApplicationContext()).getNavHighlightColor()));
		}else{
			navChildText.setTextColor(activity.getResources().getColor(R.color.navigation_child_text_color));
		}
		
		ImageView navLockIcon = (ImageView)convertView.findViewById(R.id.nav_child_lock_icon);
		if(ContentAccessUtility.isEnabled(activity.getApplicationContext()) 
				&& !ContentAccessUtility.hasAccess(activity.getApplicationContext())
				&& ! childSec.isFree()){
			navLockIcon.setVisibility(View.VISIBLE);
		}else{
			navLockIcon.setVisibility(View.GONE);
		}
		
		ImageView subNavIcon = (ImageView)convertView.findViewById(R.id.sub_nav_icon);
		// The icon string is treated as a drawable resource name in this package; getIdentifier
		// returns 0 when no such drawable exists, and the icon is then hidden.
		if(GeneralUtilities.extraNullChecker(childSec.getIcon()) != null){
			int iconResId = activity.getResources().getIdentifier(childSec.getIcon(), "drawable", activity.getPackageName());
			if(iconResId != 0){
				subNavIcon.setImageDrawable(activity.getResources().getDrawable(iconResId));
				subNavIcon.setVisibility(View.VISIBLE);
			}else{
				subNavIcon.setVisibility(View.GONE);
			}
		}else{
			subNavIcon.setVisibility(View.GONE);
		}

		 return convertView;
	}

	@Override
	 public boolean isChildSelectable(int groupPosition, int childPosition) {
	 return true;
	 }
	 
	 
	public NavModule getCurrentSection() {
			return currentSection;
		}

		public NavModule getCurrentModule() {
			return currentModule;
		}

	 @Override
	  public void updateModuleAndSection(NavModule section, NavModule module) {
	   this.currentSection = section;  
	   this.currentModule = module;
	  }
}
