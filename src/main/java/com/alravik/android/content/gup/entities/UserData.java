package com.alravik.android.content.gup.entities;

/**
 * The signed-in user's profile from the "response.user" part of a GUP reply.
 */
public interface UserData {
    String getUserGuid();

    String getEmail();

    String getFirstName();

    String getLastName();

    String getFullName();

    String getWelcomeName();

    String getZipCode();
}
