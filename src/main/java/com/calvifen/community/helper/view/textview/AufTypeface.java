package com.calvifen.community.helper.view.textview;

/**
 * Enum for the text with the font name (open-sans-xxx.ttf in the assets/fonts folder)
 */
public enum AufTypeface {
    BOLD,
    BOLD_ITALIC,
    EXTRA_BOLD,
    EXTRA_BOLD_ITALIC,
    ITALIC,
    LIGHT,
    NORMAL,
    SEMI_BOLD,
    SEMI_BOLD_ITALIC;

    /**
     * Return the font name of the file
     * @return The font name
     */
    public String getFontName() {
        // Each name must match a file in assets/fonts exactly, because TextViewHelper adds the
        // "fonts/" prefix. A new constant needs its own branch here, or it gets the empty
        // fallback.
        return  this == BOLD ? "open-sans-bold.ttf" :
                this == BOLD_ITALIC ? "open-sans-bold-italic.ttf" :
                this == EXTRA_BOLD ? "open-sans-extra-bold.ttf" :
                this == EXTRA_BOLD_ITALIC ? "open-sans-extra-bold-italic.ttf" :
                this == ITALIC ? "open-sans-italic.ttf" :
                this == LIGHT ? "open-sans-light.ttf" :
                this == NORMAL ? "open-sans-normal.ttf" :
                this == SEMI_BOLD ? "open-sans-semi-bold.ttf" :
                this == SEMI_BOLD_ITALIC ? "open-sans-semi-bold-italic.ttf" : "";
    }
}
