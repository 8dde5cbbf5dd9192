/*
 * Extends LoginActivity. On creation it copies the two sign-in/sign-up label strings, the
 * application instance and two boolean extras into fields, then sets the content layout, which
 * binds the container view and calls resetView. Any later setContentView call binds the view and
 * resets again, and setIntent reads the extras again. The nested builder writes the same extra
 * keys that injectExtras_ reads, and starts the screen from an activity, a plain context or either
 * kind of fragment.
 */
package com.calvifen.community.controller.login;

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
import android.content.res.Resources;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects resources, extras and views into LoginActivity. Start the screen
 * through intent(...) so these keys are used.
 */
@SuppressLint("Registered")
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Both the builder and injectExtras_ use these keys, so a key changed on one side alone is
     * silently ignored on the other.
     */
    public final static String SHOW_SIGN_UP_SECTION_EXTRA = "signup_visible_key";
    public final static String LOAD_SIGN_UP_EXTRA = "signup_key";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once init_ has registered this
        // activity on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the application and extras are already in fields
        // when superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView comes after super.onCreate, so container is still null while the
        // superclass's onCreate runs. The layout call then fires onViewChanged.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id that is not in the current content view, which is how a missing
        // view becomes a null field.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both strings are read from resources on each onCreate, so they follow the current
        // configuration.
        Resources resources_ = this.getResources();
        loginString = resources_.getString(R.string.se_connecter);
        signupString = resources_.getString(R.string.creer_un_compte);
        application = AufApplication_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change binds container again and calls resetView once more, so resetView
        // can run several times during the activity's life.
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

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new LoginActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the current layout stay null.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.login_container));
        resetView();
    }


    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, and both flags then keep their
        // current values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked separately. A key missing from the bundle leaves that field
            // unchanged rather than setting it to false.
            if (extras_.containsKey(SHOW_SIGN_UP_SECTION_EXTRA)) {
                this.showSignUpSection = extras_.getBoolean(SHOW_SIGN_UP_SECTION_EXTRA);
            }
            if (extras_.containsKey(LOAD_SIGN_UP_EXTRA)) {
                this.loadSignUp = extras_.getBoolean(LOAD_SIGN_UP_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The new intent's extras are applied over the current fields, so a flag absent from the
        // new intent keeps the value from the earlier one.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so that
            // startForResult launches through the fragment instead of its activity.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support fragment, framework fragment, an
            // Activity context, then any other context. Only the support-fragment call leaves out
            // lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload that takes an options bundle is used only on API 16 and above.
                    // Older devices start without the options.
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
                        // A context that is not an Activity cannot receive a result, so this path
                        // ignores requestCode and makes a plain start.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public LoginActivity_.IntentBuilder_ showSignUpSection(boolean showSignUpSection) {
            return super.extra(SHOW_SIGN_UP_SECTION_EXTRA, showSignUpSection);
        }

        public LoginActivity_.IntentBuilder_ loadSignUp(boolean loadSignUp) {
            return super.extra(LOAD_SIGN_UP_EXTRA, loadSignUp);
        }

    }

}
