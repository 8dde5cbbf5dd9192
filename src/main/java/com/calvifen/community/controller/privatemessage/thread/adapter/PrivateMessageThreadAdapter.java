/*
 * Backs a RecyclerView for one private message thread with a flat list that mixes Message items
 * and Date separator items. Dates are inserted when consecutive messages are at least a minute
 * apart. When shouldDisplayLoadingCell is set, one extra position past the list shows a loading
 * cell. getItemViewType chooses the cell kind from the item class and from whether the author
 * equals the user stored at construction; onCreateViewHolder inflates the matching layout and
 * onBindViewHolder dispatches to a bind method. A position-keyed selection map drives the selected
 * backgrounds, and binding an unread message from another author notifies the
 * MessageShownListener.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.controller.listener.OnUserIconClickListener;
import com.calvifen.community.controller.privatemessage.thread.adapter.viewholder.PrivateMessageDateCellViewHolder;
import com.calvifen.community.controller.privatemessage.thread.adapter.viewholder.PrivateMessageLoadingCellViewHolder;
import com.calvifen.community.controller.privatemessage.thread.adapter.viewholder.PrivateMessageMeCellViewHolder;
import com.calvifen.community.controller.privatemessage.thread.adapter.viewholder.PrivateMessageOtherCellViewHolder;
import com.calvifen.community.controller.privatemessage.thread.adapter.viewholder.PrivateMessageViewHolder;
import com.calvifen.community.controller.privatemessage.thread.listener.MessageShownListener;
import com.calvifen.community.helper.DateHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PicassoCircleTransformation;
import com.calvifen.community.helper.UserIconGenerator;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.Message;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PrivateMessageThreadAdapter extends RecyclerView.Adapter<PrivateMessageViewHolder> {

  private static final int TYPE_ME = 0;
  private static final int TYPE_OTHER = 1;
  private static final int TYPE_DATE = 2;
  private static final int TYPE_LOADER = 3;

  private static final int LAYOUT_RES_ID_ME = R.layout.adapter_private_message_item_me;
  private static final int LAYOUT_RES_ID_OTHER = R.layout.adapter_private_message_item_other;
  private static final int LAYOUT_RES_ID_DATE = R.layout.adapter_private_message_item_date;
  private static final int LAYOUT_LOADING_RES_ID = R.layout.adapter_loading_cell;

  /**
   * Holds Message and Date objects only; the loading cell is a virtual position after the last
   * item and is never stored here.
   */
  @NonNull
  private ArrayList<Object> items;
  protected Context context;
  private User connectedUser;
  private WeakReference<Activity> currentActivityRef;
  private MessageShownListener messageShownListener;
  private boolean shouldDisplayLoadingCell = true;
  /**
   * Keyed by adapter position, not by message; a key may also hold false, which is treated as not
   * selected.
   */
  private HashMap<Integer, Boolean> mSelection = new HashMap<>();

  public PrivateMessageThreadAdapter(@NonNull Context context, @Nullable Activity currentActivity) {
    this.context = context;
    items = new ArrayList<>();
    // The connected user is read once here, so getItemViewType compares authors against this
    // snapshot.
    connectedUser = LoginHelper.getUserStoredInfos(context);
    // Stable ids depend on getItemId, which derives them from item hash codes.
    setHasStableIds(true);
    if (currentActivity != null) {
      // The activity is held weakly so the adapter does not keep it alive; click listeners are
      // attached only while it still exists.
      currentActivityRef = new WeakReference<>(currentActivity);
    }
  }

  public void remove(int position) {
    if (position >= 0 && position < getItemCount()) {
      boolean dateBefore = false;
      // getItem returns null outside the list, and null is not a Date, so a missing neighbour
      // counts as "no date".
      if (position - 1 >= 0 || position - 1 < getItemCount()) {
        Object objectBefore = getItem(position - 1);
        dateBefore = objectBefore instanceof Date;
      }
      boolean dateAfter = true;
      if (position + 1 >= 0 || position + 1 < getItemCount()) {
        Object objectAfter = getItem(position + 1);
        dateAfter = objectAfter instanceof Date;
      }
      items.remove(position);
      // Drops the separator left with nothing between two dates: [D1, m, D2] with position 1
      // becomes [D1, D2], then removal at position 0 leaves [D2].
      if (dateAfter && dateBefore) {
        items.remove(position - 1);
      }
    } else {
      Log.e("AUFCOM", "Position out of bound. Impossible to remove item");
    }
  }

  /**
   * A Date is placed after each group of messages and carries the group's first date. For 10:05,
   * 10:04:30 and 10:03 this produces m1, m2, D10:05, m3, D10:03, because 10:03 is at or before
   * 10:05 minus 60 s.
   */
  public void addMessages(List<Message> messageList) {
    Date currentDate = null;
    for (Message message : messageList) {
      if (currentDate == null) {
        currentDate = message.getDate();
      }
      if (message.getDate().getTime() <= currentDate.getTime() - 60 * 1000) {
        items.add(currentDate);
        currentDate = message.getDate();
      }
      items.add(message);
    }
    if (messageList.size() > 0)
    {
      // Closes the last group with the date of the final message.
      items.add(messageList.get(messageList.size() - 1).getDate());
    }
  }

  /**
   * An empty list gets a leading date. Otherwise a date is added only when the last item is a
   * Message at least 60 s older than the new one: last at 10:00 and new at 10:01 gives 10:00 <=
   * 10:00, so a date is added.
   */
  public void addLast(Message message) {
    if (items.size() == 0) {
      items.add(message.getDate());
    } else {
      Object last = items.get(items.size() - 1);
      if (last instanceof Message) {
        Message lastMessage = (Message) last;
        if (lastMessage.getDate().getTime() <= message.getDate().getTime() - 60 * 1000) {
          items.add(message.getDate());
        }
      }
    }
    items.add(message);
  }

  /**
   * An empty list becomes [message, date]. Otherwise the message is prepended, with its own date
   * inserted after it when it is at least 60 s newer than the first Message or more than 60 s past
   * the first Date.
   */
  public void addFirst(Message message) {
    if (items.isEmpty()) {
      items.add(message);
      items.add(message.getDate());
    } else {
      Object first = items.get(0);
      if (first instanceof Message) {
        Message firstMessage = (Message) first;
        // Example: first message at 10:00 and new at 10:02 gives new, D10:02, old.
        if (message.getDate().getTime() - firstMessage.getDate().getTime() >= 60 * 1000) {
          items.add(0, message.getDate());
        }
        items.add(0, message);
      } else if (first instanceof Date) {
        Date date = (Date) first;
        if (message.getDate().getTime() - date.getTime() <= 60 * 1000) {
          items.add(0, message);
        } else {
          items.add(0, message.getDate());
          items.add(0, message);
        }
      }
    }
  }

  public void setShouldDisplayLoadingCell(boolean shouldDisplayLoadingCell) {
    this.shouldDisplayLoadingCell = shouldDisplayLoadingCell;
  }

  public boolean contains(Message message) {
    return items.contains(message);
  }

  public void clear() {
    items.clear();
  }

  public void setMessageShownListener(MessageShownListener messageShownListener) {
    this.messageShownListener = messageShownListener;
  }

  public Object getItem(int position) {
    return position >= 0 && position < items.size() ? items.get(position) : null;
  }

  @Override
  public int getItemViewType(int position) {
    int viewType;
    // The loading cell takes the last position whenever it is enabled, whatever item sits at that
    // index.
    if (shouldDisplayLoadingCell && position == getItemCount() - 1) {
      viewType = TYPE_LOADER;
    } else {
      Object obj = getItem(position);
      if (obj instanceof Message) {
        Message message = (Message) obj;
        // Cells fall back to TYPE_DATE for any non-Message item.
        viewType = message.getAuthor().equals(connectedUser) ? TYPE_ME : TYPE_OTHER;
      } else {
        viewType = TYPE_DATE;
      }
    }
    return viewType;
  }

  @Override
  public PrivateMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    PrivateMessageViewHolder holder = null;
    if (viewType == TYPE_DATE) {
      View view = LayoutInflater.from(context)
          .inflate(LAYOUT_RES_ID_DATE, parent, false);
      holder = new PrivateMessageDateCellViewHolder(view);
    } else if (viewType == TYPE_ME) {
      View view = LayoutInflater.from(context)
          .inflate(LAYOUT_RES_ID_ME, parent, false);
      holder = new PrivateMessageMeCellViewHolder(view);
    } else if (viewType == TYPE_OTHER) {
      View view = LayoutInflater.from(context)
          .inflate(LAYOUT_RES_ID_OTHER, parent, false);
      holder = new PrivateMessageOtherCellViewHolder(view);
    } else if (viewType == TYPE_LOADER) {
      View view = LayoutInflater.from(context)
          .inflate(LAYOUT_LOADING_RES_ID, parent, false);
      holder = new PrivateMessageLoadingCellViewHolder(view);
    }
    // The holder stays null for any view type other than the four known constants.
    return holder;
  }

  @Override
  public void onBindViewHolder(PrivateMessageViewHolder holder, int position) {
    // Loading cells match no branch and therefore need no binding.
    if (holder instanceof PrivateMessageDateCellViewHolder) {
      bindDateViewHolder((PrivateMessageDateCellViewHolder) holder, position);
    } else if (holder instanceof PrivateMessageMeCellViewHolder) {
      bindMeViewHolder((PrivateMessageMeCellViewHolder) holder, position);
    } else if (holder instanceof PrivateMessageOtherCellViewHolder) {
      bindOtherViewHolder((PrivateMessageOtherCellViewHolder) holder, position);
    }
  }

  @Override
  public long getItemId(int position) {
    // The loading cell and any position past the list get -1; every other position uses the item's
    // hashCode.
    return shouldDisplayLoadingCell
        && position == getItemCount() - 1 || position >= items.size() ? -1 : items.get(position)
        .hashCode();
  }

  @Override
  public int getItemCount() {
    // Adds one position for the loading cell when it is enabled.
    return shouldDisplayLoadingCell ? items.size() + 1 : items.size();
  }

  private void bindDateViewHolder(PrivateMessageDateCellViewHolder holder, int position) {
    Object date = items.get(position);
    if (date instanceof Date) {
      holder.getDateTextView()
          .setText(DateHelper.getTimeForPrivateMessageSinceDateFormat(context, (Date) date));
    }
  }

  private void bindOtherViewHolder(PrivateMessageOtherCellViewHolder holder, int position) {
    Object messageObj = items.get(position);
    if (messageObj instanceof Message) {
      Message message = (Message) messageObj;
      // The title appears only for a non-null, non-empty subject and is hidden otherwise, so
      // recycled cells do not keep an old title.
      if (message.getSubject() != null && !message.getSubject()
          .isEmpty()) {
        holder.getTitleTextView()
            .setVisibility(View.VISIBLE);
        holder.getTitleTextView()
            .setText(message.getSpannedSubject(context, holder.getTitleTextView()));
      } else {
        holder.getTitleTextView()
            .setVisibility(View.GONE);
      }
      holder.getContentTextView()
          .setText(message.getSpannedContent(context, holder.getContentTextView()));
      holder.getUnreadBubbleView()
          .setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
      // Fires on every bind while the message is unread, so scrolling it back into view reports it
      // again until it is marked read.
      if (!message.isRead() && messageShownListener != null) {
        messageShownListener.onMessageShown(message);
      }
      if (message.getAuthor() != null && holder.getUserIconImageView() != null) {
        // An image URL containing "nopic" in any letter case switches to a generated letter icon;
        // a null URL goes to Picasso instead.
        if (message.getAuthor()
            .getUserImageUrl() != null && message.getAuthor()
            .getUserImageUrl()
            .toLowerCase()
            .contains("nopic")) {
          holder.getUserLetterTextView()
              .setVisibility(View.VISIBLE);
          UserIconGenerator.initGenericUserIcon(context,
              holder.getUserIconImageView(),
              holder.getUserLetterTextView(),
              message.getAuthor()
                  .getUsername());
        } else {
          holder.getUserLetterTextView()
              .setVisibility(View.GONE);
          // Loads the author image into a circular shape, showing the default circle image until
          // it arrives.
          Picasso.with(context)
              .load(message.getAuthor()
                  .getUserImageUrl())
              .placeholder(R.drawable.user_nopic_circle)
              .transform(new PicassoCircleTransformation())
              .into(holder.getUserIconImageView());
        }
        if (currentActivityRef != null && currentActivityRef.get() != null) {
          holder.getUserIconImageView()
              .setOnClickListener(new OnUserIconClickListener(currentActivityRef.get(),
                  message.getAuthor()));
        }
      }
      // Only a stored true value shows the selected background.
      if (Boolean.TRUE.equals(mSelection.get(position))) {
        holder.getContainer()
            .setBackgroundResource(R.drawable.background_private_message_other_selected);
      } else {
        holder.getContainer()
            .setBackgroundResource(R.drawable.background_private_message_other);
      }
    }
  }

  private void bindMeViewHolder(PrivateMessageMeCellViewHolder holder, int position) {
    Object messageObj = items.get(position);
    if (messageObj instanceof Message) {
      Message message = (Message) messageObj;
      if (message.getSubject() != null && !message.getSubject()
          .isEmpty()) {
        holder.getTitleTextView()
            .setVisibility(View.VISIBLE);
        holder.getTitleTextView()
            .setText(message.getSpannedSubject(context, holder.getTitleTextView()));
      } else {
        holder.getTitleTextView()
            .setVisibility(View.GONE);
      }
      holder.getContentTextView()
          .setText(message.getSpannedContent(context, holder.getContentTextView()));
      // On tablets the user's own messages use the same backgrounds as the other author's
      // messages.
      boolean isTablet = context.getResources()
          .getBoolean(R.bool.is_tablet);
      if (Boolean.TRUE.equals(mSelection.get(position))) {
        holder.getContainer()
            .setBackgroundResource(isTablet ? R.drawable.background_private_message_other_selected
                : R.drawable.background_private_message_me_selected);
      } else {
        holder.getContainer()
            .setBackgroundResource(
                isTablet ? R.drawable.background_private_message_other
                    : R.drawable.background_private_message_me);
      }
      if (message.getAuthor() != null && holder.getUserIconImageView() != null) {
        if (message.getAuthor()
            .getUserImageUrl() != null && message.getAuthor()
            .getUserImageUrl()
            .toLowerCase()
            .contains("nopic")) {
          holder.getUserLetterTextView()
              .setVisibility(View.VISIBLE);
          UserIconGenerator.initGenericUserIcon(context,
              holder.getUserIconImageView(),
              holder.getUserLetterTextView(),
              message.getAuthor()
                  .getUsername());
        } else {
          holder.getUserLetterTextView()
              .setVisibility(View.GONE);
          Picasso.with(context)
              .load(message.getAuthor()
                  .getUserImageUrl())
              .placeholder(R.drawable.user_nopic_circle)
              .transform(new PicassoCircleTransformation())
              .into(holder.getUserIconImageView());
        }
        if (currentActivityRef != null && currentActivityRef.get() != null) {
          holder.getUserIconImageView()
              .setOnClickListener(new OnUserIconClickListener(currentActivityRef.get(),
                  message.getAuthor()));
        }
      }
    }
  }

  /**
   * Dates cannot be selected and return false. Any other position, including false values, is
   * stored and triggers a full refresh.
   */
  public boolean setNewSelection(int position, boolean value) {
    boolean result;
    Object obj = getItem(position);
    if (obj instanceof Date) {
      result = false;
    } else {
      mSelection.put(position, value);
      notifyDataSetChanged();
      result = true;
    }
    return result;
  }

  public boolean isPositionChecked(int position) {
    Boolean result = mSelection.get(position);
    // Positions never stored count as unchecked.
    return result == null ? false : result;
  }

  public Set<Integer> getCurrentCheckedPosition() {
    // Returns the map's live key set, which also holds positions stored as false. Once
    // clearSelection replaces the map, a set obtained earlier no longer reflects the selection.
    return mSelection.keySet();
  }

  /**
   * Returns false for Date positions and leaves them untouched; otherwise it removes the key and
   * refreshes all cells.
   */
  public boolean removeSelection(int position) {
    Object obj = getItem(position);
    if (!(obj instanceof Date)) {
      mSelection.remove(position);
      notifyDataSetChanged();
    }
    return !(obj instanceof Date);
  }

  public void clearSelection() {
    // Replaces the map rather than clearing it, so key sets handed out earlier keep their old
    // entries.
    mSelection = new HashMap<>();
    notifyDataSetChanged();
  }

  public ArrayList<Object> getItems() {
    // Returns the internal list itself, so callers' changes alter the adapter's contents directly
    // without any notify call.
    return items;
  }
}
