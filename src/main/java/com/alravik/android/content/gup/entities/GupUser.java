package com.alravik.android.content.gup.entities;

/**
 * Read-only view of a user; in GupUserImpl every value is copied from the "meta" and "response"
 * sections of the reply by transform().
 */
public interface GupUser {
    /**
     * Gets the Anonymous Id.
     * 
     * @return Anoymous Id string
     */
    public String getAnonymousId();

    /**
     * Gets the user data
     * @return UserData data
     */
    public UserData getUserData();

    /**
     * sees if the user is Anonymous.
     * 
     * @return true if anonymous
     */
    public boolean isAnonymous();

    /**
     * sees if the user is isAuthenticated.
     * 
     * @return true if authenticated
     */
    public boolean isAuthenticated();

    /**
     * sees if the user meets all requirementss.
     * 
     * @return true if all requirements are met
     */
    public boolean meetsAllRequirements();

    /**
     * gets messages.
     * 
     * @return message
     */
    public String getMessage();

    /**
     * gets unmet requirements.
     * 
     * @return getUnmetRequirements
     */
    public String[] getUnmetRequirements();
}
