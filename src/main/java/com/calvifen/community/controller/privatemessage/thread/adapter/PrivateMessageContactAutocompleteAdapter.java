/*
 * Holds its own copy of the contact list and displays only the filtered subset. The dropdown's
 * filter runs ContactFilter.performFiltering off the main thread against allContacts.
 * publishResults then swaps the displayed items on the main thread with a single refresh, and
 * convertResultToString decides what text a chosen row puts into the field.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.calvifen.community.model.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for the recipient field of a new private message: the connected user's contacts
 * whose username starts with the typed text (case-insensitive). Rows show the username, and a
 * chosen suggestion puts the username into the field.
 */
public class PrivateMessageContactAutocompleteAdapter extends ArrayAdapter<User> {

    private static final int LAYOUT_RES_ID = android.R.layout.simple_dropdown_item_1line;

    /** Every contact, whatever the current filter. */
    private final List<User> allContacts;
    private Filter filter;

    public PrivateMessageContactAutocompleteAdapter(@NonNull Context context, List<User> contacts) {
        // The displayed list starts empty, so nothing is suggested until the filter has run.
        super(context, LAYOUT_RES_ID, new ArrayList<User>());
        // Copying keeps later changes to the caller's list out of the suggestions; a null list
        // gives no suggestions at all.
        this.allContacts = contacts != null ? new ArrayList<User>(contacts) : new ArrayList<User>();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter fills the row with the item's toString(), and the username then replaces
        // that text.
        View view = super.getView(position, convertView, parent);
        User user = getItem(position);
        if (view instanceof TextView && user != null) {
            ((TextView) view).setText(user.getUsername());
        }
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<User> matches = new ArrayList<User>();
            // Example: the constraint " Jo " becomes "jo", which matches "John" and "jordan" but
            // not "Ajo". A null or blank constraint gives "", which every non-null username starts
            // with.
            String prefix = constraint != null ? constraint.toString().trim().toLowerCase(Locale.getDefault()) : "";
            for (User user : allContacts) {
                if (user != null && user.getUsername() != null
                        && user.getUsername().toLowerCase(Locale.getDefault()).startsWith(prefix)) {
                    matches.add(user);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Auto-notify is off so that clear and addAll do not each refresh the list;
            // notifyDataSetChanged then refreshes once and switches auto-notify back on.
            setNotifyOnChange(false);
            clear();
            if (results.values != null) {
                addAll((List<User>) results.values);
            }
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The field text is sent as the recipient's username
            if (resultValue instanceof User) {
                return ((User) resultValue).getUsername();
            }
            return super.convertResultToString(resultValue);
        }
    }
}
