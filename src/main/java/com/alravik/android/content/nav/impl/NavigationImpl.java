/*
 * Holds the navigation feed that Jackson fills through the two setters, each of which accepts the
 * module list under the key "Entities" or "entities". transform() must run before getModuleByType,
 * because it builds the name and type maps and checks that the feed is usable. getModuleByName
 * reads the module list directly, so it works without transform(). Equality and hashing cover only
 * the module list.
 */
package com.alravik.android.content.nav.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.NavModule.NavType;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the navigation JSON.
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)

public class NavigationImpl implements Navigation, Transformable
{

	private static final long serialVersionUID = 6338086846153020674L;

	private Map<String, NavModule> nameToModule;
	private Map<NavType, NavModule> typeToModule;
	/**
	 * The root of the navigation tree; each module may hold one level of children.
	 */
	private List<NavModuleImpl> modules;

	@Override
	public NavModule getModuleByName(String name)
	{

		// This is a linear search over top-level modules, each followed by its direct children.
		// The first match wins, so a top-level name is found before the same name on a later
		// module's child.
		for(NavModuleImpl module: modules)
		{
			if(module.getName().equals(name))
			{
				return module;
			}

			if(module.getChildren() == null)
			{
				continue;
			}

			List<? extends NavModule> children = module.getChildren();

			for(NavModule navChild: children)
			{
				if(navChild.getName().equals(name))
				{
					return navChild;
				}
			}
		}

		return null;
	}

	@Override
	public List<? extends NavModule> getAllModules()
	{
		return this.modules;
	}

	@JsonProperty("Entities")
	public void setModules(List<NavModuleImpl> modules)
	{
		this.modules = modules;
	}

	@JsonProperty("entities")
	public void setModules2(List<NavModuleImpl> modules)
	{
		this.setModules(modules);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// With a null list the result is 31 * 1 + 0 = 31.
		result = prime * result + ((modules == null) ? 0 : modules.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NavigationImpl other = (NavigationImpl) obj;
		if (modules == null)
		{
			if (other.modules != null)
				return false;
		}
		else if (!modules.equals(other.modules))
			return false;
		return true;
	}

	@Override
	public void transform() throws InvalidEntityException
	{
		// Both a null list and an empty list are rejected.
		if(this.modules == null || this.modules.size() == 0)
		{
			throw new InvalidEntityException("list of modules is null");
		}

		boolean hasHeadlines = false;

		this.nameToModule = new HashMap<String, NavModule>();
		this.typeToModule = new HashMap<NavType, NavModule>();

		for(NavModuleImpl module: this.modules)
		{
			this.nameToModule.put(module.getName(), module);
			// put() overwrites earlier entries, so when two modules share a type, the later one in
			// the list is the one kept.
			this.typeToModule.put(module.getNavigationType(), module);
			if(module.getNavigationType() == NavType.HEADLINES)
			{
				hasHeadlines = true;
			}
			else if(module.getNavigationType() == NavType.FOLDER && (module.getChildren() != null))
			{
				for(NavModule navChild: module.getChildren())
				{
					if(navChild.getNavigationType() == NavType.HEADLINES)
					{
						hasHeadlines = true;
						break;
					}
				}
			}
		}

		if(!hasHeadlines)
		{
			throw new InvalidEntityException("no headlines modules");
		}
	}

	@Override
	public NavModule getModuleByType(NavType type)
	{
		// typeToModule is null until transform() has run.
		return this.typeToModule.get(type);
	}
}
