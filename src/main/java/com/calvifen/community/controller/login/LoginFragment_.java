/*
 * Binds LoginFragment to its layout and routes its callbacks. onCreate installs this instance's
 * OnViewChangedNotifier, registers on it, reads the fragment arguments and sets application.
 * onCreateView falls back to inflating fragment_login, and onViewCreated fires onViewChanged,
 * which looks up the view fields, attaches click handlers and finally calls resetView.
 * onDestroyView drops the view references, login results are passed to the parent on the UI
 * thread, and FragmentBuilder_ writes the sign-up flag into the bundle that
 * injectFragmentArguments_ reads back.
 */
package com.calvifen.community.controller.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.User;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_ extends LoginFragment implements HasViews, OnViewChangedListener {

	/**
	 * Bundle key that FragmentBuilder_.showSignUpSection writes and injectFragmentArguments_ reads
	 * into the showSignUpSection field.
	 */
	public final static String SHOW_SIGN_UP_SECTION_ARG = "signup_visible_key";

	/**
	 * Root view from onCreateView; internalFindViewById searches under it and returns null while
	 * it is unset, including after onDestroyView.
	 */
	private View contentView_;
	/**
	 * Notifier owned by this instance: it collects the listener registered in init_ and is fired
	 * in onViewCreated for each new view.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public LoginFragment_() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installing this notifier first makes the registration inside init_ land on it; the
		// previous notifier is restored once super.onCreate returns so later registrations go back
		// to it.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// init_ runs before super.onCreate, so showSignUpSection and application are already set
		// when the parent's onCreate runs.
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
		// Inflation with attachToRoot false only when the parent supplies no view; the framework
		// adds the returned view to the container itself.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// References are cleared after the parent's onDestroyView, so that method can still use
		// them; afterwards the fragment keeps no link to the destroyed views.
		super.onDestroyView();
		contentView_ = null;
		loginEditText = null;
		passwordEditText = null;
		connexionButton = null;
		progressBar = null;
		keepLoginCheckbox = null;
		signUpContainer = null;
		separator = null;
		scrollView = null;
		cguScrollView = null;
		connexionInProgressTextview = null;
		forgotPasswordButton = null;
	}

	private void init_(Bundle savedInstanceState) {
		// Registers on whichever notifier is current, which onCreate has just set to
		// onViewChangedNotifier_.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
		application = AufApplication_.getInstance();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Passing this as HasViews makes onViewChanged resolve ids through internalFindViewById on
		// contentView_.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A lookup yields null if the id is absent from the layout; the listener blocks below only
		// touch views that were found.
		loginEditText = (EditText) hasViews.internalFindViewById(R.id.login_edittext);
		passwordEditText = (EditText) hasViews.internalFindViewById(R.id.password_edittext);
		connexionButton = (Button) hasViews.internalFindViewById(R.id.connexion_button);
		progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
		keepLoginCheckbox = (CheckBox) hasViews.internalFindViewById(R.id.keep_login_checkbox);
		signUpContainer = (ViewGroup) hasViews.internalFindViewById(R.id.sign_up_container);
		separator = hasViews.internalFindViewById(R.id.separator);
		scrollView = (ScrollView) hasViews.internalFindViewById(R.id.scollView);
		cguScrollView = (ScrollView) hasViews.internalFindViewById(R.id.cgu_container);
		connexionInProgressTextview = hasViews.internalFindViewById(R.id.connexion_in_progress_container);
		forgotPasswordButton = (Button) hasViews.internalFindViewById(R.id.forgot_password_button);
		// These three views are only needed to attach click handlers, so they stay local instead
		// of becoming fields.
		View view_signup_button = hasViews.internalFindViewById(R.id.signup_button);
		View view_login_close_button = hasViews.internalFindViewById(R.id.login_close_button);
		View view_login_overlay_container = hasViews.internalFindViewById(R.id.login_overlay_container);
		if (connexionButton != null) {
			connexionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					connexionClicked();
				}
			});
		}
		if (view_signup_button != null) {
			view_signup_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					signUpClicked();
				}
			});
		}
		if (view_login_close_button != null) {
			view_login_close_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeLoginPopUp();
				}
			});
		}
		// Tapping the overlay closes the popup the same way the close button does.
		if (view_login_overlay_container != null) {
			view_login_overlay_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeLoginPopUp();
				}
			});
		}
		if (forgotPasswordButton != null) {
			forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					forgotPasswordButtonCLicked();
				}
			});
		}
		// resetView runs last, after all field assignments, so it sees the bound views.
		resetView();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			// The field is written only when the key is present; otherwise showSignUpSection keeps
			// the value LoginFragment gives it.
			if (args_.containsKey(SHOW_SIGN_UP_SECTION_ARG)) {
				showSignUpSection = args_.getBoolean(SHOW_SIGN_UP_SECTION_ARG);
			}
		}
	}

	@Override
	public void onLoginSuccessfull(final User user) {
		// Whichever thread reports the result, the parent's handler runs through UiThreadExecutor
		// with zero delay so it can update views.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				LoginFragment_.super.onLoginSuccessfull(user);
			}
		}, 0L);
	}

	@Override
	public void onLoginFail(final String errorMessage) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				LoginFragment_.super.onLoginFail(errorMessage);
			}
		}, 0L);
	}

	/**
	 * build creates LoginFragment_ rather than LoginFragment, so the binding above applies, and
	 * hands it the bundle filled by the setter methods.
	 */
	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LoginFragment> {

		@Override
		public LoginFragment build() {
			LoginFragment_ fragment_ = new LoginFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ showSignUpSection(boolean showSignUpSection) {
			args.putBoolean(SHOW_SIGN_UP_SECTION_ARG, showSignUpSection);
			return this;
		}

	}
}
