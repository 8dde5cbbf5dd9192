package com.calvifen.community.controller.forum.listener;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.ResponseWS;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Listener usefull to add a {@link com.calvifen.community.model.entity.Thread Thread}
 * to/remove a {@link com.calvifen.community.model.entity.Thread Thread} from the favorite list
 *
 *
 * Example:
 * <code>
 *   ...
 *   // Use this listener in case of the user
 *   mLastReadResponse = getActivity().getIntent().getParcelableExtra(THREAD_FRAGMENT_LAST_READ_RESPONSE);
 *
 *   mThreadFavoriteClickListener = new ThreadFavoriteClickListener(getActivity(), mThread, getActivity());
 *   mThreadFavoriteClickListener.setListener(this);
 *   mThreadFavoriteClickListener.setLastReadResponse(mLastReadResponse);
 *   mIvPoster.setOnClickListener(mThreadFavoriteClickListener);
 *
 *   ...
 * </code>
 */
public class ThreadFavoriteClickListener implements View.OnClickListener {

    /* ATTRIBUTS */

    private WeakReference<Context> contextReference;
    /**
     * Held weakly so a listener kept by a view does not keep the thread or context alive; every
     * entry point re-checks them.
     */
    private WeakReference<com.calvifen.community.model.entity.Thread> threadReference;
    /**
     * Stays null until setLastReadResponse is called.
     */
    private WeakReference<Response> lastReadResponseReference;
    /**
     * Stays null when no activity is given; a logged-out user then gets no login snackbar, and add
     * or remove stop with a log warning instead.
     */
    private WeakReference<Activity> activityReference;
    private OnAddFavoriteListener addFavoriteListener;


    /* CONSTRUCTOR */

    /**
     * Constructor using the context to show message if an error occurs
     *
     * @param context Application context (can not be <code>null</code>)
     * @param thread Thread to favorite (can not be <code>null</code>)
     */
    public ThreadFavoriteClickListener(@NonNull final Context context,
                                       @NonNull final com.calvifen.community.model.entity.Thread thread) {
        super();
        this.contextReference = new WeakReference<>(context);
        this.threadReference = new WeakReference<>(thread);
    }

    /**
     * Constructor using the activity to show message if an error occurs
     *
     * @param context Application context (can not be <code>null</code>)
     * @param thread Thread to favorite (can not be <code>null</code>)
     * @param activity Activity which will be used to show the login popup (can be <code>null</code>)
     */
    public ThreadFavoriteClickListener(@NonNull final Context context,
                                       @NonNull final com.calvifen.community.model.entity.Thread thread, @Nullable final Activity activity) {
        super();
        this.contextReference = new WeakReference<>(context);
        this.threadReference = new WeakReference<>(thread);
        if (activity != null) {
            this.activityReference = new WeakReference<>(activity);
        }
    }

    /* METHODS */

    /**
     * Method to set the last read response.
     * In case of adding the thread to the favorite list, it will be used to set the last read
     * response ID
     *
     * @param lastReadResponse Last read response
     */
    public void setLastReadResponse(@Nullable final Response lastReadResponse) {
        // A response set here takes priority over the thread's stored id when the thread is added.
        this.lastReadResponseReference = new WeakReference<>(lastReadResponse);
    }

    /**
     * Method to set the {@link OnAddFavoriteListener Listener} which will be called to send an
     * action feedback
     *
     * @param listener Listener which will be called to send an action feedback
     */
    public void setListener(final OnAddFavoriteListener listener) {
        this.addFavoriteListener = listener;
    }

