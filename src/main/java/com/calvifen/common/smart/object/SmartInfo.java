/*
 * Holds the ad-serving settings for one page: a name, a target, two page ids, network and site
 * ids, a capping value, a set of integer format ids and an optional location. Instances start
 * empty and are filled through setters, duplicated with the copy constructor, or sent between
 * Android components as a Parcelable, where writeToParcel and the private Parcel constructor form
 * a matched pair through CREATOR. It is also Serializable with a fixed serialVersionUID. The class
 * holds plain state with no validation, so any int or null string is accepted as is.
 */
package com.calvifen.common.smart.object;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Contains Smart informations.
 * 
 * 
 */
public class SmartInfo implements Serializable, Parcelable {

    /**
     * Java serialization compares this value when reading a stream; changing it makes data written
     * under the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5985700130964364738L;

    /**
     * The Parcelable contract requires this public static field; the framework calls it on the
     * receiving side to rebuild instances from a Parcel.
     */
    public static final Creator<SmartInfo> CREATOR = new Creator<SmartInfo>() {
        @Override
        public SmartInfo createFromParcel(final Parcel in) {
            return new SmartInfo(in);
        }

        @Override
        public SmartInfo[] newArray(final int size) {
            // Returns an array of the requested size holding only nulls, for the framework to
            // fill.
            return new SmartInfo[size];
        }
    };

    private String name;
    private String target;
    private String pageIdWakeUp;
    private String pageId;

    private int networkId;
    private int siteId;

    private int capping;

    private int formatTop;
    private int formatPreroll;
    private int formatPostroll;
    private int formatSwipe;
    private int formatInterstitial;
    private int formatCenter;
    private int formatBottom;
    private int formatPap;
    private int formatAnalytics;

    private int formatNative1;
    private int formatNative2;

    /**
     * Starts at 22884 unless a setter changes it; since field initializers run before every
     * constructor body, instances rebuilt from a Parcel also get this value, and the copy
     * constructor then overwrites it with the source's value.
     */
    private int formatNetmetrix = 22884;

    private Location location;

    public SmartInfo() {
    }

    /**
     * Reads positionally in exactly the order writeToParcel writes: four strings, networkId,
     * siteId, capping, then nine format ids from formatTop to formatAnalytics. Adding, removing or
     * reordering a value on one side without the other shifts every later read, so for example
     * siteId would receive capping.
     */
    private SmartInfo(final Parcel in) {
        name = in.readString();
        target = in.readString();
        pageIdWakeUp = in.readString();
        pageId = in.readString();

        networkId = in.readInt();
        siteId = in.readInt();

        capping = in.readInt();

        formatTop = in.readInt();
        formatPreroll = in.readInt();
        formatPostroll = in.readInt();
        formatSwipe = in.readInt();
        formatInterstitial = in.readInt();
        formatCenter = in.readInt();
        formatBottom = in.readInt();
        formatPap = in.readInt();
        formatAnalytics = in.readInt();

    }

