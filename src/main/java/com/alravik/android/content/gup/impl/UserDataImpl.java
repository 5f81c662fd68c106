/*
 * A plain mutable bean for the UserData interface. Jackson fills it through the public setters and
 * callers read it through the interface getters. Each field starts null and stays null when the
 * reply omits its key. It does not implement Transformable, so Parser leaves it as read.
 */
package com.alravik.android.content.gup.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alravik.android.content.gup.entities.UserData;

/**
 * Bean for the "user" object inside a GUP reply's "response"; unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDataImpl implements UserData {

    /**
     * Each field is bound through the setter of the same name; for example the "userGuid" key
     * calls setUserGuid().
     */
    private String userGuid;

    private String email;

    private String firstName;

    private String lastName;

    private String fullName;

    private String welcomeName;

    private String zipCode;

    @Override
    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getWelcomeName() {
        return welcomeName;
    }

    public void setWelcomeName(String welcomeName) {
        this.welcomeName = welcomeName;
    }

    @Override
    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
