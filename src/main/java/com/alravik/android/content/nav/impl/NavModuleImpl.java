/*
 * Represents one node of the navigation tree bound from JSON, with children nested in the same
 * shape and display data delegated to an Attributes object. transform links each child to its
 * parent and builds name and type lookup maps for folders, so getModuleByName, getModulesByType
 * and a child's getParent return null until it has run. Most getters dereference attributes
 * directly and rely on transform having rejected a node without them.
 */
package com.alravik.android.content.nav.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavModuleImpl implements NavModule, Transformable {

    private static final long serialVersionUID = 5738412249543483064L;

    /**
     * Fallback cache lifetime of 240000 ms, used when the configured minutes are missing or not an
     * integer.
     */
    private static final long CACHE_TTL = 4 * 60 * 1000; // four minutes

    private static final int MILLIS_IN_MINUTE = 60 * 1000;

    private String name;

    private Attributes attributes;

    private String altlabel;

    /**
     * Null for non-folder nodes after transform, since transform either clears or rejects their
     * lists.
     */
    private List<NavModuleImpl> children;

    /**
     * Set by the parent's transform, not by deserialization; a root node keeps null.
     */
    private NavModule parent;

    /**
     * Built by transform from children; a later child with a duplicate name replaces the earlier
     * one.
     */
    private Map<String, NavModule> nameToModule;

    /**
     * Groups children by their type, keeping child order within each list.
     */
    private Map<NavType, List<NavModuleImpl>> typeToModules;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * The paired setters for "Name"/"name", "Attributes"/"attributes" and "Children"/"children"
     * let either capitalization of a key bind to the same field.
     */
    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("name")
    public void setName2(String name) {
        setName(name);
    }

    @JsonProperty("Attributes")
    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    @JsonProperty("attributes")
    public void setAttributes2(Attributes attributes) {
        setAttributes(attributes);
    }

    @Override
    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends NavModule> getChildren() {
        return children;
    }

    @JsonProperty("Children")
    public void setChildren(List<NavModuleImpl> children) {
        this.children = children;
    }

    @JsonProperty("children")
    public void setChildren2(List<NavModuleImpl> children) {
        setChildren(children);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName() {
        return attributes.getDisplay();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIcon() {
        return attributes.getIcon();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHeaderColor() {
        return attributes.getHeaderColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAnalyticsTrackingName() {
        return attributes.getAnalyticsTrackingName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFeedUrlSuffixPhone() {
        return attributes.getFeedUrlSuffixPhone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFeedUrlSuffixTablet() {
        return attributes.getFeedUrlSuffixTablet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUrl() {
        return attributes.getUrl();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getGalleryId() {
        return attributes.getGalleryId();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getSnapshotPollId() {
    	return attributes.getSnapshotPollId();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NavType getNavigationType() {
        return attributes.getNavType();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NavModule getTopHeadlines() {
        // Returns the first HEADLINES child in list order, or null when there are no children or
        // none matches.
        NavModule topHead = null;
        if (children != null) {
            for (NavModule module : children) {
                if (module.getNavigationType() == NavType.HEADLINES) {
                    topHead = module;
                    break;
                }
            }
        }
        return topHead;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NavModule getParent() {
        return parent;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFree() {
        return this.attributes.isFree();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTimeToCacheInMillis() {
        // Minutes become milliseconds, e.g. "15" gives 900000; a null, blank or non-numeric value
        // throws inside the try, and the result falls back to CACHE_TTL.
        long timeToCache =  CACHE_TTL;
        try{
            int mins = Integer.parseInt(this.attributes.getTimeToCacheInMinutes());
            timeToCache = MILLIS_IN_MINUTE * mins;
        }catch(Exception e){

            timeToCache = CACHE_TTL;
        }
        return timeToCache;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NavModule getModuleByName(String name) {
        // Null before transform, for leaf nodes, and for names no child carries.
        return nameToModule == null ? null : nameToModule.get(name);
    }

    /**
     * Hashes the name and, recursively, the parent chain; attributes are left out, which stays
     * consistent with equals because equal modules also share name and parent. Since parent is
     * assigned in transform, the hash changes once the parent transforms, so modules should not
     * sit in hash-based collections before then.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((parent != null) ? parent.hashCode():0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NavModuleImpl other = (NavModuleImpl) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        // The parent comparison recurses up the tree, so two modules are equal only if every
        // ancestor pair also matches by name, attributes and parent.
        if (parent == null) {
            if (other.parent != null)
                return false;
        } else if (!parent.equals(other.parent))
            return false;
        if(attributes == null) {
            if (other.attributes != null) {
                return false;
            }
        } else if (!attributes.equals(other.attributes)) {
            return false;
        }

        return true;
    }

    @Override
    public String getAltDisplayName() {
        // Uses altLabel when present, otherwise the display name, which is empty rather than null
        // once Attributes.transform has run.
        String label = attributes.getAltlabel();
        if(label == null)
            label = getDisplayName();
        return label;
    }

    @Override
    public void transform() throws InvalidEntityException {
        if(attributes == null){
            throw new InvalidEntityException("null attributes");
        }else{
            // For Nav including folders without children.
            if(getNavigationType() != NavType.FOLDER && children!=null && children.size()==0){
                // A non-folder with an empty list is treated as a leaf, so only a non-empty child
                // list on a non-folder reaches the rejection below.
                children = null; // for Nav with leaf nodes can have empty children
            }
            // validate children and initialize
            if(children!=null){
                // Non-empty children under any type other than FOLDER make the node invalid.
                if(getNavigationType() != NavType.FOLDER){
                    throw new InvalidEntityException("parent nav type is not folder");
                }
                // A folder with an empty list still gets empty maps, so its lookups return null
                // rather than failing.
                nameToModule = new HashMap<String, NavModule>();
                for(NavModuleImpl m : this.children){
                    m.parent = this;
                    this.nameToModule.put(m.getName(), m);
                }
                typeToModules = new HashMap<NavType, List<NavModuleImpl>>();
                for(NavModuleImpl m : this.children){
                    // getNavigationType dereferences the child's attributes, so a child without
                    // attributes makes this loop throw NullPointerException.
                    List<NavModuleImpl> list = this.typeToModules.get(m.getNavigationType());
                    if(list == null){
                        list = new ArrayList<NavModuleImpl>();
                        typeToModules.put(m.getNavigationType(), list);
                    }
                    list.add(m);
                    // The folder's free flag is only ever raised: a folder bound with isfree false
                    // and children [not free, free] ends up free, while one with no free children
                    // keeps its own value.
                    if(m.isFree()){
                        this.attributes.setFree(true); // a folder is free if any of its children is free
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends NavModule> getModulesByType(NavType type) {
        // Null before transform, for leaf nodes, and for types no child has; otherwise the
        // children of that type in child order.
        return typeToModules == null ? null : typeToModules.get(type);
    }
}
