package com.calvifen.community.helper.view;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.calvifen.community.R;

/**
 * Display toast on top of the activity
 */
public class AufAppMsg {

    /**
     * Display a information text
     * @param context
     * Context of the acgtivity
     * @param view
     * View where to display the toast
     * @param text
     * Text to display in the toast
     */
    public static void showInfoText(Context context, View view, String text) {
        if(context != null && view != null)
            AufAppMsg.showInfoText(context, view, text, Snackbar.LENGTH_SHORT);
    }

    /**
     * Display a information text with a duration
     * @param context
     * Context of the acgtivity
     * @param view
     * View where to display the toast
     * @param text
     * Text to display in the toast
     */
    public static void showInfoText(Context context, View view, String text, int duration) {
        if(context != null && view != null) {
            // Snackbar.make walks up from this view to find a parent, so any view on the screen
            // will do.
            final Snackbar snackBar = Snackbar.make(view, text, duration);
            // A blue background marks information messages.
            snackBar.getView().setBackgroundColor(context.getResources().getColor(R.color.aufem_blue_toast));
            snackBar.show();
        }
    }

    /**
     * Display a error text
     * @param context
     * Context of the acgtivity
     * @param view
     * View where to display the toast
     * @param text
     * Text to display in the toast
     */
    public static void showErrorText(Context context, View view, String text, int duration) {
        if(context != null && view != null) {
            Snackbar snackBar = Snackbar.make(view, text, duration);
            // A red background marks errors, unlike the blue used for information and actions.
            snackBar.getView().setBackgroundColor(context.getResources().getColor(R.color.aufem_red_toast));
            snackBar.show();
        }
    }

    /**
     * Display a error text
     * @param context
     * Context of the acgtivity
     * @param view
     * View where to display the toast
     * @param text
     * Text to display in the toast
     */
    public static void showErrorText(Context context, View view, String text) {
        if(context != null && view != null) {
            showErrorText(context, view, text, Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Display a default error text
     * @param context
     * Context of the acgtivity
     * @param view
     * View where to display the toast
     */
    public static void showDefaultErrorText(Context context, View view) {
        if(context != null && view != null) {
            // Uses the generic internal_error string with the short duration.
            showErrorText(context, view, context.getString(R.string.internal_error), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Display a default error text
     * @param context
     * Context of the acgtivity
     * @param view
     * View where to display the toast
     */
    public static void showDefaultErrorText(Context context, View view, int duration) {
        if(context != null && view != null) {
            showErrorText(context, view, context.getString(R.string.internal_error), duration);
        }
    }

    /**
     * Display a action text
     * @param context
     * Context of the acgtivity
     * @param view
     * View where to display the toast
     * @param text
     * Text to display in the toast
     * @param action
     * Text of the action
     * @param listener
     * Listener when the action is selected
     */
    public static Snackbar showActionText(Context context, View view, String text, String action, final View.OnClickListener listener) {
        // Stays null when context or view is null, so callers must check the result before using
        // it.
        Snackbar snackBar = null;
        if(context != null && view != null) {
            // The long duration gives the user time to tap the action.
            snackBar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
            snackBar.getView().setBackgroundColor(context.getResources().getColor(R.color.aufem_blue_toast));
            snackBar.setAction(action, listener);

            // White action text on the blue background.
            snackBar.setActionTextColor(context.getResources().getColor(R.color.white));

            snackBar.show();
        }

        return snackBar;
    }
}
