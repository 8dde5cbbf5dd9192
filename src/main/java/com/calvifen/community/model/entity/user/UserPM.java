/*
 * Plain data holder for a user of the private-message service, filled field by field through
 * setters after the no-argument constructor; it does no checking or conversion of the values.
 */
package com.calvifen.community.model.entity.user;

import java.util.ArrayList;

/**
 * User as described by the private-message service (identifier, username, e-mail, connection
 * state, display name and roles).
 */
public class UserPM {

    /**
     * Stays 0 until setIdentifier is called, and connectionState stays false until set.
     */
    private long identifier;
    private String username;
    private String email;
    private boolean connectionState;
    private String displayName;
    /**
     * setRoles keeps the list passed in, not a copy, so later changes made by the caller show up
     * here.
     */
    private ArrayList<String> roles;

    public UserPM() {
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setConnectionState(boolean connectionState) {
        this.connectionState = connectionState;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRoles(ArrayList<String> roles) {
        this.roles = roles;
    }
}
