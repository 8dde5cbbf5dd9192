/*
 * Concrete ToastConnectionView that inflates its own layout and binds its widgets. Construction
 * registers the instance with a per-instance OnViewChangedNotifier. The first onFinishInflate
 * inflates toast_action_favorite_connection into this view and fires that notifier, which calls
 * onViewChanged to look up the message text and connect button. The static build methods call
 * onFinishInflate themselves and return a view ready for setMessage and setOnClickListener.
 */
package com.calvifen.community.view.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvifen.community.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class ToastConnectionView_
    extends ToastConnectionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation happen once per instance: a later onFinishInflate call only runs the
     * superclass hook and does not add the layout's children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ToastConnectionView_(Context context) {
        super(context);
        init_();
    }

    public ToastConnectionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ToastConnectionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ToastConnectionView build(Context context) {
        ToastConnectionView_ instance = new ToastConnectionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.toast_action_favorite_connection, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps in this instance's notifier so registerOnViewChangedListener
        // attaches to it, then the previous notifier is restored for any enclosing view still
        // being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public
    <T extends View>
    T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view with that id, or a
        // ClassCastException is thrown where the result is assigned.
        return (T) findViewById(id);
    }

    public static ToastConnectionView build(Context context, AttributeSet attrs) {
        ToastConnectionView_ instance = new ToastConnectionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ToastConnectionView build(Context context, AttributeSet attrs, int defStyle) {
        ToastConnectionView_ instance = new ToastConnectionView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation; an id absent from the layout leaves the field null, which the
        // setters in ToastConnectionView tolerate.
        messageTextView = ((TextView) hasViews.internalFindViewById(R.id.message_textview));
        connectButton = ((Button) hasViews.internalFindViewById(R.id.connect_button));
    }

}