    /**
     * Method to add the thread to the favorite list
     *
     * @param clickedView View on which user clicked (required for {@link Snackbar} showing)
     */
    public void addToFavorite(@NonNull final View clickedView) {

        // Contexte is needed, quit if none instance
        final Context context = this.contextReference.get();
        if (context == null) {
            Log.w("AUFCOM", "No context provided. Impossible to add the thread " +
                    "to the favorite list");
            return;
        }

        // Thread to bookmark is needed, quit if none instance
        final com.calvifen.community.model.entity.Thread thread = this.threadReference.get();
        if (thread == null) {
            Log.w("AUFCOM", "No thread provided. Impossible to add the thread " +
                    "to the favorite list");
            return;
        }

        // User must be logged
        if (!LoginHelper.isUserLoggedIn(context)) {
            Log.w("AUFCOM", "User not logged. Impossible to add the thread " +
                    "to the favorite list");
            return;
        }

        // Set last read response ID using most robust method
        if (this.lastReadResponseReference != null
                && this.lastReadResponseReference.get() != null) {
            // The explicit last read response wins over whatever id the thread already holds.
            this.threadReference.get().setLastReadResponseId(this.lastReadResponseReference
                    .get().getResponseId());
            doAddToFavorite(clickedView);
        } else if (thread.getLastReadResponseId() == -1) {
            // With no id at all (-1), the thread's first response is fetched and used as the last
            // read one; the add request waits for that fetch.
            ResponseWS.getFirstResponses(this.contextReference.get(),
                    this.threadReference.get(), new ModelPhpReceptionListener<List<Response>>() {
                        @Override
                        public void onReceptionCompleted(final List<Response> receivedObject,
                                                         final DataSource dataSource) {

                            // Extract first response and set last response ID
                            if (receivedObject != null && receivedObject.size() >= 1) {
                                // With an empty list, or once the thread has been collected,
                                // nothing is added and no listener callback fires.
                                Response firstResponse = receivedObject.get(0);
                                if (ThreadFavoriteClickListener.this.threadReference != null
                                        && ThreadFavoriteClickListener.this.threadReference.get() != null) {
                                    ThreadFavoriteClickListener.this.threadReference.get()
                                            .setLastReadResponseId(firstResponse.getResponseId());

                                    // Add the thread to the favorite list now
                                    doAddToFavorite(clickedView);
                                }
                            }
                        }

                        @Override
                        public void onReceptionFailed(final String failMessage,
                                                      final DataSource dataSource) {
                            // A failed fetch is reported to the listener as a failed favorite
                            // request.
                            if (ThreadFavoriteClickListener.this.addFavoriteListener != null) {
                                ThreadFavoriteClickListener.this.addFavoriteListener
                                        .onAddFavoriteRequestFail();
                            }
                        }

                        @Override
                        public void onLinkInfoReady(final LinkInfo linkInfo) {
                            // Do nothing
                        }
                    });
        } else {
            // Any id other than -1 is sent unchanged.
            doAddToFavorite(clickedView);
        }
    }

    /**
     * Method to remove a thread from the favorite list using the last read response informations
     *
     * @param clickedView View clicked.
     */
    public void removeFomFavorite(@NonNull final View clickedView) {

        // Contexte is needed, quit if none instance
        final Context context = this.contextReference.get();
        if (context == null) {
            Log.w("AUFCOM", "No context provided. Impossible to add the thread " +
                    "to the favorite list");
            return;
        }

        // Thread to bookmark is needed, quit if none instance
        final com.calvifen.community.model.entity.Thread thread = this.threadReference.get();
        if (thread == null) {
            Log.w("AUFCOM", "No thread provided. Impossible to add the thread " +
                    "to the favorite list");
            return;
        }

        // User must be logged
        if (!LoginHelper.isUserLoggedIn(context)) {
            Log.w("AUFCOM", "User not logged. Impossible to add the thread " +
                    "to the favorite list");
            return;
        }

        // Set last read response ID to remove it from the favorite list
        thread.setLastReadResponseId(-1);
        // Removal reuses the add request: an id of -1 marks the thread as removed, so the
        // completion callback reports addedToFavorite as false.
        doAddToFavorite(clickedView);
    }

