/*
 * Parses one [s:...] regex match into its character range, the inner path and a URL under
 * STICKER_URL. When the path begins with a known size segment, the rest is kept as a code so
 * getStickerUrl can rebuild the URL for any requested size.
 */
package com.fenravio.library;

import android.text.TextUtils;

import java.util.regex.Matcher;

/**
 * Sticker Tag represents a sticker that is found in text.
 * Can be created from a Regex matcher.
 */
public class StickerTag {

    public static final String STICKER_URL = "http://stkr.es";

    public int start;
    public int end;
    public String path;
    private String url;

    private String code;

    /**
     * Constructor
     * @param matcher regex matcher
     */
    public StickerTag(Matcher matcher) {
        this.start = matcher.start();
        this.end = matcher.end();
        // Example: the match [s:p7s/abc] gives the path p7s/abc.
        this.path = matcher.group().replace("[s:", "").replace("]", "");
        buildUrl();
    }

    /**
     * Build url for sticker
     */
    private void buildUrl() {
        String size = "";
        code = null;

        if (path.startsWith(StickerSize.LARGE.getUrlPath())) {
            size = StickerSize.LARGE.getUrlPath();
            code = path.replace(size, "");
        } else if (path.startsWith(StickerSize.MEDIUM.getUrlPath())) {
            size = StickerSize.MEDIUM.getUrlPath();
            code = path.replace(size, "");
        } else if (path.startsWith(StickerSize.SMALL.getUrlPath())) {
            size = StickerSize.SMALL.getUrlPath();
            code = path.replace(size, "");
        } else {
            // A path with no known size segment keeps no code, so the URL is just the path
            // appended to STICKER_URL.
            this.url = String.format("%s/%s", STICKER_URL, this.path);
        }

        if (code != null) {
            this.url = String.format("%s/%s%s", STICKER_URL, size, code);
        }
    }

    @Override
    public String toString() {
        return String.format("stickerPosition (%d, %d, %s)", start, end, url);
    }

    /**
     *
     * @param size needed
     * @return sticker's url for stickerSize
     */
    public String getStickerUrl(StickerSize size) {
        return TextUtils.isEmpty(code) ? url : String.format("%s/%s/%s", STICKER_URL, size, code);
    }

}
