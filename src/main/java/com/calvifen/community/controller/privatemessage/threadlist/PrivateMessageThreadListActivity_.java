/*
 * Prepares PrivateMessageThreadListActivity around its own onCreate. application and the selected
 * thread extra are set first, then super.onCreate runs. The thread list layout is set afterwards,
 * which fires onViewChanged; that binds main_container, list_container and sliding_pane_layout and
 * then calls resetView. A per-activity OnViewChangedNotifier is current only while init_ and
 * super.onCreate run. IntentBuilder_ builds and starts the launch Intent, and
 * selectedMessageThead(...) writes the key that injectExtras_ reads at creation and on every
 * setIntent.
 */
package com.calvifen.community.controller.privatemessage.threadlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.support.v4.widget.SlidingPaneLayout;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.privatemessage.MessageThread;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the application, the selected thread extra and the views into
 * PrivateMessageThreadListActivity. list_container and sliding_pane_layout only exist in the
 * two-pane layout, so those fields stay null otherwise.
 */
@SuppressLint("Registered")
public final class PrivateMessageThreadListActivity_
    extends PrivateMessageThreadListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * An Intent built by hand must use this exact key string; otherwise injectExtras_ finds no key
     * and selectedMessageThead is left unchanged.
     */
    public final static String SELECTED_MESSAGE_THEAD_EXTRA = "selectedMessageThead";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current, so registerOnViewChangedListener in init_
        // attaches the activity to it rather than to whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the application and extras are already in fields
        // when superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier is restored right after super.onCreate, so later registrations do
        // not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after super.onCreate, is what triggers onViewChanged for the
        // first time.
        setContentView(R.layout.activity_private_message_thread_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look ids up in the activity's current hierarchy; an id missing from
        // the layout gives null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AufApplication_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify after the layout is applied, so any later layout change binds
        // all three view fields again and calls resetView again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PrivateMessageThreadListActivity_.IntentBuilder_ intent(Context context) {
        return new PrivateMessageThreadListActivity_.IntentBuilder_(context);
    }

    public static PrivateMessageThreadListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PrivateMessageThreadListActivity_.IntentBuilder_(fragment);
    }

    public static PrivateMessageThreadListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new PrivateMessageThreadListActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the current layout stay null.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.main_container));
        listContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.list_container));
        slidingPaneLayout = ((SlidingPaneLayout) hasViews.internalFindViewById(R.id.sliding_pane_layout));
        // resetView runs only after all three fields are assigned from the current layout, so it
        // never sees a view left over from an earlier layout.
        resetView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        boolean returnValue_;
        // Home calls showMenu, menu_profile calls showRightMenu and menu_new_message calls
        // showNewThread. Each of these is reported as handled no matter what the method does; any
        // other id is left to super.
        if (itemId_ == android.R.id.home) {
            showMenu();
            returnValue_ = true;
        } else if (itemId_ == R.id.menu_profile) {
            showRightMenu();
            returnValue_ = true;
        } else if (itemId_ == R.id.menu_new_message) {
            showNewThread();
            returnValue_ = true;
        } else {
            returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    private void injectExtras_() {
        // With no extras the bundle is null and the field keeps its current value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // selectedMessageThead is overwritten only when the key exists; a stored value of
            // another type fails the MessageThread cast with ClassCastException.
            if (extras_.containsKey(SELECTED_MESSAGE_THEAD_EXTRA)) {
                this.selectedMessageThead = ((MessageThread) extras_.getSerializable(SELECTED_MESSAGE_THEAD_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again after the Intent is replaced; a new Intent without the key leaves
        // the earlier selection in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builds the launch Intent and remembers a fragment origin, so startForResult can send the
     * result back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PrivateMessageThreadListActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PrivateMessageThreadListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), which needs the fragment to be
            // attached.
            super(fragment.getActivity(), PrivateMessageThreadListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PrivateMessageThreadListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The first non-null origin wins: support fragment, then platform fragment, then the
            // context. A non-Activity context is started without a request code and gets no
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options overload is used only from API 16 (Jelly Bean) on; below that,
                    // lastOptions is not passed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The PostActivityStarter is built from the same context that started the activity.
            return new PostActivityStarter(context);
        }

        /**
         * Writes the thread under SELECTED_MESSAGE_THEAD_EXTRA; injectExtras_ reads it in init_,
         * before super.onCreate.
         */
        public PrivateMessageThreadListActivity_.IntentBuilder_ selectedMessageThead(MessageThread selectedMessageThead) {
            return super.extra(SELECTED_MESSAGE_THEAD_EXTRA, selectedMessageThead);
        }

    }

}