    /**
     * Method used to add the thread to the favorite list (does some checking)
     *
     * @param clickedView View clicked.
     */
    private void doAddToFavorite(@NonNull final View clickedView) {

        // Contexte is needed, quit if none instance
        final Context context = this.contextReference.get();
        // Checked again because this also runs later from the network callback, when the
        // references may have been collected.
        if (context == null) {
            Log.w("AUFCOM", "No context provided. Impossible to add the thread " +
                    "to the favorite list");
            return;
        }

        // Thread to bookmark is needed, quit if none instance
        final com.calvifen.community.model.entity.Thread thread = this.threadReference.get();
        if (thread == null) {
            Log.w("AUFCOM", "No thread provided. Impossible to add the thread " +
                    "to the favorite list");
            return;
        }

        // User must be logged
        if (this.contextReference != null && this.contextReference.get() != null
                && this.activityReference != null && this.activityReference.get() != null
                && !LoginHelper.isUserLoggedIn(this.contextReference.get())) {
            // Shown only when an activity was given and the user is logged out; the action offers
            // to log in.
            final Snackbar snackbar = Snackbar.make(clickedView, R.string.ajout_discussion_connexion,
                    Snackbar.LENGTH_SHORT);
            snackbar.setAction(R.string.se_connecter, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (ThreadFavoriteClickListener.this.activityReference != null
                            && ThreadFavoriteClickListener.this.activityReference.get() != null
                            && ThreadFavoriteClickListener.this.activityReference.get() instanceof AufActivity) {
                        // The login popup needs an AufActivity; with any other activity, tapping
                        // the action does nothing.
                        LoginHelper.showLoginPopup((AufActivity) ThreadFavoriteClickListener.this.activityReference
                                .get(), true);
                    }
                }
            });
            snackbar.show();
        } else {

            // Add thread to favorite list
            final User connectedUser = LoginHelper.getUserStoredInfos(this.contextReference.get());
            ThreadDataManager.addThreadToFavorite(context, thread, connectedUser,
                    new ModelPhpReceptionListener<Boolean>() {

                        @Override
                        public void onReceptionCompleted(final Boolean receivedObject, final DataSource dataSource) {
                            if (ThreadFavoriteClickListener.this.addFavoriteListener
                                    != null) {
                                // addedToFavorite is derived from the id sent, not from
                                // receivedObject: -1 after a removal gives false, an id of 0 or
                                // more gives true.
                                ThreadFavoriteClickListener.this.addFavoriteListener
                                        .onAddFavoriteRequestCompleted(thread,
                                                thread.getLastReadResponseId() >= 0);
                            }
                        }

                        @Override
                        public void onReceptionFailed(final String failMessage,
                                                      final DataSource dataSource) {
                            if (ThreadFavoriteClickListener.this.addFavoriteListener
                                    != null) {
                                ThreadFavoriteClickListener.this.addFavoriteListener
                                        .onAddFavoriteRequestFail();
                            }
                        }

                        @Override
                        public void onLinkInfoReady(final LinkInfo linkInfo) {
                            // Do nothing
                        }
                    });
        }
    }

    /* Override onClick method */

    @Override
    public void onClick(final View view) {
        // A missing thread is reported to the listener as a failure; a missing context is only
        // caught later, inside add or remove.
        if (this.threadReference == null|| this.threadReference.get() == null) {
            Log.e("AUFCOM", "Impossible to change favorite status: No thread instance provided");
            if (this.addFavoriteListener != null) {
                this.addFavoriteListener.onAddFavoriteRequestFail();
            }
        } else if (this.contextReference != null && this.contextReference.get() != null
                && this.activityReference != null && this.activityReference.get() != null
                && !LoginHelper.isUserLoggedIn(this.contextReference.get())) {
            // Same login prompt as in doAddToFavorite, shown before any request is attempted.
            final Snackbar snackbar = Snackbar.make(view, R.string.ajout_discussion_connexion,
                    Snackbar.LENGTH_SHORT);
            snackbar.setAction(R.string.se_connecter, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (ThreadFavoriteClickListener.this.activityReference != null
                            && ThreadFavoriteClickListener.this.activityReference.get() != null
                            && ThreadFavoriteClickListener.this.activityReference.get() instanceof AufActivity) {
                        LoginHelper.showLoginPopup((AufActivity) ThreadFavoriteClickListener.this.activityReference
                                .get(), true);
                    }
                }
            });
            snackbar.show();
        } else if (this.threadReference.get().getLastReadResponseId() <= 0) {
            addToFavorite(view);
        } else {
            removeFomFavorite(view);
        }
    }

    /* INNER LISTENER DECLARATION */

    /**
     * Listener which can be used to send to a listener the result of the request when adding the
     * thread to the favorite list
     */
    public interface OnAddFavoriteListener {

        /**
         * This method is called when the request to add/remove a thread to/from the favorite list
         * has been successful
         *
         * @param thread Thread add/removed to/from the favorite list
         * @param addedToFavorite <code>true</code> the thread has been added,
         *                        <code>false</code> otherwise
         */
        void onAddFavoriteRequestCompleted(final com.calvifen.community.model.entity.Thread thread,
                                           final boolean addedToFavorite);

        /**
         * This method is called when the request to add/remove a thread to/from the favorite list
         * has for some reason failed
         */
        void onAddFavoriteRequestFail();
    }
}