    /**
     * Simple copy constructor
     *
     * @param toCopy the SmartInfo to copy
     */
    public SmartInfo(final SmartInfo toCopy) {
        capping = toCopy.getCapping();

        // Strings are immutable, so copying the references is enough for the copy to be
        // independent.
        name = toCopy.getName();
        target = toCopy.getTarget();
        pageIdWakeUp = toCopy.getPageIdWakeUp();
        pageId = toCopy.getPageId();

        networkId = toCopy.getNetworkId();
        siteId = toCopy.getSiteId();

        capping = toCopy.getCapping();

        formatTop = toCopy.getFormatTop();
        formatPreroll = toCopy.getFormatPreroll();
        formatPostroll = toCopy.getFormatPostroll();
        formatSwipe = toCopy.getFormatSwipe();
        formatInterstitial = toCopy.getFormatInterstitial();
        formatCenter = toCopy.getFormatCenter();
        formatBottom = toCopy.getFormatBottom();
        formatPap = toCopy.getFormatPap();
        formatAnalytics = toCopy.getFormatAnalytics();

        formatNative1 = toCopy.getFormatNative1();
        formatNative2 = toCopy.getFormatNative2();
        formatNetmetrix = toCopy.getFormatNetmetrix();

        // Location is mutable, so it is duplicated via its own copy constructor; later changes to
        // either object's location do not reach the other, and a null location simply stays null.
        if (toCopy.getLocation() != null) {
            location = new Location(toCopy.getLocation());
        }

    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // This write order is the contract with the private Parcel constructor; both must change
        // together.
        out.writeString(name);
        out.writeString(target);
        out.writeString(pageIdWakeUp);
        out.writeString(pageId);

        out.writeInt(networkId);
        out.writeInt(siteId);

        out.writeInt(capping);

        out.writeInt(formatTop);
        out.writeInt(formatPreroll);
        out.writeInt(formatPostroll);
        out.writeInt(formatSwipe);
        out.writeInt(formatInterstitial);
        out.writeInt(formatCenter);
        out.writeInt(formatBottom);
        out.writeInt(formatPap);
        out.writeInt(formatAnalytics);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(final String target) {
        this.target = target;
    }

    public String getPageIdWakeUp() {
        return pageIdWakeUp;
    }

    public void setPageIdWakeUp(final String pageIdWakeUp) {
        this.pageIdWakeUp = pageIdWakeUp;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(final String pageId) {
        this.pageId = pageId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(final int siteId) {
        this.siteId = siteId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(final int networkId) {
        this.networkId = networkId;
    }

    public int getCapping() {
        return capping;
    }

    public void setCapping(final int capping) {
        this.capping = capping;
    }

    public int getFormatAnalytics() {
        return formatAnalytics;
    }

    public void setFormatAnalytics(final int formatAnalytics) {
        this.formatAnalytics = formatAnalytics;
    }

    public int getFormatPreroll() {
        return formatPreroll;
    }

    public void setFormatPreroll(final int formatAudRiaStartVideo) {
        this.formatPreroll = formatAudRiaStartVideo;
    }

    public int getFormatPostroll() {
        return formatPostroll;
    }

    public void setFormatPostroll(final int formatAudRiaEndVideo) {
        this.formatPostroll = formatAudRiaEndVideo;
    }

    public int getFormatTop() {
        return formatTop;
    }

    public void setFormatTop(final int formatCaroussel) {
        this.formatTop = formatCaroussel;
    }

    public int getFormatSwipe() {
        return formatSwipe;
    }

    public void setFormatSwipe(int formatSwipe) {
        this.formatSwipe = formatSwipe;
    }

    /**
     *
     * @return the formatInterstitial
     */
    public int getFormatInterstitial() {
        return formatInterstitial;
    }

    /**
     *
     * @param formatInterstitial
     *            the formatInterstitial to set
     */
    public void setFormatInterstitial(int formatInterstitial) {
        this.formatInterstitial = formatInterstitial;
    }

    public int getFormatCenter() {
        return formatCenter;
    }

    public void setFormatCenter(final int formatCarousselVideo) {
        this.formatCenter = formatCarousselVideo;
    }

    public int getFormatBottom() {
        return formatBottom;
    }

    public void setFormatBottom(final int formatFcCaroussel) {
        this.formatBottom = formatFcCaroussel;
    }

    public int getFormatPap() {
        return formatPap;
    }

    public void setFormatPap(final int formatPublicite) {
        this.formatPap = formatPublicite;
    }

    public int getFormatNative1() {
        return formatNative1;
    }

    public void setFormatNative1(int formatNative1) {
        this.formatNative1 = formatNative1;
    }

    public int getFormatNative2() {
        return formatNative2;
    }

    public void setFormatNative2(int formatNative2) {
        this.formatNative2 = formatNative2;
    }

    public int getFormatNetmetrix() {
        return formatNetmetrix;
    }

    public void setFormatNetmetrix(int formatNetmetrix) {
        this.formatNetmetrix = formatNetmetrix;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(final Location location) {
        this.location = location;
    }

}
