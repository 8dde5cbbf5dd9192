package com.calvifen.community.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calvifen.community.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class to help with date formatting
 *
 */
public class DateHelper {

    /**
     * Short locale date format
     * For example : 25/12/2014
     */
    public final static DateFormat dateformatter = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Date format for conversation in private message views
     * For example : 14:30
     */
    public final static SimpleDateFormat dateformatterHour = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Date format for conversation in private message views
     * For example : 25/12/2014
     */
    public final static SimpleDateFormat dateformatterDay = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * On Android, five Z letters mean an offset written with a colon, e.g.
     * 2015-01-12T14:30:00+01:00.
     */
    public final static SimpleDateFormat dateformatterISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);

    /**
     * @param pContext Context to find resources
     * @param date     The date to print with the elapsed time
     * @return A formatted string describing the time elapsed since the specified date.<br/>  e.g. 89 seconds ago, 5 hours ago etc.
     * Dates older than 7 days return the date instead
     */
    public static String getTimeSinceDateFormat(final Context pContext, final Date date) {
        final Date now = new Date();
        // Milliseconds are truncated to whole seconds. A date in the future gives a negative
        // count, which takes the seconds branch.
        final long diffInSeconds = (now.getTime() - date.getTime()) / 1000;
        long diffInTemp = diffInSeconds;
        String timeSinceText;
        if (diffInTemp < 60) { // Seconds
            timeSinceText = String.format(Locale.getDefault(), pContext.getString(R.string.seconds_ago), "" + diffInTemp);
        } else {
            // Each step divides by the next unit with integer truncation. For example, 7,500 s
            // gives 125 min, then 2 h, which prints as "2 hours ago".
            diffInTemp = diffInTemp / 60;
            if (diffInTemp < 60) { // Minutes
                timeSinceText = String.format(Locale.getDefault(), pContext.getString(R.string.minutes_ago), "" + diffInTemp);
            } else {
                diffInTemp = diffInTemp / 60;
                if (diffInTemp < 24) { // Hours
                    timeSinceText = String.format(Locale.getDefault(), pContext.getString(R.string.hours_ago), "" + diffInTemp);
                } else {
                    diffInTemp = diffInTemp / 24;
                    // The test is strictly greater than 7. Anything from 7 days up to just under 8
                    // days still uses the plural text, and from 8 days on the short locale date is
                    // shown.
                    if (diffInTemp > 7) { // Day
                        timeSinceText = dateformatter.format(date);
                    } else {
                        // The day count, here 1 to 7, both selects the plural form and fills the
                        // format argument.
                        timeSinceText = pContext.getResources().getQuantityString(R.plurals.days_ago, (int) diffInTemp, "" + diffInTemp);
                    }
                }
            }
        }
        return timeSinceText;
    }

    /**
     * @param pContext Context to find resources
     * @param date     The date of the private message
     * @return The hour of the message if it was sent today, otherwise its day and hour
     */
    public static String getTimeForPrivateMessageSinceDateFormat(final Context pContext, final Date date) {
        final Date now = new Date();
        final long diffInSeconds = (now.getTime() - date.getTime()) / 1000;
        long diffInTemp = diffInSeconds;
        String timeSinceText;
        // These two divisions turn seconds into whole elapsed hours, e.g. 86,399 s gives 23 h. The
        // first branch also needs the date to fall on the same calendar day as now.
        diffInTemp = diffInTemp / 60;
        diffInTemp = diffInTemp / 60;
        if (diffInTemp < 24 && dateformatterDay.format(date).equals(dateformatterDay.format(now))) { //Hours
            final String time = dateformatterHour.format(date);
            timeSinceText = String.format(Locale.getDefault(), pContext.getString(R.string.aujourdhui_a_heure), time);
        } else { //Day
            // FIXME: if it's more than 7 days (1 week), we should print "SUN 12" for instance and if it's an old date print "12/01/2015"
            final String day = dateformatterDay.format(date);
            final String time = dateformatterHour.format(date);
            timeSinceText = String.format(Locale.getDefault(), pContext.getString(R.string.le_date_a_heure), day, time);
        }
        return timeSinceText;
    }

    /**
     * @param stringDate to parse
     * @return format the date and parse it
     * @throws ParseException if the date is not in the right format
     */
    public static Date parseDateWithFormatISO8601(@NonNull final String stringDate) throws ParseException {

        // Parsing starts at the beginning of the text and throws ParseException if no date matches
        // there. Characters left after a complete match are ignored.
        return dateformatterISO8601.parse(stringDate);
    }


}
