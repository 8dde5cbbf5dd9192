/*
 * Adapts a list of forums for a ListView, highlighting the selected one. The inherited items list
 * is filled through add and emptied through clear, and each notifies the list only when called on
 * the main thread. getAdapterView reuses row views through a ViewHolder kept in the view tag. The
 * date formatters and the day string captured at construction let getLastUpdateString show either
 * a time or a day.
 */
package com.calvifen.community.controller.forum.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.helper.smart.adapter.AASmartBaseAdapter;
import com.calvifen.community.model.entity.Forum;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ForumAdapter extends AASmartBaseAdapter<Forum> {

    private Forum selectedForum;

    /**
     * Formats to day precision, so two dates compare as the same day exactly when their dd/MM/yyyy
     * strings are equal.
     */
    private DateFormat dayDateFormatter = new SimpleDateFormat(
            "dd/MM/yyyy", Locale.getDefault());
    private DateFormat hourDateFormatter = new SimpleDateFormat(
            "HH:mm", Locale.getDefault());
    /**
     * Set once in the constructor, so "today" means the day the adapter was built, even if it
     * stays alive past midnight.
     */
    private String nowDayString;
    private Context context;

    private static final int LAYOUT_RES_ID = R.layout.adapter_forum_item;

    public ForumAdapter(Context context, ListView listView) {
        super(context, listView);
        this.context = context;

        // Save current string date for last update display
        nowDayString = dayDateFormatter.format(new Date());
    }

    public void setSelectedForum(Forum selectedForum) {
        this.selectedForum = selectedForum;
    }

    public void clear() {
        items.clear();
        // Off the main thread the list changes with no notification, so the caller must refresh
        // the view later from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        }
    }

    public void add(Forum forum) {
        // Matching uses equals, so adding a forum equal to one already held replaces it and moves
        // it to the end: with [A, B, C], adding B gives [A, C, B].
        if (items.contains(forum)) {
            items.remove(forum);
        }

        items.add(forum);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change when forums are added, removed or reordered.
        return i;
    }

    @Override
    public View getAdapterView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        // A recycled view without a tag is inflated again, so the cast in the else branch always
        // finds a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.adapter_forum_item, null);

            holder = new ViewHolder();
            holder.titleTextView = (TextView)convertView.findViewById(R.id.title_textview);
            holder.lastUpdateTextView = (TextView)convertView.findViewById(R.id.last_update_textview);
            holder.messageCountTextView = (TextView)convertView.findViewById(R.id.message_count_textview);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        Forum forum = items.get(position);

        holder.titleTextView.setText(forum.getTitle());

        // Both branches set colour, typeface and selection, so a recycled row never keeps the look
        // of the forum it showed before.
        if(selectedForum!=null && forum.equals(selectedForum)){
            holder.titleTextView.setTextColor(context.getResources().getColor(R.color.aufem_purple));
            holder.titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            convertView.setSelected(true);
        }else{
            holder.titleTextView.setTextColor(context.getResources().getColor(R.color.aufem_text_green));
            holder.titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            convertView.setSelected(false);
        }
        return convertView;
    }

    private String getLastUpdateString(Date lastUpdate) {
        String lastUpdateDay = dayDateFormatter.format(lastUpdate);
        // When the update falls on the construction day, the result uses the HH:mm time; otherwise
        // it uses the dd/MM/yyyy day string.
        boolean isToday = lastUpdateDay.equals(nowDayString);

        if (isToday) {
            return context.getString(
                    R.string.dernier_message_a,
                    hourDateFormatter.format(lastUpdate));
        }
        else {
            return context.getString(
                    R.string.dernier_message_le,
                    lastUpdateDay);
        }
    }

    /**
     * Built once per inflated row and stored in its tag, so lookups happen only when a row is
     * created.
     */
    public class ViewHolder {
        public TextView titleTextView;
        public TextView lastUpdateTextView;
        public TextView messageCountTextView;
    }
}
