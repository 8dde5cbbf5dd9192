package com.calvifen.community.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * String utilities shared by the web services and the adapters.
 */
public class StringHelper {

    /**
     * Reads the whole stream as UTF-8 text. The stream is not closed.
     */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }

    /**
     * Shortens a text to at most maxLength characters, ending it with "..." when it is cut. The cut
     * is made at the last space found after minLength, when there is one.
     *
     * @param text      the text to shorten, may be null
     * @param maxLength the maximum length of the result
     * @param minLength the length under which the text is never cut at a space
     */
    public static String ellipsize(String text, int maxLength, int minLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        final String ellipsis = "...";
        int end = Math.max(0, maxLength - ellipsis.length());
        int lastSpace = text.lastIndexOf(' ', end);
        if (lastSpace > minLength) {
            end = lastSpace;
        }
        return text.substring(0, end).trim() + ellipsis;
    }

    /**
     * Formats a number with a space as thousands separator, e.g. 12345 gives "12 345".
     */
    public static String addThousandsSepartor(long number) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        DecimalFormat format = new DecimalFormat("#,###", symbols);
        return format.format(number);
    }
}
