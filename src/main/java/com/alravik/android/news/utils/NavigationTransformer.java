package com.alravik.android.news.utils;

import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for transforming parts of the nav module config.
 */
public class NavigationTransformer implements Transformer<Navigation, Navigation> {
	/**
	 * Icon names that transform keeps; any other icon is blanked.
	 */
	private static final Set<String> navIconNames = new HashSet<String>();

	static {
		navIconNames.add( "nav_coaches" );
		navIconNames.add( "nav_external" );
		navIconNames.add( "nav_pictures" );
		navIconNames.add( "nav_scores" );
		navIconNames.add( "nav_snapshots" );
		navIconNames.add( "nav_weather" );
	}


	/*
	 * Normalizes the nav icons: any module or child module whose icon name is not
	 * in the known set of nav icon names gets its icon cleared.
	 */
	@Override
	public Navigation transform( Navigation n ) throws InvalidEntityException {
		// Modules are changed in place and the same Navigation is returned. Only the listed
		// modules and their direct children are checked.
		List<? extends NavModule> navModules = n.getAllModules();
		for( NavModule navModule : navModules ) {
			List<? extends NavModule> navChildren = navModule.getChildren();
			// is the icon we got legit? if not, set to nothing.

			if( !navIconNames.contains( navModule.getIcon() ) ) {
				// HashSet.contains(null) is false, so a null icon is also replaced with an empty
				// string.
				navModule.getAttributes().setIcon( "" );
			}

			// if we have child modules, validate them here
			if( navChildren != null ) {
				for( NavModule navMod : navChildren ) {

					if( !navIconNames.contains( navMod.getIcon() ) ) {
						navMod.getAttributes().setIcon( "" );
					}
				}
			}
		}
		return n;
	}
}
