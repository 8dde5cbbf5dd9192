/*
 * Base fragment that switches among three optional views (content, progress spinner and error
 * text) so that exactly one is visible, posting each switch to the UI thread. Subclasses assign
 * the protected view fields, and any field left null is skipped. After the view is created, the
 * root container and the two indicator views decide the starting state.
 */
package com.calvifen.community.helper.smart;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class AbstractFragment extends Fragment {

    /**
     * Root container; when it is null, onViewCreated leaves every visibility untouched.
     */
    protected ViewGroup fragmentAbstractView;
    protected View contentView;
    protected ProgressBar progressBar;
    protected TextView errorView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // runOnUiThread runs at once on the UI thread, so the error state is applied first and
        // then replaced by the loading state when both the progress and error views exist; if
        // either is missing, the error state remains.
        if (fragmentAbstractView != null) {
            loadErrorView();
            if (progressBar != null && progressBar instanceof ProgressBar && errorView != null && errorView instanceof TextView) {
                loadLoadingView();
            }
        }
    }

    protected void loadErrorView() {
        // A detached fragment has no activity, so the switch is dropped without effect.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * onViewCreated uses this as the starting state once both indicator views are assigned.
     */
    protected void loadLoadingView() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Final state: content shown, spinner and error hidden; AASmartAbstractFragment overrides it
     * only to call through.
     */
    protected void loadContentView() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
