/*
 * Country is an in-memory value object with no ORMLite mapping, describing one country's site. It
 * holds an enum code, string and drawable resource ids, base URLs and an app version string.
 * Equality and hashing use the code alone, so two entries with the same code count as the same
 * country.
 */
package com.calvifen.community.model.entity;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.calvifen.community.helper.CountryEnum;

/**
 * Not Serializable, unlike Album and Category.
 */
public class Country  {

    private CountryEnum code;
    @StringRes
    private int nameResId;
    @StringRes
    private int domainNameResId;
    private String domainBaseUrl;
    private String domainSecureBaseUrl;
    private int deeplinkBaseResId;
    private int logoResId;

    private String appVersion;

    public Country(@NonNull CountryEnum code, @StringRes int nameResId, @StringRes int domainNameResId,
                   @NonNull String domainBaseUrl, @NonNull String domainSecureBaseUrl, @StringRes int deeplinkBaseResId,
                   @DrawableRes int logoResId, String appVersion) {
        this.code = code;
        this.nameResId = nameResId;
        this.domainNameResId = domainNameResId;
        this.domainBaseUrl = domainBaseUrl;
        this.domainSecureBaseUrl = domainSecureBaseUrl;
        this.deeplinkBaseResId = deeplinkBaseResId;
        this.logoResId = logoResId;
        this.appVersion = appVersion;
    }

    public CountryEnum getCode() {
        return code;
    }

    /**
     * equals and hashCode depend on code, so changing it while the instance is in a HashSet or is
     * a HashMap key leaves it stored under its old hash.
     */
    public void setCode(CountryEnum code) {
        this.code = code;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getDomainNameResId() {
        return domainNameResId;
    }

    public void setDomainNameResId(int domainNameResId) {
        this.domainNameResId = domainNameResId;
    }

    public String getDomainBaseUrl() {
        return domainBaseUrl;
    }

    public void setDomainBaseUrl(String domainBaseUrl) {
        this.domainBaseUrl = domainBaseUrl;
    }

    public int getDeeplinkBaseResId() {
        return deeplinkBaseResId;
    }

    public void setDeeplinkBaseResId(int deeplinkBaseResId) {
        this.deeplinkBaseResId = deeplinkBaseResId;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public String getDomainSecureBaseUrl() {
        return domainSecureBaseUrl;
    }

    public void setDomainSecureBaseUrl(String domainSecureBaseUrl) {
        this.domainSecureBaseUrl = domainSecureBaseUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Country country = (Country) o;

        // Only the code is compared, so two instances with the same CountryEnum but different URLs
        // or resource ids are equal.
        if (!code.equals(country.code)) return false;

        return true;
    }

    /**
     * Delegates to the enum constant's hashCode, which is identity-based and may differ from one
     * run of the app to the next, so it should not be stored.
     */
    @Override
    public int hashCode() {
        return code.hashCode();
    }

    /**
     * Prints only code, nameResId, domainNameResId and domainBaseUrl, leaving out the secure URL,
     * deeplink and logo resource ids, and the app version.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Country{");
        sb.append("code='").append(code).append('\'');
        sb.append(", nameResId=").append(nameResId);
        sb.append(", domainNameResId=").append(domainNameResId);
        sb.append(", domainBaseUrl='").append(domainBaseUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
