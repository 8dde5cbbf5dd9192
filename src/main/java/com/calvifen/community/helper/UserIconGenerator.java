package com.calvifen.community.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

/**
 * Class in charge of generating User custom icons
 *
 */
public class UserIconGenerator {

    // One background color per letter of the alphabet.
    private static int[] BACKGROUD_COLOR_LIST = {R.color.user_icon_background_a, R.color.user_icon_background_b, R.color.user_icon_background_c,
        R.color.user_icon_background_d, R.color.user_icon_background_e, R.color.user_icon_background_f, R.color.user_icon_background_g,
        R.color.user_icon_background_h, R.color.user_icon_background_i, R.color.user_icon_background_j, R.color.user_icon_background_k,
        R.color.user_icon_background_l, R.color.user_icon_background_m, R.color.user_icon_background_n, R.color.user_icon_background_o,
        R.color.user_icon_background_p, R.color.user_icon_background_q, R.color.user_icon_background_r, R.color.user_icon_background_s,
        R.color.user_icon_background_t, R.color.user_icon_background_u, R.color.user_icon_background_v, R.color.user_icon_background_w,
        R.color.user_icon_background_x, R.color.user_icon_background_y, R.color.user_icon_background_z,};


    /**
     * Loaded once on first use and then shared by every icon for the life of the process.
     */
    private static Typeface userIconTypeFace;

    /**
     * Computes all generic parameters like color and letter used to display the  circle circle
     *
     * @param context         the current context
     * @param userIcon        the ImageView used to display User icon
     * @param userLetterTitle the TextView used to display User letter
     * @param userName        the user name
     * @return the color (as Android color) used to draw the icon background
     */
    public static int initGenericUserIcon(@NonNull final Context context, @NonNull final ImageView userIcon, @NonNull final TextView userLetterTitle, @NonNull final String userName) {

        // _ set font
        if (userIconTypeFace == null) {
            userIconTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/ShadowsIntoLightTwo.ttf");
        }
        userLetterTitle.setTypeface(userIconTypeFace);

        // _ set text and color
        char lowerCaseFirstLetter = userName.toLowerCase().charAt(0);
        // userName must be non-empty; charAt(0) throws on "". The displayed letter is upper case,
        // while the colour uses the lower-case form.
        userLetterTitle.setText("" + userName.toUpperCase().charAt(0));
        // Below, letters a to z map to indexes 0 to 25. Other characters wrap modulo 26, and
        // Math.abs keeps the index from going negative. For example '0' gives (48 - 97) % 26 =
        // -23, so index 23; 'é' gives (233 - 97) % 26 = 6.
        GradientDrawable drawableBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.user_nopic_circle).mutate();
        // '26' letters in English alphabet
        int colorRes = context.getResources().getColor(BACKGROUD_COLOR_LIST[Math.abs((lowerCaseFirstLetter - 'a') % 26)]);
        // The null check leaves the icon untinted, and setImageDrawable then receives null.
        if (drawableBackground != null) {
            drawableBackground.setColor(colorRes);
        }
        userIcon.setImageDrawable(drawableBackground);

        // Callers get the same colour back, so other views can match the icon.
        return colorRes;
    }

}
