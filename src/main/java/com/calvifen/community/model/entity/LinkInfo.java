/*
 * Holds the URLs of the current, first, last, next and previous pages of a paged result, each with
 * a page number taken from it. Every URL setter stores the string and, when it is non-null, reads
 * the first "page" query parameter, falling back to page 1 when there is none. merge then takes
 * over another LinkInfo's previous or next link when it reaches further back or further forward
 * than this one's.
 */
package com.calvifen.community.model.entity;

import android.net.Uri;

import java.util.List;

/**
 * Class containing pagination information.
 */
public class LinkInfo {


    /**
     * Self url with parameters
     */
    private String selfUrl;
    /**
     * Current page
     */
    private int selfPage = -1;

    /**
     * Url of first page
     */
    private String firstUrl;
    /**
     * First page number
     */
    private int firstPage = -1;

    /**
     * Url of last page
     */
    private String lastUrl;
    /**
     * Last page number
     */
    private int lastPage = -1;

    /**
     * Url of next page
     */
    private String nextUrl;
    /**
     * Next page number
     */
    private int nextPage = -1;


    /**
     * Url of previous page
     */
    private String previousUrl;
    /**
     * Previous page number
     */
    private int previousPage = -1;

    /**
     * Number of items for entity queried.
     * Stays -1 until a value is set
     */
    private int totalItems = -1;


    /**
     * All page numbers and totalItems stay -1 and all URLs stay null until their setters run.
     */
    public LinkInfo() {
    }

    /**
     * @return the selfUrl
     */
    public String getSelfUrl() {
        return selfUrl;
    }

    /**
     * @param selfUrl the selfUrl to set
     */
    public void setSelfUrl(String selfUrl) {
        this.selfUrl = selfUrl;
        // Example: "forums?page=3" gives 3, "forums?page=3&page=5" gives 3 because only the first
        // value is read, and "forums" gives 1. A null URL clears selfUrl but keeps the earlier
        // selfPage, and a non-numeric value makes Integer.parseInt throw NumberFormatException.
        // The other four setters follow the same steps.
        if (this.selfUrl != null) {
            List<String> pageList = Uri.parse(this.selfUrl).getQueryParameters("page");
            if (pageList != null && pageList.size() > 0) {
                selfPage = Integer.parseInt(pageList.get(0));
            } else {
                selfPage = 1;
            }
        }
    }

    public int getSelfPage() {
        return this.selfPage;
    }

    /**
     * @return the firstUrl
     */
    public String getFirstUrl() {
        return firstUrl;
    }

    /**
     * @param firstUrl the firstUrl to set
     */
    public void setFirstUrl(String firstUrl) {
        this.firstUrl = firstUrl;
        if (this.firstUrl != null) {
            List<String> pageList = Uri.parse(this.firstUrl).getQueryParameters("page");
            if (pageList != null && pageList.size() > 0) {
                firstPage = Integer.parseInt(pageList.get(0));
            } else {
                firstPage = 1;
            }
        }
    }

    public int getFirstPage() {
        return this.firstPage;
    }

    /**
     * @return the lastUrl
     */
    public String getLastUrl() {
        return lastUrl;
    }

    /**
     * @param lastUrl the lastUrl to set
     */
    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
        if (this.lastUrl != null) {
            // lastPage comes from this URL alone and is not checked against firstPage or selfPage.
            List<String> pageList = Uri.parse(this.lastUrl).getQueryParameters("page");
            if (pageList != null && pageList.size() > 0) {
                lastPage = Integer.parseInt(pageList.get(0));
            } else {
                lastPage = 1;
            }
        }
    }

    public int getLastPage() {
        return this.lastPage;
    }

    /**
     * @return the nextUrl
     */
    public String getNextUrl() {
        return nextUrl;
    }

    /**
     * @param nextUrl the nextUrl to set
     */
    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
        if (this.nextUrl != null) {
            List<String> pageList = Uri.parse(this.nextUrl).getQueryParameters("page");
            if (pageList != null && pageList.size() > 0) {
                nextPage = Integer.parseInt(pageList.get(0));
            } else {
                nextPage = 1;
            }
        }
    }

    public int getNextPage() {
        return this.nextPage;
    }

    /**
     * @return the previousUrl
     */
    public String getPreviousUrl() {
        return previousUrl;
    }

    /**
     * @param previousUrl the previousUrl to set
     */
    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
        if (this.previousUrl != null) {
            List<String> pageList = Uri.parse(this.previousUrl).getQueryParameters("page");
            if (pageList != null && pageList.size() > 0) {
                previousPage = Integer.parseInt(pageList.get(0));
            } else {
                previousPage = 1;
            }
        }
    }

    public int getPreviousPage() {
        return this.previousPage;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    /**
     * Only previous and next are changed; self, first, last and totalItems keep this object's
     * values. A null argument throws NullPointerException when its fields are read.
     */
    public void merge(LinkInfo another) {
        // Adopts the other previous link only when its page is lower. Example: this previous 4,
        // next 6 and another previous 2, next 8 give previous 2 and next 8. While this
        // previousPage is still -1, no page of 0 or above is lower, so no previous link is
        // adopted.
        if (this.previousPage > another.previousPage && another.getPreviousUrl() != null) {
            this.setPreviousUrl(another.getPreviousUrl());
        }

        // Adopts the other next link only when its page is higher; a nextPage still at -1 here is
        // replaced by any next link with page 0 or above, while another's unset -1 never wins.
        if (this.nextPage < another.nextPage && another.getNextUrl() != null) {
            this.setNextUrl(another.getNextUrl());
        }
    }

    @Override
    public String toString() {
        return "LinkInfo{" +
                "selfUrl='" + selfUrl + '\'' +
                ", selfPage=" + selfPage +
                ", firstUrl='" + firstUrl + '\'' +
                ", firstPage=" + firstPage +
                ", lastUrl='" + lastUrl + '\'' +
                ", lastPage=" + lastPage +
                ", nextUrl='" + nextUrl + '\'' +
                ", nextPage=" + nextPage +
                ", previousUrl='" + previousUrl + '\'' +
                ", previousPage=" + previousPage +
                ", totalItems=" + totalItems +
                '}';
    }
}
