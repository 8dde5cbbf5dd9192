/*
 * Shows a date-picker dialog whose header shows the weekday, day number, month and year of the
 * date selected in the CalendarView inside a DatePicker. Tapping the year button swaps the
 * calendar for a scrollable list of years from 1902 to the current year, and picking one moves the
 * calendar's date to that year. The OK button reads the calendar's current date and hands it to
 * the listener, which is either the host activity or one set through setOnDateSelectedListener. A
 * date given through setSelectedDate before the dialog is built is kept and applied when the
 * dialog is created.
 */
package com.calvifen.community.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.community.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment {

    /**
     * First entry of the year list, so list position p always holds year MINIMUM_YEAR + p.
     */
    private static final int MINIMUM_YEAR = 1902;
    protected TextView dayNumberTextView;
    protected TextView dayTextView;
    protected TextView monthTextView;
    protected Button yearButton;
    protected CalendarView calendarView;
    protected Date initDate;
    protected ListView yearListView;
    protected DatePicker datePicker;
    /**
     * Overwritten in onAttach when the activity implements the interface, so a listener set before
     * attach is replaced by the activity.
     */
    private DatePickerDialogFragmentListener listener;
    private YearAdapter yearAdapter;

    public interface DatePickerDialogFragmentListener {
        /**
         * The user clicked the ok button
         *
         * @param dialog fragment
         * @param date   date selected
         */
        void onDialogPositiveClick(DialogFragment dialog, Date date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View popupView = View.inflate(getActivity(), R.layout.popup_datepicker, null);
        builder.setView(popupView);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The calendar view is the single source of the picked date; the header text views
                // only mirror it.
                Date date = new Date(calendarView.getDate());
                if (listener != null) {
                    listener.onDialogPositiveClick(DatePickerDialogFragment.this, date);
                }
            }
        });

        datePicker = (DatePicker) popupView.findViewById(R.id.datePicker);
        calendarView = datePicker.getCalendarView();
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        // Colour styling is applied only from Jelly Bean on; older devices keep the default
        // CalendarView colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            calendarView.setFocusedMonthDateColor(getResources().getColor(R.color.aufem_text_dark_gey));
            calendarView.setSelectedDateVerticalBar(R.color.aufem_text_green);
            calendarView.setSelectedWeekBackgroundColor(getResources().getColor(R.color.aufem_green_light));
            calendarView.setUnfocusedMonthDateColor(getResources().getColor(R.color.aufem_grey));
            calendarView.setWeekSeparatorLineColor(getResources().getColor(R.color.aufem_grey));
        }
        calendarView.setShowWeekNumber(false);

        // new datepicker
        dayNumberTextView = (TextView) popupView.findViewById(R.id.date_selected_day_number_textview);
        dayTextView = (TextView) popupView.findViewById(R.id.date_selected_day_textview);
        monthTextView = (TextView) popupView.findViewById(R.id.date_selected_month_textview);
        yearButton = (Button) popupView.findViewById(R.id.date_selected_year_textview);

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYearListView();
            }
        });

        // One string per year from 1902 up to and including the current year, so the last position
        // is current year minus 1902.
        yearListView = (ListView) popupView.findViewById(R.id.date_selected_year_listview);
        int nbYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> yearList = new ArrayList<>(nbYear - MINIMUM_YEAR);
        for (int year = MINIMUM_YEAR; year < nbYear + 1; year++) {
            yearList.add("" + year);
        }
        yearAdapter = new YearAdapter(getActivity(), R.layout.adapter_year_item, R.id.year_textView, yearList);
        yearListView.setAdapter(yearAdapter);
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the tapped position and redraws the list so YearAdapter.getView moves the
                // highlight, then applies the year to the calendar.
                adapterView.setSelection(i);
                yearAdapter.selectedPosition = i;
                yearAdapter.notifyDataSetChanged();
                setSelectedYear((String) yearAdapter.getItem(i));
            }
        });
        // Keeps the header in step whenever the user taps a day in the calendar.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int i, int i2, int i3) {
                updateView();
            }
        });

        calendarView.setShowWeekNumber(false);

        Dialog dialog = builder.create();

        // no date given: default to today
        if (initDate == null) {
            initDate = new Date();
        }

        // select initial date
        calendarView.setDate(initDate.getTime());
        // The maximum is set after the initial date, so no day after today can be selected.
        calendarView.setDate(initDate.getTime());
        calendarView.setMaxDate(new Date().getTime());

        updateView();
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // If the activity does not implement the interface, the cast fails, only a log line is
        // written, and any listener already set is kept.
        super.onAttach(activity);
        try {
            listener = (DatePickerDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            Log.e("AUFCOM", "the listener must implement DatePickerDialogFragmentListener");
        }
    }

    /**
     * Initially select and focus on this date
     *
     * @param selectedDate the date initially selected
     */
    public void setSelectedDate(Date selectedDate) {
        // A null date leaves initDate unchanged, so the dialog falls back to today, or to the last
        // date set.
        if (selectedDate == null) {
            Log.e("AUFCOM", "Error: no date passed. Default, select the today date.");
        } else {
            this.initDate = selectedDate;
            // Before onCreateDialog runs, calendarView is null and the date is only stored;
            // onCreateDialog applies it later.
            if (calendarView != null && initDate != null) {
                calendarView.setDate(initDate.getTime());

            }
        }
    }

    /**
     * Reads the calendar view's date and writes its locale-specific weekday and month names and
     * its day and year numbers into the header.
     */
    private void updateView() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(calendarView.getDate());
        String day;
        String dayNumber;
        String month;
        String year;

        day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

        dayNumber = "" + calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        year = "" + calendar.get(Calendar.YEAR);

        dayNumberTextView.setText(dayNumber);
        dayTextView.setText(day);
        monthTextView.setText(month);
        yearButton.setText(year);
    }

    private void showYearListView() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(calendarView.getDate());
        // Highlights and scrolls to the calendar view's year, e.g. 1990 - 1902 = position 88.
        yearAdapter.selectedPosition = calendar.get(Calendar.YEAR) - MINIMUM_YEAR;
        // The list replaces the calendar until setSelectedYear switches them back.
        yearListView.setSelection(yearAdapter.selectedPosition);
        yearListView.setVisibility(View.VISIBLE);
        calendarView.setVisibility(View.GONE);
    }

    /**
     * Always closes the year list, even when the year is empty or not a number, in which case the
     * date is left unchanged.
     */
    private void setSelectedYear(String newYear) {
        if (newYear != null && !newYear.isEmpty()) {
            try {
                Calendar calendar = Calendar.getInstance();
                // Only the year changes; month and day come from the calendar view. A lenient
                // Calendar rolls 29 Feb 2016 set to 2015 over to 1 Mar 2015.
                calendar.setTimeInMillis(calendarView.getDate());
                calendar.set(Calendar.YEAR, Integer.parseInt(newYear));
                setSelectedDate(calendar.getTime());
                // Calls setDate again with animation and centring so the calendar scrolls to the
                // new month.
                calendarView.setDate(calendar.getTimeInMillis(), true, true);
                updateView();
            } catch (NumberFormatException e) {

            }
        }
        yearListView.setVisibility(View.INVISIBLE);
        calendarView.setVisibility(View.VISIBLE);

    }

    public void setOnDateSelectedListener(DatePickerDialogFragmentListener aufDatePickerDialogFragmentListener) {
        this.listener = aufDatePickerDialogFragmentListener;
    }


    /**
     * Year list adapter that paints the row at selectedPosition with the highlight colour;
     * selectedPosition starts at 0, the first year.
     */
    public class YearAdapter extends ArrayAdapter<String> {
        public int selectedPosition;

        public YearAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (position == selectedPosition) {
                view.setBackgroundColor(getResources().getColor(R.color.aufem_green_light));
            } else {
                // Rows are recycled, so non-selected rows must be reset explicitly or they would
                // keep an old highlight.
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            return view;
        }
    }

}
