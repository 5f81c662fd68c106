package com.alravik.android.content.nav.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Entry point over the whole tree. It is Serializable, so the nested modules travel with it.
 */
public interface Navigation extends Serializable{
	/**
	 * @param nameToLookup name of Navigation Item to lookup
	 * @return named Navigation Item with all children nested
	 */
	public NavModule getModuleByName(String nameToLookup);
	/**
	 * @param navModuleType type to lookup by
	 * @return orphan Navigation Item with all children nested
	 */
	public NavModule getModuleByType(NavModule.NavType navModuleType);
	/**
	 * @return all Navigation Item's, nested and orphan navItems
	 */
	public List<? extends NavModule> getAllModules();
}
