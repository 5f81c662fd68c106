/*
 * Binds a user-account JSON response and flattens it into the GupUser view. Jackson fills the
 * nested meta object and, through setResponse, the anonymous id and user data; transform then
 * copies the meta flags, message and unmet requirements into top-level fields and lifts the
 * profile fields out of the user data. Until transform has run, the flag getters return false and
 * the profile getters return null, so callers need the transformed instance.
 */
package com.alravik.android.content.gup.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.content.gup.entities.UserData;
import com.alravik.android.exceptions.InvalidEntityException;

/**
 * Unknown JSON keys are skipped instead of failing the parse, so extra response fields do not
 * break deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GupUserImpl implements GupUser, Transformable {

    private String guid;

    private String email;

    private String firstName;

    private String lastName;

    private String fullName;

    private String welcomeName;

    private String zipCode;

    private String anonymousId;

    private UserData userData;

    /**
     * Holds the raw "meta" object between binding and transform; only transform reads it.
     */
    private GupUserMeta metaData;

    private String message;

    private String[] unmetRequirements;

    /**
     * These three flags start false and stay false when the response carries no meta object.
     */
    private boolean meetsAllRequirements;

    private boolean isAnonymous;

    private boolean isAuthenticated;

    /**
     * Holder for the anonymous id and user data; setResponse copies both fields out of it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserResponse {
        private String anonymousId;

        private UserData userData;

        private void setAnonymousId(String anonymousId) {
            this.anonymousId = anonymousId;
        }

        public void setUser(UserDataImpl userData) {
            this.userData = userData;
        }
    }

    /**
     * Raw "meta" block; several JSON key names differ from the field names, and the annotated
     * setters bridge them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserMeta {

        private int status;

        private String message;

        private boolean meetsAllRequirements;

        private String[] unmetRequirements;

        private boolean isAuthenticated;

        private boolean isAnonymous;

        private void setStatus(int status) {
            this.status = status;
        }

        public void setUnmetRequirements(String[] unmetRequirements) {
            this.unmetRequirements = unmetRequirements;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @JsonProperty("isAnonymous")
        public void setAnonymous(boolean anonymous) {
            this.isAnonymous = anonymous;
        }

        /**
         * The JSON key names authentication in the current context; it is stored as the plain
         * isAuthenticated flag that GupUser exposes.
         */
        @JsonProperty("isAuthenticatedInCurrentContext")
        public void setAuthenticated(boolean authenticated) {
            this.isAuthenticated = authenticated;
        }

        @JsonProperty("allRequirementsMet")
        public void setAllRequirementsMet(boolean meetsAllRequirements) {
            this.meetsAllRequirements = meetsAllRequirements;
        }
    }

    /**
     * The profile getters below return values filled only by transform, and only when user data
     * was present.
     */
    public String getGuid() {
        return this.guid;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getWelcomeName() {
        return this.welcomeName;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getUnmetRequirements() {
        return unmetRequirements;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAnonymous() {
        return isAnonymous;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean meetsAllRequirements() {
        return meetsAllRequirements;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAnonymousId() {
        return anonymousId;
    }

    @Override
    public UserData getUserData() {
        return userData;
    }

    /**
     * The annotation both names the key "meta" and lets Jackson call this private setter.
     */
    @JsonProperty("meta")
    private void setMetaData(GupUserMeta metaData) {
        this.metaData = metaData;
    }

    /**
     * Unpacks the nested holder into this object's own anonymousId and userData; the holder itself
     * is not kept.
     */
    private void setResponse(GupUserResponse response) {
        this.anonymousId = response.anonymousId;
        this.userData = response.userData;
    }

    @Override
    public void transform() throws InvalidEntityException {
        // With no meta block the message and unmet requirements stay null and all three flags keep
        // their false defaults.
        if (metaData != null) {
            meetsAllRequirements = metaData.meetsAllRequirements;
            unmetRequirements = metaData.unmetRequirements;

            message = metaData.message;
            isAnonymous = metaData.isAnonymous;
            isAuthenticated = metaData.isAuthenticated;
            meetsAllRequirements = metaData.meetsAllRequirements;
        }

        // Each profile field is copied as-is, so a value missing from the user data is null here
        // too.
        if (userData != null) {
            guid = userData.getUserGuid();

            email = userData.getEmail();

            firstName = userData.getFirstName();

            lastName = userData.getLastName();

            fullName = userData.getFullName();

            welcomeName = userData.getWelcomeName();

            zipCode = userData.getZipCode();
        }
    }
}
