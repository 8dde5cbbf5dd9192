/*
 * Persists one named set of integer values and strings, found through the indexed smartID column,
 * in a table whose name ORMLite derives from the class because none is given. Every field carries
 * a built-in default, so an instance made by the no-arg constructor starts with a complete set
 * before anything is assigned. The full constructor overwrites all of them except the identifier.
 * Plain getters and setters expose each value and toString prints them all; there is no equals
 * override, so instances compare by reference.
 */
package com.calvifen.community.model.entity;

import com.calvifen.community.model.dao.SmartInfoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Represente une information smartInfos
 */
@DatabaseTable(daoClass = SmartInfoDao.class)
public class SmartInfo implements Serializable {

	/**
	 * Column-name constants used by the annotations below; FORMAT_INTERSTITAL keeps that spelling
	 * but maps to the column formatInterstitial.
	 */
	public static final String ID = "id";
	public static final String SMART_ID = "smartID";
	public static final String NAME = "name";
	public static final String SITE_ID = "siteId";
	public static final String PAGE_ID_WAKE_UP = "pageIdWakeUp";
	public static final String FORMAT_ANALYTICS = "formatAnalytics";
	public static final String FORMAT_BOTTOM = "formatBottom";
	public static final String FORMAT_CENTER = "formatCenter";
	public static final String FORMAT_INTERSTITAL = "formatInterstitial";
	public static final String FORMAT_PREROLL = "formatPreroll";
	public static final String FORMAT_SWIPE = "formatSwipe";
	public static final String FORMAT_TOP = "formatTop";
	public static final String FORMAT_ZERO_PUB = "formatZeroPub";
	public static final String FORMAT_NATIVE_1 = "formatNative1";
	public static final String FORMAT_NATIVE_2 = "formatNative2";
	public static final String PAGE_ID = "pageId";
	public static final String TARGET = "target";

	/**
	 * Identifier
	 */
	@DatabaseField(columnName = ID, canBeNull = false, generatedId = true)
	private long identifier = -1; 
	
	/**
	 * Indexed so queries filtering on smartID avoid a full scan; it is not declared unique, so
	 * several rows may share one value.
	 */
	@DatabaseField(columnName = SMART_ID, index = true)
    private String smartID = "";

	/**
	 * The string columns default to empty strings rather than null, though the full constructor
	 * and the setters accept null.
	 */
	@DatabaseField(columnName = NAME)
	private String name = "";

	/**
	 * The integer columns from siteId through formatNative2 start with fixed non-zero defaults,
	 * which stay in effect whenever the no-arg constructor is used and nothing overwrites them.
	 */
	@DatabaseField(columnName = SITE_ID)
	private int siteId = 62298;

	@DatabaseField(columnName = PAGE_ID_WAKE_UP)
	private int pageIdWakeUp = 486425;

	@DatabaseField(columnName = FORMAT_ANALYTICS)
	private int formatAnalytics = 22884;

	@DatabaseField(columnName = FORMAT_BOTTOM)
	private int formatBottom = 7749;

	@DatabaseField(columnName = FORMAT_CENTER)
	private int formatCenter = 7748;

	@DatabaseField(columnName = FORMAT_INTERSTITAL)
	private int formatInterstitial = 7750;

	@DatabaseField(columnName = FORMAT_PREROLL)
	private int formatPreroll = 16231;

	@DatabaseField(columnName = FORMAT_SWIPE)
	private int formatSwipe = 23499;

	@DatabaseField(columnName = FORMAT_TOP)
	private int formatTop = 7747;

	@DatabaseField(columnName = FORMAT_ZERO_PUB)
	private int formatZeroPub = 14;

	@DatabaseField(columnName = FORMAT_NATIVE_1)
	private int formatNative1 = 25688;

	@DatabaseField(columnName = FORMAT_NATIVE_2)
	private int formatNative2 = 29452;

	/**
	 * pageId is the only integer column whose default is zero.
	 */
	@DatabaseField(columnName = PAGE_ID)
	private int pageId = 0;

	@DatabaseField(columnName = TARGET)
	private String target = "";

	/**
	 * Required by ORMLite, which instantiates rows through it before assigning column values; it
	 * leaves every field at its declared default.
	 */
	public SmartInfo() {
		
	}
	
