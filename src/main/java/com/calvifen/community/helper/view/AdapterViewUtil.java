package com.calvifen.community.helper.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Utilitary class to vielw an AdapterView
 */
public class AdapterViewUtil {

    /**
     * Get the position of the adapter for the view
     *
     * @param adapterView View which participate to the adapter
     * @param view        View  from the position
     * @return The position of the view in the adapter. -1 is returned if the view or the adaptview is null or if an error occurred
     */
    public static int getPositionForView(AdapterView<?> adapterView, View view) {
        int position = -1;

        if (adapterView != null && view != null) {
            try {
                position = adapterView.getPositionForView(view);
                if (adapterView instanceof ListView && position != AdapterView.INVALID_POSITION) {
                    // ListView positions count header views too, so they are subtracted to index
                    // the adapter data. With one header, list position 3 is item 2, and the header
                    // itself gives -1.
                    position = position - ((ListView) adapterView).getHeaderViewsCount();
                }
            } catch (Exception e) {
                Log.e("AUFCOM", "Erreur while getting the view position in the adapter: " + e.getMessage());
                // Any failure gives -1, the same as null input.
                position = -1;
            }
        } else {
            Log.e("AUFCOM", "Error: view or adapter null. Impossible to retrieve position");
        }

        return position;
    }
}
