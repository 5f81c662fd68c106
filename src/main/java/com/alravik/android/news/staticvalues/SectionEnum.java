/*
 * Holds per-section branding for the app: a fixed set of shared instances, each with resource ids
 * for logos, nav styling and colours, plus the module types that section supports. The static map
 * resolves a section name to its instance, and `toUpperCaseValueOf` is the entry point that also
 * checks a boolean resource before using the map. A resolved instance then answers two module
 * questions. `getSectionSpecificModuleIconResId` gives a section-coloured icon for a module type.
 * `diffInvalidTypes` filters a list of nav modules down to the types that section supports. All
 * state is set at class load, except the one public setter.
 */
package com.alravik.android.news.staticvalues;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A set of static constants to store things that are different for the different versions of the App
 *
 */
public class SectionEnum {
	/**
	 * Keys are upper-case section names so they match the upper-cased lookup string. DEFAULT is
	 * never put here and is reached only as the fallback.
	 */
	private static final Map<String, SectionEnum> map = new HashMap<String, SectionEnum>();

	/**
	 * NEWS is the only named section that lists WEATHER as a module, so a WEATHER nav entry
	 * survives `diffInvalidTypes` only here and in DEFAULT.
	 */
	private static final SectionEnum NEWS= new SectionEnum(
			R.drawable.ab_logo_news,
			R.drawable.section_indicator_bar_gradient_news,
			R.drawable.widget_header_news,
			R.drawable.snapshots_bar_news,
			R.drawable.nav_main_button_background_news,
			R.color.nav_vertical_line_divider_news,
			R.drawable.nav_module_list_background_news,
			R.drawable.nav_arrow_news,
			R.color.nav_module_deselected_color_news,
			R.color.navigation_news_color,
			new ModuleData[]{
					new ModuleData(ModuleTypeEnum.FOLDER),
					new ModuleData(ModuleTypeEnum.HEADLINES),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERY, R.drawable.ic_nav_gallery_news),
					new ModuleData(ModuleTypeEnum.SNAPSHOTS, R.drawable.ic_nav_snapshots_news),
					new ModuleData(ModuleTypeEnum.PROMO, R.drawable.ic_nav_popout_news),
					new ModuleData(ModuleTypeEnum.WEATHER, R.drawable.ic_nav_weather_news),
					}
	);
	private static final SectionEnum MONEY= new SectionEnum(
			R.drawable.ab_logo_money,
			R.drawable.section_indicator_bar_gradient_money,
			R.drawable.widget_header_money,
			R.drawable.snapshots_bar_money,
			R.drawable.nav_main_button_background_money,
			R.color.nav_vertical_line_divider_money,
			R.drawable.nav_module_list_background_money,
			R.drawable.nav_arrow_money,
			R.color.nav_module_deselected_color_money,
			R.color.navigation_money_color,
			new ModuleData[]{
					new ModuleData(ModuleTypeEnum.FOLDER),
					new ModuleData(ModuleTypeEnum.HEADLINES),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERY, R.drawable.ic_nav_gallery_money),
					new ModuleData(ModuleTypeEnum.SNAPSHOTS, R.drawable.ic_nav_snapshots_money),
					new ModuleData(ModuleTypeEnum.PROMO, R.drawable.ic_nav_popout_money),
					}
	);
	/**
	 * SPORTS adds SCORES and COACHESPOLL to the common five-module set, so those nav entries are
	 * kept only for this section.
	 */
	private static final SectionEnum SPORTS= new SectionEnum(
			R.drawable.ab_logo_sports,
			R.drawable.section_indicator_bar_gradient_sports,
			R.drawable.widget_header_sports,
			R.drawable.snapshots_bar_sports,
			R.drawable.nav_main_button_background_sports,
			R.color.nav_vertical_line_divider_sports,
			R.drawable.nav_module_list_background_sports,
			R.drawable.nav_arrow_sports,
			R.color.nav_module_deselected_color_sports,
			R.color.navigation_sports_color,
			new ModuleData[]{
					new ModuleData(ModuleTypeEnum.FOLDER),
					new ModuleData(ModuleTypeEnum.HEADLINES),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERY, R.drawable.ic_nav_gallery_sports),
					new ModuleData(ModuleTypeEnum.SNAPSHOTS, R.drawable.ic_nav_snapshots_sports),
					new ModuleData(ModuleTypeEnum.PROMO, R.drawable.ic_nav_popout_sports),
					new ModuleData(ModuleTypeEnum.SCORES, R.drawable.ic_nav_scores_sports),
					new ModuleData(ModuleTypeEnum.COACHESPOLL, R.drawable.ic_nav_coaches_poll_sports),
					}
	);
	private static final SectionEnum LIFE= new SectionEnum(
			R.drawable.ab_logo_life,
			R.drawable.section_indicator_bar_gradient_life,
			R.drawable.widget_header_life,
			R.drawable.snapshots_bar_life,
			R.drawable.nav_main_button_background_life,
			R.color.nav_vertical_line_divider_life,
			R.drawable.nav_module_list_background_life,
			R.drawable.nav_arrow_life,
			R.color.nav_module_deselected_color_life,
			R.color.navigation_life_color,
			new ModuleData[]{
					new ModuleData(ModuleTypeEnum.FOLDER),
					new ModuleData(ModuleTypeEnum.HEADLINES),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERY, R.drawable.ic_nav_gallery_life),
					new ModuleData(ModuleTypeEnum.SNAPSHOTS, R.drawable.ic_nav_snapshots_life),
					new ModuleData(ModuleTypeEnum.PROMO, R.drawable.ic_nav_popout_life),
					}
	);
	private static final SectionEnum TECH= new SectionEnum(
			R.drawable.ab_logo_tech,
			R.drawable.section_indicator_bar_gradient_tech,
			R.drawable.widget_header_tech,
			R.drawable.snapshots_bar_tech,
			R.drawable.nav_main_button_background_tech,
			R.color.nav_vertical_line_divider_tech,
			R.drawable.nav_module_list_background_tech,
			R.drawable.nav_arrow_tech,
			R.color.nav_module_deselected_color_tech,
			R.color.navigation_tech_color,
			new ModuleData[]{
					new ModuleData(ModuleTypeEnum.FOLDER),
					new ModuleData(ModuleTypeEnum.HEADLINES),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERY, R.drawable.ic_nav_gallery_tech),
					new ModuleData(ModuleTypeEnum.SNAPSHOTS, R.drawable.ic_nav_snapshots_tech),
					new ModuleData(ModuleTypeEnum.PROMO, R.drawable.ic_nav_popout_tech),
					}
	);
	private static final SectionEnum TRAVEL= new SectionEnum(
			R.drawable.ab_logo_travel,
			R.drawable.section_indicator_bar_gradient_travel,
			R.drawable.widget_header_travel,
			R.drawable.snapshots_bar_travel,
			R.drawable.nav_main_button_background_travel,
			R.color.nav_vertical_line_divider_travel,
			R.drawable.nav_module_list_background_travel,
			R.drawable.nav_arrow_travel,
			R.color.nav_module_deselected_color_travel,
			R.color.navigation_travel_color,
			new ModuleData[]{
					new ModuleData(ModuleTypeEnum.FOLDER),
					new ModuleData(ModuleTypeEnum.HEADLINES),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERY, R.drawable.ic_nav_gallery_travel),
					new ModuleData(ModuleTypeEnum.SNAPSHOTS, R.drawable.ic_nav_snapshots_travel),
					new ModuleData(ModuleTypeEnum.PROMO, R.drawable.ic_nav_popout_travel),
					}
	);
	private static final SectionEnum OPINION= new SectionEnum(
			R.drawable.ab_logo_opinion,
			R.drawable.section_indicator_bar_gradient_opinion,
			R.drawable.widget_header_opinion,
			R.drawable.snapshots_bar_opinion,
			R.drawable.nav_main_button_background_opinion,
			R.color.nav_vertical_line_divider_opinion,
			R.drawable.nav_module_list_background_opinion,
			R.drawable.nav_arrow_opinion,
			R.color.nav_module_deselected_color_opinion,
			R.color.navigation_opinion_color,
			new ModuleData[]{
					new ModuleData(ModuleTypeEnum.FOLDER),
					new ModuleData(ModuleTypeEnum.HEADLINES),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERY, R.drawable.ic_nav_gallery_opinion),
					new ModuleData(ModuleTypeEnum.SNAPSHOTS, R.drawable.ic_nav_snapshots_opinion),
					new ModuleData(ModuleTypeEnum.PROMO, R.drawable.ic_nav_popout_opinion),
					}
	);
	/**
	 * Uses the three-argument constructor. Its moduleData stays null and every int field except
	 * the logo, gradient and highlight colour stays 0.
	 */
	private static final SectionEnum WEATHER= new SectionEnum(
			R.drawable.ab_logo_weather,
			R.drawable.section_indicator_bar_gradient_weather,
			R.color.navigation_weather_color
	);
	/**
	 * DEFAULT is the fallback for unknown names. Its module list has no SNAPSHOTS and is the only
	 * one with PHOTOGALLERYINDEX and VIDEOGALLERY.
	 */
	private static final SectionEnum DEFAULT= new SectionEnum(
			R.drawable.ab_logo_default,
			R.drawable.section_indicator_bar_gradient_news,
			R.drawable.widget_header,
			R.drawable.snapshots_bar_news,
			R.drawable.nav_main_button_background_news,
			R.color.nav_vertical_line_divider_news,
			R.drawable.nav_module_list_background_news,
			R.drawable.nav_arrow_news,
			R.color.nav_module_deselected_color_news,
			R.color.navigation_news_color,
			new ModuleData[]{
					new ModuleData(ModuleTypeEnum.FOLDER),
					new ModuleData(ModuleTypeEnum.HEADLINES),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERY, R.drawable.ic_nav_gallery_news),
					new ModuleData(ModuleTypeEnum.PROMO, R.drawable.ic_nav_popout_news),
					new ModuleData(ModuleTypeEnum.WEATHER, R.drawable.ic_nav_weather_news),
					new ModuleData(ModuleTypeEnum.PHOTOGALLERYINDEX, R.drawable.ic_nav_gallery_news),
					new ModuleData(ModuleTypeEnum.VIDEOGALLERY, R.drawable.ic_nav_gallery_news),
					}
	);
	
	static {
		// The map keys are the only names `toUpperCaseValueOf` can resolve to a specific section.
		// A section added as a constant but not registered here always resolves to DEFAULT.
		map.put("NEWS", NEWS);
		map.put("MONEY", MONEY);
		map.put("SPORTS", SPORTS);
		map.put("LIFE", LIFE);
		map.put("TECH", TECH);
		map.put("TRAVEL", TRAVEL);
		map.put("OPINION", OPINION);
		map.put("WEATHER", WEATHER);
	}

	/**
	 * The three colour fields (the divider, deselected-text and highlight colours) hold R.color
	 * ids. Every other int field holds an R.drawable id.
	 */
	private int abLogoId;
	private int widgetLogoId;
	private int navButtonBackground;
	private int navVerticalLineDividerColor;
	private int navModuleListBackgroundDrawable;
	private int navArrowIconResId;
	private int subNavDeselectedTextColor;
	private int gradientResourceId;
	private int snapshotsBarResId;
	private int navHighlightColor;
	/**
	 * Each entry pairs a module type with an optional section-specific icon. The array is the
	 * whitelist of module types this section accepts.
	 */
	private ModuleData[] moduleData;

	/**
	 * Arguments are positional and not in field order. The second is the section gradient, and the
	 * fourth the snapshots bar.
	 */
	public SectionEnum(int abLogoId, int gradientResourceId, int widgetLogoId, int snapshotsBarResId, int navButtonBackground, int navVerticalLineDividerColor, int navModuleListBackgroundDrawable, int navArrowIconResId, int subNavDeselectedTextColor, int navHighlightColor, ModuleData[] moduleData) {
		this.moduleData = moduleData;
		this.gradientResourceId = gradientResourceId;
		this.snapshotsBarResId = snapshotsBarResId;
		this.abLogoId = abLogoId;
		this.widgetLogoId = widgetLogoId;
		this.navButtonBackground = navButtonBackground;
		this.navVerticalLineDividerColor = navVerticalLineDividerColor;
		this.navModuleListBackgroundDrawable = navModuleListBackgroundDrawable;
		this.navArrowIconResId = navArrowIconResId;
		this.navHighlightColor = navHighlightColor;
		// Goes through the public setter. The instances are shared static constants, so calling
		// that setter later changes the colour for every caller that looks up the same section.
		setSubNavDeselectedTextColor(subNavDeselectedTextColor);
	}

	/**
	 * Builds a section with only logo, gradient and highlight colour. The module-based methods
	 * need moduleData, so they require a section built with the eleven-argument constructor.
	 */
	public SectionEnum(int abLogoId, int gradientResourceId, int navHighlightColor) {
		this.abLogoId = abLogoId;
		this.gradientResourceId = gradientResourceId;
		this.navHighlightColor = navHighlightColor;
	}

	public int getGradientResourceId() {
		return gradientResourceId;
	}

	public int getSnapshotsBarResId() {
		return snapshotsBarResId;
	}

	@SuppressLint("DefaultLocale")
	public static SectionEnum toUpperCaseValueOf(String string, Context context) {
		// Upper-casing with Locale.US keeps the keys matchable on devices whose default locale
		// maps letters differently, such as a Turkish locale turning "life" into a dotted-I form.
		string = string.toUpperCase(Locale.US);
		SectionEnum sectionEnum;
		// Named sections are returned only when the isUsat boolean resource is true and the name
		// is registered. Example: "sports" gives SPORTS when the flag is true, but DEFAULT when it
		// is false.
		if(context.getResources().getBoolean(R.bool.isUsat) && SectionEnum.map.containsKey(string)) {
			sectionEnum = SectionEnum.map.get(string);
		} else {
			// Reached for unregistered names such as "default" or "", and for every name when the
			// flag is false.
			sectionEnum = SectionEnum.DEFAULT;
		}
		return sectionEnum;
	}

	public int getAbLogoResourceId() {
		return abLogoId;
	}

	public int getWidgetLogoResourceId() {
		return widgetLogoId;
	}

	/**
	 * @return the navButtonBackground
	 */
	public int getNavButtonBackground() {
		return navButtonBackground;
	}

	public int getNavVerticalLineDividerColor() {
		return navVerticalLineDividerColor;
	}

	public int getNavModuleListBackgroundDrawable() {
		return navModuleListBackgroundDrawable;
	}

	public int getNavArrowIconResId() {
		return navArrowIconResId;
	}

	public int getAbLogoId() {
		return abLogoId;
	}

	public int getWidgetLogoId() {
		return widgetLogoId;
	}

	/**
	 * Returns the icon of the first moduleData entry whose type name matches, comparing names
	 * without regard to case. The result is null both when the section does not list the type and
	 * when the entry has no icon. Example: SPORTS with SCORES gives ic_nav_scores_sports, while
	 * NEWS with SCORES, or any section with HEADLINES, gives null.
	 */
	public Integer getSectionSpecificModuleIconResId(ModuleTypeEnum moduleType) {
		Integer moduleIconResouceId = null;
		for(int i = 0, moduleDatasLength = moduleData.length; i < moduleDatasLength; i++){
			if( moduleData[i].getModuleType().toString().equalsIgnoreCase( moduleType.name() )){
				moduleIconResouceId = moduleData[i].getModuleIconResouceId();
				break;
			}
		}
		return moduleIconResouceId;
	}
	
	public int getSubNavDeselectedTextColor() {
		return subNavDeselectedTextColor;
	}

	/**
	 * Only the constructor calls this in the code shown. Calling it at runtime mutates a shared
	 * constant.
	 */
	public void setSubNavDeselectedTextColor(int subNavDeselectedTextColor) {
		this.subNavDeselectedTextColor = subNavDeselectedTextColor;
	}
	/**
	 * Returns a new list of the input items whose navigation type, as a string, equals the name of
	 * some module type this section lists, ignoring case. Input order is kept and the input list
	 * is not changed. Example: for MONEY, items of type HEADLINES and PROMO are kept and a WEATHER
	 * item is dropped. Repeated input items are each kept.
	 */
	public ArrayList<NavModule> diffInvalidTypes( List<NavModule> subNavItems ){
		ArrayList<NavModule> newSubNavItems = new ArrayList<NavModule>();

		Iterator<NavModule> navItemsIterator = subNavItems.iterator();
		int moduleDatasLength = moduleData.length;
		NavModule subNavItem;
		// The label lets a match skip the rest of the inner loop and move to the next item. This
		// adds each item at most once, even if several moduleData entries share a type name.
		loopLabel:
		while (navItemsIterator.hasNext()){
			subNavItem = navItemsIterator.next();

			for(int i = 0; i < moduleDatasLength; i++){
				if(moduleData[i].getModuleType().toString().equalsIgnoreCase( subNavItem.getNavigationType().toString() )){
					newSubNavItems.add(subNavItem);
					continue loopLabel;
				}
			}
			
		}

		return newSubNavItems;

	}

	public int getNavHighlightColor() {
		return navHighlightColor;
	}

	/**
	 * Entries are immutable once built. The single-argument form is for module types that use no
	 * section-specific icon.
	 */
	private static class ModuleData{
		private ModuleTypeEnum moduleType;
		private Integer moduleIconResourceId;
		
		public ModuleData(ModuleTypeEnum moduleType, Integer moduleIconResourceId){
			super();
			this.moduleType = moduleType;
			this.moduleIconResourceId = moduleIconResourceId;
		}
		public ModuleData(ModuleTypeEnum moduleType){
			this(moduleType, null);
		}
		
		public Integer getModuleIconResouceId() {
			return moduleIconResourceId;
		}
		
		public ModuleTypeEnum getModuleType() {
			return moduleType;
		}
		/**
		 * Two entries are equal when their module types are equal, regardless of icon id.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof ModuleData){
				ModuleData that = (ModuleData) o;
				if (this.moduleType.equals(that.moduleType)){
					return true;
				}
			}
			return false;
		}
		
	}
}
