/*
 * Sticker sizes, each pairing a URL path segment, returned by toString and, with a trailing slash,
 * by getUrlPath, with a numeric value of 70, 140 or 280.
 */
package com.fenravio.library;

/**
 * Enum for Sticker Sizes
 */
public enum StickerSize {

    SMALL("p", 70), MEDIUM("p3w", 140), LARGE("p7s", 280);

    private final String size;
    private final int sizeValue;

    StickerSize(String size, int sizeValue) {
        this.size = size;
        this.sizeValue = sizeValue;
    }

    public int getSizeValue() {
        return this.sizeValue;
    }

    @Override
    public String toString() {
        return size;
    }

    public String getUrlPath() {
        return size + "/";
    }

}
