/*
 * Feeds a RecyclerView with the responses of one forum thread through the SmartRecyclerAdapter
 * base, which also handles ad rows and calls the smart* methods. Responses are wrapped with their
 * own expand state, deduplicated and kept sorted by date. Binding maps an adapter position through
 * optional reversal and an optional lazy "load more" cell onto that list, with a trailing loading
 * cell when enabled. Row zero shows the thread title, reply count and favorite button; later rows
 * show a collapsible preview of the parent response, measured once and then animated. setThread
 * should come before setForum, because setForum's UI-thread task reads both.
 */
package com.calvifen.community.controller.response.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.R;
import com.calvifen.community.controller.FullWebviewActivity_;
import com.calvifen.community.controller.forum.listener.ResponseAnswerClickListener;
import com.calvifen.community.controller.forum.listener.ThreadFavoriteClickListener;
import com.calvifen.community.controller.listener.OnUserIconClickListener;
import com.calvifen.community.controller.response.listener.ResponseAlertClickListener;
import com.calvifen.community.helper.UserIconGenerator;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.helper.view.DimensionHelper;
import com.calvifen.community.helper.view.EmojiHelper;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.MediaDataManager;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.entity.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.smartadserver.android.library.SASBannerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Positions passed to the smart* methods exclude ad rows, and the loading and lazy cells are extra
 * rows on top of the response list, so a row index and an index into items differ by the lazy-cell
 * offset.
 */
public class ResponseRecyclerAdapter extends SmartRecyclerAdapter<ResponseRecyclerAdapter.ResponseViewHolder> {

    /** constants */
    private static final int VIEW_TYPE_FIRST = 0;
    /**
     * View types returned by getSmartItemViewType and switched on in smartOnCreateViewHolder; each
     * one pairs with the layout constant of the same suffix below.
     */
    private static final int VIEW_TYPE_SECOND = 1;
    private static final int VIEW_TYPE_LOADING_CELL = 2;
    private static final int VIEW_TYPE_LAZY_CELL = 3;
    private static final int LAYOUT_FIRST_RES_ID = R.layout.adapter_response_first;
    private static final int LAYOUT_SECOND_RES_ID = R.layout.adapter_response_second;
    private static final int LAYOUT_LOADING_RES_ID = R.layout.adapter_loading_cell;
    private static final int LAYOUT_LAZY_RES_ID = R.layout.adapter_lazy_cell;

    /** context */
    private Context context;

    /** items */
    private List<ResponseAdapterObject> items;

    /** Weak reference of the current activity */
    private WeakReference<Activity> currentActivity;

    /** Flag indicating that the loading cell should be displayed */
    private boolean shouldDisplayLoadingCell = false;

    /** Flag indicating that the lazy cell should be displayed */
    private boolean shouldDisplayLazyCell = false;

    /** Position of the lazy cell */
    private int lazyCellPosition = -1;

    /** HashMap used to keep references of the ads views */
    private HashMap<Integer, SmartAdViewReference> adReferences;

    /** Weak reference to the listener called when the user click on the "add favorite" button */
    private WeakReference<ThreadFavoriteClickListener.OnAddFavoriteListener> addFavoriteListenerReference;

    /** Weak reference to the listener called when the user click on the lazy cell */
    private WeakReference<OnLazyCellClickListener> onLazyCellClickListener;

    /** Forum associated with the thread */
    private Forum forum;

    /** Thread associated with the rsponses */
    private com.calvifen.community.model.entity.Thread thread;

    /** Flag indicating that the positions are displayed in reverse order */
    private boolean revertOrder = false;

    /** ad view (banner) */
    private SASBannerView adView;

