/*
 * Binds SignUpFragment to fragment_signup and moves its UI work onto the UI thread. onCreate
 * registers this instance on its own OnViewChangedNotifier and sets application, onCreateView
 * inflates the layout when the parent returns none, and onViewCreated fires onViewChanged to look
 * up the view fields, attach click handlers and call resetView. onDestroyView drops the view
 * references. The parent's @UiThread methods, including the UserWS callbacks, are overridden to
 * run the parent body through UiThreadExecutor, and FragmentBuilder_ creates this subclass with
 * its argument bundle.
 */
package com.calvifen.community.controller.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpFragment_ extends SignUpFragment implements HasViews, OnViewChangedListener {

	/**
	 * Root view searched by internalFindViewById; null before onCreateView and after
	 * onDestroyView, in which case each lookup returns null.
	 */
	private View contentView_;
	/**
	 * Per-instance notifier that receives this listener during onCreate and is fired from
	 * onViewCreated.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public SignUpFragment_() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Making this notifier current lets init_ register on it; the earlier notifier is put back
		// once super.onCreate has run.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated here only if the parent produced no view, without attaching it to
		// container.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_signup, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// The parent's onDestroyView runs while the fields are still set; clearing them afterwards
		// keeps destroyed views from being held, which is why the callbacks check getView first.
		super.onDestroyView();
		contentView_ = null;
		scrollview = null;
		confirmContainer = null;
		progressBar = null;
		signUpButton = null;
		loginEditText = null;
		emailEditText = null;
		passwordEditText = null;
		confirmPasswordEditText = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// application is taken from the AufApplication_ singleton rather than from the fragment's
		// context.
		application = AufApplication_.getInstance();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged with this as HasViews, so ids are resolved under contentView_.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Any id missing from the layout leaves its field null; click handlers below are attached
		// only to views that were found.
		scrollview = hasViews.internalFindViewById(R.id.scrollview);
		confirmContainer = hasViews.internalFindViewById(R.id.confirm_container);
		progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
		signUpButton = (Button) hasViews.internalFindViewById(R.id.signup_button);
		loginEditText = (EditText) hasViews.internalFindViewById(R.id.login_edittext);
		emailEditText = (EditText) hasViews.internalFindViewById(R.id.email_edittext);
		passwordEditText = (EditText) hasViews.internalFindViewById(R.id.password_edittext);
		confirmPasswordEditText = (EditText) hasViews.internalFindViewById(R.id.confirm_password_edittext);
		// Views used only for click handling stay local instead of becoming fields.
		View view_signup_close_button = hasViews.internalFindViewById(R.id.signup_close_button);
		View view_signup_overlay_container = hasViews.internalFindViewById(R.id.signup_overlay_container);
		View view_back_button = hasViews.internalFindViewById(R.id.back_button);
		if (signUpButton != null) {
			signUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					validateForm();
				}
			});
		}
		if (view_signup_close_button != null) {
			view_signup_close_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeLoginPopUp();
				}
			});
		}
		if (view_signup_overlay_container != null) {
			view_signup_overlay_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeLoginPopUp();
				}
			});
		}
		if (view_back_button != null) {
			view_back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					backClicked();
				}
			});
		}
		// Called after all lookups so resetView can rely on scrollview and confirmContainer being
		// set.
		resetView();
	}

    @Override
    protected void disableUiComponents() {
        // Honours @UiThread on the parent method: its body runs via UiThreadExecutor with zero
        // delay, so signup can call it from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run(){
                SignUpFragment_.super.disableUiComponents();
            }
        }, 0L);
    }

    @Override
    protected void enableUiComponents() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run(){
                SignUpFragment_.super.enableUiComponents();
            }
        }, 0L);
    }

    @Override
    public void onReceptionCompleted(final String receivedObject, final DataSource dataSource) {
        // The web service result is handed to the parent on the UI thread, where it changes views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run(){
                SignUpFragment_.super.onReceptionCompleted(receivedObject,dataSource);
            }
        }, 0L);
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run(){
                SignUpFragment_.super.onReceptionFailed(error,dataSource);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SignUpFragment> {

		@Override
		public SignUpFragment build() {
			// build returns this subclass so the view binding and thread routing apply, and passes
			// it the builder's arguments.
			SignUpFragment_ fragment_ = new SignUpFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
