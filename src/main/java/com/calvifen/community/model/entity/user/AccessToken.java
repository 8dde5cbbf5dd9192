package com.calvifen.community.model.entity.user;

import java.io.Serializable;
import java.util.Date;

/**
 * OAuth2 access token of the connected user, as returned by the oauth2 endpoint. Kept in memory
 * only. The expiration is stored as an absolute date computed from "expires_in".
 */
public class AccessToken implements Serializable {

    private String accessToken;
    private String tokenType;
    private String refreshToken;
    private String scope;
    private Date expirationDate;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * @param expiresIn lifetime of the token in seconds, counted from now
     */
    public void setExpirationDate(int expiresIn) {
        this.expirationDate = new Date(System.currentTimeMillis() + expiresIn * 1000L);
    }

    /**
     * A token without expiration date is treated as expired.
     */
    public boolean isExpired() {
        return expirationDate == null || !expirationDate.after(new Date());
    }

    @Override
    public String toString() {
        return "AccessToken{" +
                "tokenType='" + tokenType + '\'' +
                ", scope='" + scope + '\'' +
                ", expirationDate=" + expirationDate +
                '}';
    }
}