    /**
     * Round-cornered (radius 100) avatar loading, cached in memory, with the loading picture shown
     * while the image loads and when the URL is empty.
     */
    private DisplayImageOptions userImageDisplayer = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(100))
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.pic_loading)
            .showImageOnLoading(R.drawable.pic_loading)
            .showImageForEmptyUri(R.drawable.pic_loading)
            .build();

    /** constructor */
    public ResponseRecyclerAdapter(@NonNull Context context, Activity currentActivity, boolean revertOrder, SmartActivityBase smartActivityBase) {
        // The base adapter receives the context and the SmartActivityBase; the activity is kept
        // only weakly here so the adapter does not hold it alive.
        super(context, smartActivityBase);
        this.context = context;
        this.currentActivity = new WeakReference<>(currentActivity);
        items = new ArrayList<>();

        // Stable ids depend on getSmartItemId giving each row an id that follows it, so response
        // ids must differ from one another and from the reserved -1 and -2.
        setHasStableIds(true);

        // Fixed at construction; getSmartItemViewType, smartOnBindViewHolder and getSmartItemId
        // all read it to flip positions.
        this.revertOrder = revertOrder;
    }

    /** Set the forum */
    public void setForum(Forum forum) {
        this.forum = forum;
        // Without a live activity no banner is built, adReferences stays null and getAdsReferences
        // hands the base adapter an empty map.
        if(currentActivity != null && currentActivity.get() != null) {
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The banner is inflated on the UI thread; smartCallCompleted later posts its
                    // list refresh onto this view, so it must exist before an ad call completes.
                    adView = (SASBannerView) View.inflate(context, R.layout.ad_banner_view, null);

                    // getSmartInfo is called here, after forum has been assigned, so it does not
                    // return null; it also dereferences thread, which is why setThread must have
                    // been called first.
                    SmartAdViewReference listAdViewReference = new SmartAdViewReference(adView, getSmartInfo().getFormatCenter());
                    adReferences = new HashMap<>();
                    // A single banner is registered under key 3, a key the base adapter reads
                    // through getAdsReferences.
                    adReferences.put(3, listAdViewReference);

                }
            });
        }
    }

    /**
     * Returns how many responses were actually new. Example: adapter holds A and B, input is B and
     * C; the wrapper for B is dropped, C is appended, and 1 is returned. The existing wrapper for
     * B stays, so its expand state survives a reload. The method does not notify the RecyclerView,
     * so the caller must do that afterwards.
     */
    public int addResponses(@NonNull List<Response> responses) {
        List<ResponseAdapterObject> items = new ArrayList<>(responses.size());
        for(Response response : responses) {
            items.add(new ResponseAdapterObject(response));
        }
        int itemIserted = 0;
        // Wrappers compare by their Response only, so disjoint means none of the incoming
        // responses is already present and all of them can be appended at once.
        if(Collections.disjoint(items, this.items)) {
            this.items.addAll(items);
            itemIserted = items.size();
        }
        else {
            // keep only the responses not already in the adapter
            items.removeAll(this.items);
            this.items.addAll(items);
            itemIserted = items.size();
        }
        // Sorted oldest first by date, so every response here needs a non-null date.
        // Collections.sort is stable, so responses with equal dates keep their insertion order.
        Collections.sort(this.items, new Comparator<ResponseAdapterObject>() {
            @Override
            public int compare(ResponseAdapterObject lhs, ResponseAdapterObject rhs) {
                return lhs.getResponse().getDate().compareTo(rhs.getResponse().getDate());
            }
        });
        return itemIserted;
    }

    /** set the listener called when the user click on the "add favorite" button */
    public void setOnAddFavoriteListener(ThreadFavoriteClickListener.OnAddFavoriteListener addFavoriteListenerReference) {
        // A null listener clears the reference, and the favorite button then gets no extra
        // callback on the next bind.
        if(addFavoriteListenerReference == null) {
            this.addFavoriteListenerReference = null;
        } else {
            this.addFavoriteListenerReference = new WeakReference<>(addFavoriteListenerReference);
        }
    }

    /** Set the thread*/
    public void setThread(com.calvifen.community.model.entity.Thread thread) {
        this.thread = thread;
    }

    /** Set the flag indicating if the loading cell should be displayed */
    public void setShouldDisplayLoadingCell(boolean shouldDisplayLoadingCell) {
        this.shouldDisplayLoadingCell = shouldDisplayLoadingCell;
    }

    /** Set the flag indicating if the lazy cell should be displayed */
    public void setShouldDisplayLazyCell(boolean shouldDisplayLazyCell, int lazyCellPosition, OnLazyCellClickListener onLazyCellClickListener) {
        // A request to show the lazy cell at a negative position is ignored entirely, so all
        // previous settings stay. Hiding is always accepted, whatever position is given.
        if(lazyCellPosition >= 0 || !shouldDisplayLazyCell) {
            this.shouldDisplayLazyCell = shouldDisplayLazyCell;
            this.lazyCellPosition = lazyCellPosition;
            // A null listener leaves any earlier listener in place instead of clearing it.
            if(onLazyCellClickListener != null) {
                this.onLazyCellClickListener = new WeakReference<OnLazyCellClickListener>(onLazyCellClickListener);
            }
        }
    }
    /** Clear the items in the adapter*/
    public void clear() {
        // Only the response list is emptied; the loading and lazy flags and the ad references are
        // kept, and no notify is sent.
        items.clear();
    }

    @Override
    @NonNull
    public ResponseViewHolder smartOnCreateViewHolder(ViewGroup parent, int viewType) {
        ResponseViewHolder vh;
        // Each view type gets its own holder subclass; any type other than loading, lazy or first
        // falls through to the second-cell layout.
        if(viewType == VIEW_TYPE_LOADING_CELL) {
            View view = LayoutInflater.from(context).inflate(LAYOUT_LOADING_RES_ID, parent, false);
            vh = new LoadingCellViewHolder(view);
        } else if(viewType == VIEW_TYPE_LAZY_CELL) {
            View view = LayoutInflater.from(context).inflate(LAYOUT_LAZY_RES_ID, parent, false);
            vh = new LazyCellViewHolder(view);
        }else if(viewType == VIEW_TYPE_FIRST) {
            View view = LayoutInflater.from(context).inflate(LAYOUT_FIRST_RES_ID, parent, false);
            vh = new FirstCellViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(LAYOUT_SECOND_RES_ID, parent, false);
            vh = new SecondCellViewHolder(view);
        }
        return vh;
    }

    @Override
    public void smartOnBindViewHolder(ResponseViewHolder holder, int position) {
        final ResponseViewHolder finalHolder = holder;
        // Positions outside the range of getItemCount are skipped without binding.
        if(position > getItemCount() || position < 0) {
            return;
        }
        // The reversed position is used for all the lookups below, so the lazy-cell check and the
        // items index both work in unreversed order.
        if(revertOrder) {
            position = getRevertedPosition(position);
        }
        // The lazy cell is reset on each bind to its "more" state, so a recycled holder that was
        // showing the spinner from an earlier click starts clean.
        if(holder instanceof LazyCellViewHolder) {
            ((LazyCellViewHolder) holder).getMoreContentContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LazyCellViewHolder) finalHolder).getMoreContentContainer().setVisibility(View.GONE);
                    ((LazyCellViewHolder) finalHolder).getLoadingInProgressContainer().setVisibility(View.VISIBLE);
                    // The click swaps the cell to its loading state before the listener runs; the
                    // listener is held weakly and is skipped if it has been collected.
                    if(onLazyCellClickListener != null && onLazyCellClickListener.get() != null) {
                        onLazyCellClickListener.get().onClick(v);
                    }
                }
            });
            ((LazyCellViewHolder) holder).getMoreContentContainer().setVisibility(View.VISIBLE);
            ((LazyCellViewHolder) holder).getLoadingInProgressContainer().setVisibility(View.GONE);
        }
        else if(!(holder instanceof LoadingCellViewHolder)) {

            // Rows after the lazy cell are shifted back by one to index items. Example: lazy cell
            // at 2, row 3 maps to items[2] and row 2 is never reached here, since it binds a lazy
            // holder.
            if(shouldDisplayLazyCell && position > lazyCellPosition) {
                position--;
            }
            // An index past the end of items, such as the loading cell's slot, binds nothing.
            if(position < items.size()) {
                final Response response = items.get(position).getResponse();
                final ExpandResponseState expandState = items.get(position).getExpandResponseState();
                holder.getContentTextView().setText(response.getSpannedMessage(context, holder.getContentTextView()));
            if(response.getUser() != null) {
                holder.getUsernameTextView().setText(response.getUser().getUsername());
                // A URL containing "nopic" in any case gets the generic letter icon instead of a
                // downloaded image; a null URL still goes to ImageLoader.
                if(response.getUser().getUserImageUrl() == null || !response.getUser().getUserImageUrl().toLowerCase().contains("nopic")) {
                    holder.getUserLetterTextView().setVisibility(View.GONE);

                    // The letter view is hidden first so a recycled holder that last showed a
                    // generic icon does not overlay the loaded picture.
                    ImageLoader.getInstance().displayImage(response.getUser().getUserImageUrl(), holder.getUserIconImageView(),
                            userImageDisplayer);
                } else {
                    holder.getUserLetterTextView().setVisibility(View.VISIBLE);

                    UserIconGenerator.initGenericUserIcon(context, holder.getUserIconImageView(), holder.getUserLetterTextView(),
                            response.getUser().getUsername());
                }
                // The user icon opens the user through the activity held by the weak reference,
                // which may give null if the activity is gone.
                holder.getUserIconImageView().setOnClickListener(new OnUserIconClickListener(currentActivity.get(), response.getUser()));
                if(context != null && thread != null) {
                    holder.getAlertButton().setOnClickListener(new ResponseAlertClickListener(context, thread, response));
                    holder.getAnswerButton().setOnClickListener(new ResponseAnswerClickListener(context, thread, response));
                }
            } else {
                // A response without a user shows the localized anonymous label both as the name
                // and as the source of the generic icon.
                holder.getUsernameTextView().setText(context.getString(R.string.anonymous));
                holder.getUserLetterTextView().setVisibility(View.VISIBLE);
                UserIconGenerator.initGenericUserIcon(context, holder.getUserIconImageView(),
                        holder.getUserLetterTextView(),
                                                    context.getString(R.string.anonymous));
            }
            if(response.getDate() != null) {
                String time = response.getUpdatedDateString(context);
                // Update strings containing "-" hide the date view instead of being shown.
                if(time.contains("-")){
                    holder.getDateTextView().setVisibility(View.GONE);
                } else {
                    holder.getDateTextView().setVisibility(View.VISIBLE);
                    holder.getDateTextView().setText(time);
                }
            }
            if(response.getMedias() != null && response.getMedias().size() > 0) {
                // The container is cleared in both branches because a recycled holder still
                // carries the media views of the response it showed before.
                holder.getMediaContainer().removeAllViews();
                for(Media media : response.getMedias()) {
                    addMedia(media, holder);
                }
                holder.getMediaContainer().setVisibility(View.VISIBLE);
            }else {
                holder.getMediaContainer().removeAllViews();
                holder.getMediaContainer().setVisibility(View.GONE);
            }
            // Only row 0 gets a FirstCellViewHolder, so thread-level controls (favorite, title,
            // reply count) appear once at the top.
            if(holder instanceof FirstCellViewHolder) {
                if(context != null && thread != null) {
                    holder.getAlertButton().setOnClickListener(new ResponseAlertClickListener(context, thread, response));
                    holder.getAnswerButton().setOnClickListener(new ResponseAnswerClickListener(context, thread, response));
                    if(currentActivity != null) {
                        // A fresh favorite listener is built on each bind, and the optional
                        // add-favorite callback is attached only if its weak reference still
                        // resolves.
                        ThreadFavoriteClickListener threadFavoriteClickListener = new ThreadFavoriteClickListener(context, thread, currentActivity.get());
                        if(addFavoriteListenerReference != null && addFavoriteListenerReference.get() != null) {
                            threadFavoriteClickListener.setListener(addFavoriteListenerReference.get());
                        }
                        ((FirstCellViewHolder)holder).getFavoriteButton()
                                                     .setOnClickListener(threadFavoriteClickListener);
                    }
                }


                // The title and favorite state come from the thread, not from the bound response,
                // so nothing here changes if thread is null.
                if(thread != null) {
                    ((FirstCellViewHolder)holder).getTitleTextView().setText(thread.getSpannedTitle(context, ((FirstCellViewHolder)holder).getTitleTextView()));
                    // The favorite layout may use an ImageButton or a Button; a thread with a last
                    // read response id above 0 gets the filled icon, otherwise the empty one.
                    if(((FirstCellViewHolder)holder).getFavoriteButton() instanceof ImageButton) {
                        ((ImageButton)((FirstCellViewHolder)holder).getFavoriteButton())
                                .setImageResource(thread.getLastReadResponseId() > 0 ? R.drawable.selector_button_favorite : R.drawable.selector_button_favorite_vide);
                    }
                    if(((FirstCellViewHolder)holder).getFavoriteButton() instanceof Button) {
                        Drawable img = context.getResources().getDrawable(thread.getLastReadResponseId() > 0 ? R.drawable.selector_button_favorite : R.drawable.selector_button_favorite_vide);
                        if(img != null) {
                            // The new drawable takes the bounds of the Button's current left
                            // compound drawable, so that drawable must already be set in the
                            // layout; setCompoundDrawables uses those bounds as given.
                            img.setBounds(((Button) ((FirstCellViewHolder) holder).getFavoriteButton())
                                          .getCompoundDrawables()[0].getBounds());
                            ((Button)((FirstCellViewHolder)holder).getFavoriteButton())
                                    .setCompoundDrawables(img, null, null, null);
                        }
                    }
                    if(thread.getNbResponses() >= 0) {
                        // The shown count is the thread's response total minus one, so the opening
                        // post is not counted. Example: 10 responses gives the rep string
                        // formatted with 9.
                        String repString = String.format(Locale.getDefault(), context.getString(R.string.rep), (thread.getNbResponses() - 1));
                        ((FirstCellViewHolder) holder).getResponseCountTextView().setText(repString);
                        ((FirstCellViewHolder) holder).getResponseCountTextView().setVisibility(View.VISIBLE);
                    }
                    else {
                        ((FirstCellViewHolder) holder).getResponseCountTextView().setVisibility(View.GONE);
                    }
                }
            }
            else if (holder instanceof SecondCellViewHolder) {
                ((SecondCellViewHolder)holder).getSeparatorArrow()
                                              .setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                ((SecondCellViewHolder)holder).getSeparatorSimple()
                                              .setVisibility(position == 1 ? View.GONE : View.VISIBLE);
                // The separator above uses the arrow only at item index 1, the first reply under
                // the opening post. Alert and answer listeners are bound per row so they act on
                // this row's response.
                if(context != null && thread != null) {
                    holder.getAlertButton().setOnClickListener(new ResponseAlertClickListener(context, thread, response));
                    holder.getAnswerButton().setOnClickListener(new ResponseAnswerClickListener(context, thread, response));
                }
                // The click handler needs the lazy-adjusted index as a final copy; it is passed to
                // previousResponseClick.
                final int finalPosition = position;
                ((SecondCellViewHolder)holder).getPreviousResponseContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previousResponseClick(v, response, expandState, finalPosition, (SecondCellViewHolder)finalHolder);
                    }
                });
                // The preview block only appears when the response replies to another one; its
                // title names the parent's author, or uses a generic label when that author is
                // missing.
                if(response.getParentResponse() != null) {
                    ((SecondCellViewHolder)holder).getPreviousResponseContainer().setVisibility(View.VISIBLE);
                    if(response.getParentResponse().getUser() != null) {
                        ((SecondCellViewHolder)holder).getPreviousResponseTitle().setText(context.getString(R.string.en_reponse_a, response.getParentResponse().getUser().getUsername()));
                    } else {
                        ((SecondCellViewHolder)holder).getPreviousResponseTitle().setText(context.getString(R.string.en_reponse_au_message));
                    }
                    // Both heights are known only after one measurement pass and one click, so
                    // this branch reuses them to set the container height without measuring again.
                    if(expandState.getCollaspedHeight() >= 0 && expandState.getExpandedHeight() >= 0){
                        Spanned spannedMessage = response.getParentResponse().getSpannedMessage(context, ((SecondCellViewHolder)holder).getPreviousResponseContent());
                        if(!expandState.isExpanded) {
                            ((SecondCellViewHolder)holder).getPreviousResponseContainer().getLayoutParams().height = expandState.getCollaspedHeight();

                            // A collapsed preview is cut to its first 100 characters plus " ..."
                            // and re-run through the emoji formatter on the plain text.
                            if(spannedMessage.length() > 100) {
                                spannedMessage = EmojiHelper.getInstance(context).formatStringWithEmoji((spannedMessage.subSequence(0,100).toString()+" ..."), ((SecondCellViewHolder)finalHolder).getPreviousResponseContent());
                            }
                        }
                        else {
                            ((SecondCellViewHolder)holder).getPreviousResponseContainer().getLayoutParams().height = expandState.getExpandedHeight();
                        }
                        ((SecondCellViewHolder)holder).getPreviousResponseContent().setText(spannedMessage);

                    }
                    else {
                        // Before heights are known, the full parent message goes into the hidden
                        // view so its natural height can be measured, while the visible view shows
                        // the collapsed text.
                        Spanned spannedMessage = response.getParentResponse().getSpannedMessage(context, ((SecondCellViewHolder)holder).getPreviousResponseContent());

                        ((SecondCellViewHolder)holder).getPreviousResponseContentHidden().setText(spannedMessage);
                        if(!expandState.isExpanded && spannedMessage.length() > 100) {
                            spannedMessage = EmojiHelper.getInstance(context).formatStringWithEmoji((spannedMessage.subSequence(0,100).toString()+" ..."), ((SecondCellViewHolder)finalHolder).getPreviousResponseContent());
                        }
                        ((SecondCellViewHolder)holder).getPreviousResponseContent().setText(spannedMessage);

                        // Measurement only runs on Jelly Bean and above and only until the
                        // expanded height has been stored in the row's expand state.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && expandState.getExpandedHeight() < 0) {
                            ((SecondCellViewHolder)holder).getPreviousResponseContentHidden().setVisibility(View.VISIBLE);
                            ((SecondCellViewHolder)holder).getPreviousResponseContentHidden().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener may fire several times; the check on
                                    // expandedHeight means only the first valid layout stores a
                                    // value.
                                    if(expandState.getExpandedHeight() < 0 && ((SecondCellViewHolder)finalHolder).getPreviousResponseContentHidden().getMeasuredHeight() >= 0 && ((SecondCellViewHolder)finalHolder).getPreviousResponseTitle().getHeight() >= 0) {
                                        // Expanded height is hidden text height plus title height
                                        // plus three 5dp gaps. Example: text 120px, title 40px,
                                        // 5dp at density 2 is 10px, giving 120 + 40 + 30 = 190px.
                                        expandState.setExpandedHeight(((SecondCellViewHolder) finalHolder).getPreviousResponseContentHidden().getMeasuredHeight() + ((SecondCellViewHolder) finalHolder).getPreviousResponseTitle().getHeight() + ((int)DimensionHelper.convertDpToPixel(5, context))*3);
                                        // The listener removes itself and hides the hidden view
                                        // once the height is stored, so later layouts do not
                                        // remeasure.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            ((SecondCellViewHolder) finalHolder).getPreviousResponseContentHidden().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                        ((SecondCellViewHolder) finalHolder).getPreviousResponseContentHidden().setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    ((SecondCellViewHolder)holder).getPreviousResponseContainer().setVisibility(View.GONE);
                }
            }
            }

        }
    }

    /**
     * Toggles one row's parent preview between collapsed and expanded, animating the container's
     * height and storing the result in the shared expand state that the next bind reads.
     */
    private void previousResponseClick(@NonNull final View clickedView, @NonNull final Response response , @NonNull final ExpandResponseState expandState, final int position, final SecondCellViewHolder holder) {
        if(response.getParentResponse() != null) {

            // The holder is pinned while its height animates so the RecyclerView does not hand it
            // to another row mid-animation; each animation end sets it back to recyclable.
            holder.setIsRecyclable(false);

            // The collapsed height is captured once, on the first click, from the visible
            // content's measured height plus title and the same three 5dp gaps used for the
            // expanded height.
            if(expandState.getCollaspedHeight() < 0 && holder.getPreviousResponseContent().getMeasuredHeight() >= 0 && holder.getPreviousResponseTitle().getHeight() >= 0) {
                int collapsedViewSize = holder.getPreviousResponseContent().getMeasuredHeight() + holder.getPreviousResponseTitle().getHeight() + ((int)DimensionHelper.convertDpToPixel(5, context))*3;
                expandState.setCollaspedHeight(collapsedViewSize);
            }
            // The isExpanded flag picks the direction; it only flips when an animation ends, so a
            // second click during the 300 ms runs toward the same target again.
            if (!expandState.isExpanded) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    // Animates from the container's current measured height to the expanded height
                    // stored during bind.
                    ValueAnimator anim = ValueAnimator.ofInt(clickedView.getMeasuredHeight(), expandState.getExpandedHeight());

                    // The full parent text is set before the animation starts, so the text is
                    // complete while the container grows.
                    holder.getPreviousResponseContent().setText(response.getParentResponse().getSpannedMessage(context, holder.getPreviousResponseContent()));

                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            // The clicked container's layout params are cast to
                            // LinearLayout.LayoutParams, so its parent must be a LinearLayout.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clickedView.getLayoutParams();
                            layoutParams.height = val;
                            clickedView.setLayoutParams(layoutParams);
                        }
                    });

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            holder.setIsRecyclable(true);
                            expandState.setIsExpanded(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                } else {
                    // Below Jelly Bean there is no animation: the hidden full-text view is swapped
                    // in and the whole list is refreshed.
                    holder.getPreviousResponseContent().setVisibility(View.GONE);
                    holder.getPreviousResponseContentHidden().setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Collapsing animates from the current height back to the height captured on
                    // the first click.
                    ValueAnimator anim = ValueAnimator.ofInt(clickedView.getMeasuredHeight(), expandState.getCollaspedHeight());
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clickedView.getLayoutParams();
                            layoutParams.height = val;
                            clickedView.setLayoutParams(layoutParams);

                        }
                    });

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only after the shrink ends is the text cut back to 100 characters,
                            // so the full text stays visible while the height falls.
                            holder.setIsRecyclable(true);
                            expandState.setIsExpanded(false);
                            // A parent whose message is null has its preview content hidden
                            // instead of being given text.
                            if(response.getParentResponse().getMessage() != null) {
                                Spanned spannedMessage = response.getParentResponse().getSpannedMessage(context, holder.getPreviousResponseContent());
                                if(spannedMessage.length() > 100) {
                                    spannedMessage = EmojiHelper.getInstance(context).formatStringWithEmoji((spannedMessage.subSequence(0,100).toString()+" ..."), holder.getPreviousResponseContent());
                                }
                                holder.getPreviousResponseContent().setText(spannedMessage);
                                holder.getPreviousResponseContent().setVisibility(View.VISIBLE);
                            }
                            else {
                                holder.getPreviousResponseContent().setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                } else {

                    // Below Jelly Bean the collapsed text is restored at once, with no height
                    // change.
                    if(response.getParentResponse().getMessage() != null) {
                        Spanned spannedMessage = response.getParentResponse().getSpannedMessage(context, holder.getPreviousResponseContent());
                        if(spannedMessage.length() > 100) {
                            spannedMessage = EmojiHelper.getInstance(context).formatStringWithEmoji((spannedMessage.subSequence(0,100).toString()+" ..."), holder.getPreviousResponseContent());
                        }
                        holder.getPreviousResponseContent().setText(spannedMessage);
                        holder.getPreviousResponseContent().setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.getPreviousResponseContent().setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Media type 0 is added as a wrap-content image and type 1 as an inflated video item; any
     * other type adds nothing to the container.
     */
    private void addMedia(@NonNull Media media, @NonNull ResponseViewHolder holder) {
        if(media.getType() == 0) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.getMediaContainer().addView(imageView);
            ImageLoader.getInstance().displayImage(media.getImageMainMobile(), imageView);
        } else if(media.getType() == 1) {
            // The video item is attached right away and filled in later, once MediaDataManager has
            // fetched the video details.
            final View videoItem = LayoutInflater.from(context).inflate(R.layout.adapter_response_video_item, holder.getMediaContainer(), false);
            holder.getMediaContainer().addView(videoItem);
            MediaDataManager.updateVideoInfos(context, media, new ModelPhpReceptionListener<Media>() {
                @Override
                public void onReceptionCompleted(final Media receivedObject, DataSource dataSource) {
                    // The reception callback is moved onto the UI thread through the weakly held
                    // activity; if that activity is gone, the item stays empty.
                    if(currentActivity != null && currentActivity.get() != null) {
                        currentActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(receivedObject.getUrlImage(), (ImageView)videoItem.findViewById(R.id.video_thumb));
                                ((TextView)videoItem.findViewById(R.id.video_title)).setText(receivedObject.getTitle());
                                // The play button opens the video's complete URL in
                                // FullWebviewActivity_.
                                videoItem.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FullWebviewActivity_.intent(context).startUrl(receivedObject.getUrlComplete()).start();
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {

                }

                @Override
                public void onReceptionFailed(String errorMessage, DataSource dataSource) {

                }
            });
        }

    }

    @Override
    public int getSmartItemCount() {
        // Counts responses plus one row for each enabled extra cell. Example: 10 responses with
        // both cells shown gives 12.
        int result = items.size();
        if(shouldDisplayLoadingCell) {
            result++;
        }
        if(shouldDisplayLazyCell) {
            result++;
        }
        return result;
    }

    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        // Until setForum's UI task has run, an empty map is returned so the base adapter has no ad
        // slots.
        return adReferences == null ? new HashMap<Integer, SmartAdViewReference>() : adReferences;
    }

    @Override
    public boolean enableAutoResizeAd() {
        return true;
    }

    @Override
    public SmartInfo getSmartInfo() {
        // Returns null when context or forum is missing, so callers of this method must handle
        // null.
        SmartInfo smartInfo = null;
        if(context != null && forum != null) {
            smartInfo = SmartAdServerAction.createCommonSmart(context);
            smartInfo.setPageId(forum.getSmartPageId() + "");
            // The target takes the form "thread=<id>t"; for a thread id of 42 it is "thread=42t".
            smartInfo.setTarget("thread=" + thread.getThreadId() + "t");
        }
        return smartInfo;
    }

    @Override
    public void smartCallCompleted() {
        // The base handling runs first, then the list refresh is posted to the banner's message
        // queue so it runs on the UI thread after the current work.
        super.smartCallCompleted();

        Log.e("AUFCOM", "SMART CALL COMPLETE");
        // With no banner built, no refresh is posted.
        if(adView != null) {
            Log.e("AUFCOM", "SMART CALL COMPLETE -> Update listview");
            adView.post(new Runnable() {
                @Override
                public void run() {
                    smartNotifyDataSetChanged();
                    Log.e("AUFCOM", "SMART CALL COMPLETE -> Update completed");
                }
            });
        }

    }

    @Override
    public int getSmartItemViewType(int position) {
        if(revertOrder) {
            position = getRevertedPosition(position);
        }
        // The loading check comes before the lazy check, so if both match the same position the
        // loading cell wins; row 0 is the opening post whenever neither extra cell is there.
        return shouldDisplayLoadingCell && position == getItemCount() - 1 ? VIEW_TYPE_LOADING_CELL :
                shouldDisplayLazyCell && position == lazyCellPosition ? VIEW_TYPE_LAZY_CELL :
                        position == 0 ? VIEW_TYPE_FIRST : VIEW_TYPE_SECOND;
    }

    /** Get the number of responses */
    public int getResponseCount() {
        // Counts only responses, not the loading, lazy or ad rows.
        return items.size();
    }

    @Override
    public long getSmartItemId(int position) {
        // Stable ids are on, so every row needs an id that stays with it. The loading cell gets -1
        // and the lazy cell gets -2. The loading cell is the last row, which is adapter position 0
        // in reverted order. The position given here does not count ads.
        final int smartCount = getSmartItemCount();
        // Reversal here uses getSmartItemCount, which excludes ads. Example: 5 smart rows,
        // position 0 maps to 4.
        if(revertOrder) {
            position = smartCount - 1 - position;
        }
        if(shouldDisplayLoadingCell && position == smartCount - 1) {
            return -1;
        }
        if(shouldDisplayLazyCell && position == lazyCellPosition) {
            return -2;
        }
        // Rows after the lazy cell read the previous items entry. Example: lazy cell at 2,
        // position 4 gives items[3]'s response id.
        return (shouldDisplayLazyCell && position > lazyCellPosition) ? items.get(position-1).getResponse().getResponseId() : items.get(position).getResponse().getResponseId();
    }

    /* View holders */

    public abstract class ResponseViewHolder extends SmartRecyclerAdapter.SmartViewHolder {
        /**
         * The base holds the views common to both response layouts; each subclass constructor
         * fills them from its own layout, and the loading and lazy holders leave them null, which
         * the bind path never touches for those types.
         */
        protected ImageView userIconImageView;
        protected TextView userLetterTextView;
        protected TextView usernameTextView;
        protected TextView dateTextView;
        protected TextView contentTextView;
        protected View alertButton;
        protected View answerButton;
        protected LinearLayout mediaContainer;

        public ResponseViewHolder(View itemView) {
            super(itemView);
        }

        public TextView getUserLetterTextView() {
            return userLetterTextView;
        }


        public ImageView getUserIconImageView() {
            return userIconImageView;
        }

        public TextView getUsernameTextView() {
            return usernameTextView;
        }

        public View getAlertButton() {
            return alertButton;
        }

        public View getAnswerButton() {
            return answerButton;
        }

        public TextView getDateTextView() {
            return dateTextView;
        }

        public TextView getContentTextView() {
            return contentTextView;
        }

        public LinearLayout getMediaContainer() {
            return mediaContainer;
        }
    }

    /**
     * Pairs a response with its expand state. Equality and hash use the Response alone, so
     * deduplication in addResponses ignores the state and keeps the wrapper already stored.
     */
    private class ResponseAdapterObject {
        private Response response;
        private ExpandResponseState expandResponseState;

        public ResponseAdapterObject(@NonNull Response response) {
            this.response = response;
            expandResponseState = new ExpandResponseState();
        }

        public Response getResponse() {
            return response;
        }

        public ExpandResponseState getExpandResponseState() {
            return expandResponseState;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ResponseAdapterObject)) return false;

            ResponseAdapterObject that = (ResponseAdapterObject) o;

            // Two wrappers are equal when both responses are null or when Response.equals says so.
            return !(getResponse() != null ? !getResponse().equals(that.getResponse()) : that.getResponse() != null);

        }

        @Override
        public int hashCode() {
            return getResponse() != null ? getResponse().hashCode() : 0;
        }
    }

    /**
     * Per-response memory for the parent preview; -1 in either height means not measured yet, and
     * bind switches from the measuring path to the fixed-height path once both are 0 or more.
     */
    private class ExpandResponseState {
        private boolean isExpanded = false;
        private int collaspedHeight = -1;
        private int expandedHeight = -1;

        public ExpandResponseState() {
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setIsExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }

        public int getExpandedHeight() {
            return expandedHeight;
        }

        public void setExpandedHeight(int expandedHeight) {
            this.expandedHeight = expandedHeight;
        }

        public int getCollaspedHeight() {
            return collaspedHeight;
        }

        public void setCollaspedHeight(int collaspedHeight) {
            this.collaspedHeight = collaspedHeight;
        }
    }

    /**
     * Holder for row 0; besides the common views it finds the title, the reply count and the
     * favorite button, which may be an ImageButton or a Button.
     */
    class FirstCellViewHolder extends ResponseViewHolder{
        private TextView responseCountTextView;
        private TextView titleTextView;
        private View favoriteButton;

        public FirstCellViewHolder(View itemView) {
            super(itemView);
            userIconImageView = (ImageView) itemView.findViewById(R.id.user_icon);
            userLetterTextView = (TextView) itemView.findViewById(R.id.user_icon_letter);
            usernameTextView = (TextView) itemView.findViewById(R.id.user_name);
            dateTextView = (TextView) itemView.findViewById(R.id.post_time);
            responseCountTextView = (TextView) itemView.findViewById(R.id.reponse_count);
            titleTextView = (TextView) itemView.findViewById(R.id.title);
            contentTextView = (TextView) itemView.findViewById(R.id.content);
            // LinkMovementMethod lets links in the opening post's text be tapped.
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            alertButton = itemView.findViewById(R.id.alert_button);
            answerButton = itemView.findViewById(R.id.answer_button);
            favoriteButton = itemView.findViewById(R.id.favorite_button);
            mediaContainer = (LinearLayout) itemView.findViewById(R.id.media_container);
        }

        public TextView getResponseCountTextView() {
            return responseCountTextView;
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public View getFavoriteButton() {
            return favoriteButton;
        }
    }

    /**
     * Holder for later rows; adds the parent preview views and two separators, one of which is
     * shown at a time by bind.
     */
    class SecondCellViewHolder extends ResponseViewHolder{
        private View previousResponseContainer;
        private TextView previousResponseTitle;
        private TextView previousResponseContent;
        private TextView previousResponseContentHidden;
        private View separatorSimple;
        private View separatorArrow;

        public SecondCellViewHolder(View itemView) {
            super(itemView);
            userIconImageView = (ImageView) itemView.findViewById(R.id.user_icon);
            userLetterTextView = (TextView) itemView.findViewById(R.id.user_icon_letter);
            usernameTextView = (TextView) itemView.findViewById(R.id.user_name);
            dateTextView = (TextView) itemView.findViewById(R.id.date);
            contentTextView = (TextView) itemView.findViewById(R.id.content);
            alertButton = itemView.findViewById(R.id.alert_button);
            answerButton = itemView.findViewById(R.id.answer_button);
            mediaContainer = (LinearLayout) itemView.findViewById(R.id.media_container);
            previousResponseContainer = itemView.findViewById(R.id.previous_response_container);
            previousResponseTitle = (TextView) itemView.findViewById(R.id.previous_response_title);
            previousResponseContent = (TextView) itemView.findViewById(R.id.previous_response_content);
            previousResponseContentHidden = (TextView) itemView.findViewById(R.id.previous_response_content_hidden);
            // The hidden text view starts visible so the first layout pass gives it a measured
            // height for the expanded-height listener.
            previousResponseContentHidden.setVisibility(View.VISIBLE);
            View separator = itemView.findViewById(R.id.discussion_feed_simple_separator);
            // The separators are looked up by id, and a field is only assigned when the lookup
            // condition passes.
            if(separator != null) {
                separatorSimple = separator;
            }
            View otherSeparator = itemView.findViewById(R.id.discussion_feed_arrow_separator);
            if(separator != null) {
                separatorArrow = otherSeparator;
            }
        }

        public TextView getPreviousResponseContentHidden() {
            return previousResponseContentHidden;
        }

        public TextView getPreviousResponseTitle() {
            return previousResponseTitle;
        }

        public TextView getPreviousResponseContent() {
            return previousResponseContent;
        }

        public View getPreviousResponseContainer() {
            return previousResponseContainer;
        }

        public View getSeparatorArrow() {
            return separatorArrow;
        }

        public View getSeparatorSimple() {
            return separatorSimple;
        }
    }

    /**
     * The loading cell has no bound data; it only shows a progress bar.
     */
    class LoadingCellViewHolder extends ResponseViewHolder{
        private ProgressBar progressBar;

        public LoadingCellViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * The lazy cell switches between a "more content" view and an in-progress view, and bind
     * resets it to "more content".
     */
    class LazyCellViewHolder extends ResponseViewHolder{

        private View loadingInProgressContainer;

        private View moreContentContainer;

        public LazyCellViewHolder(View itemView) {
            super(itemView);
            loadingInProgressContainer = itemView.findViewById(R.id.loading_in_progress);
            moreContentContainer = itemView.findViewById(R.id.more_content_container);
        }

        public View getLoadingInProgressContainer() {
            return loadingInProgressContainer;
        }

        public View getMoreContentContainer() {
            return moreContentContainer;
        }
    }

    /**
     * Marker type so the lazy-cell click callback can be passed and held apart from other click
     * listeners.
     */
    public interface OnLazyCellClickListener extends View.OnClickListener {}

    /** Convert the position. (Used when the response list is reverted)  */
    private int getRevertedPosition(int position) {
        // Mirrors a position across getItemCount. Example: with 5 rows, 0 maps to 4, 4 maps to 0
        // and 2 stays 2.
        return Math.abs(position - getItemCount() + 1);
    }

    /**
     * Returns -1 until setShouldDisplayLazyCell has accepted a position.
     */
    public int getLazyCellPosition() {
        return lazyCellPosition;
    }

}