	/**
	 * Sets every field except identifier, which keeps -1 until assigned. The arguments follow
	 * field order, and because thirteen of them are ints, swapping two neighbours still compiles
	 * and silently stores wrong values.
	 */
	public SmartInfo(
			String smartID,
			String name,
			int siteId,
			int pageIdWakeUp,
			int formatAnalytics,
			int formatBottom,
			int formatCenter,
			int formatInterstitial,
			int formatPreroll,
			int formatSwipe,
			int formatTop,
			int formatZeroPub,
			int formatNative1,
			int formatNative2,
			int pageId,
			String target) {

		// No null checks, so passing null for smartID, name or target replaces the empty-string
		// defaults with null.
		this.smartID = smartID;
		this.name = name;
		this.siteId = siteId;
		this.pageIdWakeUp = pageIdWakeUp;
		this.formatAnalytics = formatAnalytics;
		this.formatBottom = formatBottom;
		this.formatCenter = formatCenter;
		this.formatInterstitial = formatInterstitial;
		this.formatPreroll = formatPreroll;
		this.formatSwipe = formatSwipe;
		this.formatTop = formatTop;
		this.formatZeroPub = formatZeroPub;
		this.formatNative1 = formatNative1;
		this.formatNative2 = formatNative2;
		this.pageId = pageId;
		this.target = target;
	}
	
	/**
	 * Holds -1 until a value arrives through setIdentifier or from a row ORMLite reads.
	 */
	public long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}
	
	public String getSmartID() {
		return smartID;
	}

	public void setSmartID(String smartID) {
		this.smartID = smartID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public int getPageIdWakeUp() {
		return pageIdWakeUp;
	}

	public void setPageIdWakeUp(int pageIdWakeUp) {
		this.pageIdWakeUp = pageIdWakeUp;
	}

	public int getFormatAnalytics() {
		return formatAnalytics;
	}

	public void setFormatAnalytics(int formatAnalytics) {
		this.formatAnalytics = formatAnalytics;
	}

	public int getFormatBottom() {
		return formatBottom;
	}

	public void setFormatBottom(int formatBottom) {
		this.formatBottom = formatBottom;
	}

	public int getFormatCenter() {
		return formatCenter;
	}

	public void setFormatCenter(int formatCenter) {
		this.formatCenter = formatCenter;
	}

	public int getFormatInterstitial() {
		return formatInterstitial;
	}

	public void setFormatInterstitial(int formatInterstitial) {
		this.formatInterstitial = formatInterstitial;
	}

	public int getFormatPreroll() {
		return formatPreroll;
	}

	public void setFormatPreroll(int formatPreroll) {
		this.formatPreroll = formatPreroll;
	}

	public int getFormatSwipe() {
		return formatSwipe;
	}

	public void setFormatSwipe(int formatSwipe) {
		this.formatSwipe = formatSwipe;
	}

	public int getFormatTop() {
		return formatTop;
	}

	public void setFormatTop(int formatTop) {
		this.formatTop = formatTop;
	}

	public int getFormatZeroPub() {
		return formatZeroPub;
	}

	public void setFormatZeroPub(int formatZeroPub) {
		this.formatZeroPub = formatZeroPub;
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

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Prints every field with strings wrapped in single quotes, so a null string shows as 'null'.
	 */
	@Override
	public String toString() {
		return "SmartInfo{" +
				"identifier=" + identifier +
				", smartID='" + smartID + '\'' +
				", name='" + name + '\'' +
				", siteId=" + siteId +
				", pageIdWakeUp=" + pageIdWakeUp +
				", formatAnalytics=" + formatAnalytics +
				", formatBottom=" + formatBottom +
				", formatCenter=" + formatCenter +
				", formatInterstitial=" + formatInterstitial +
				", formatPreroll=" + formatPreroll +
				", formatSwipe=" + formatSwipe +
				", formatTop=" + formatTop +
				", formatZeroPub=" + formatZeroPub +
				", formatNative1=" + formatNative1 +
				", formatNative2=" + formatNative2 +
				", pageId=" + pageId +
				", target='" + target + '\'' +
				'}';
	}
}
