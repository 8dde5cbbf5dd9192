/*
 * Concrete ToastDeleteUndoView that inflates view_toast_delete_undo and binds its widgets. The
 * constructors register the instance with its own OnViewChangedNotifier. The first onFinishInflate
 * inflates the layout and notifies, and onViewChanged then looks up the message text and undo
 * button. Views created in code should come from a build method, which calls onFinishInflate so
 * the widgets are bound before the view is returned.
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
public final class ToastDeleteUndoView_
    extends ToastDeleteUndoView
    implements HasViews, OnViewChangedListener
{

    /**
     * A second onFinishInflate call skips inflation, so the layout's children are added once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ToastDeleteUndoView_(Context context) {
        super(context);
        init_();
    }

    public ToastDeleteUndoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ToastDeleteUndoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ToastDeleteUndoView build(Context context) {
        ToastDeleteUndoView_ instance = new ToastDeleteUndoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_toast_delete_undo, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one so the registration lands on
        // it, then restores whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public
    <T extends View>
    T internalFindViewById(int id) {
        // Unchecked cast; a mismatch between expected type and actual view fails with a
        // ClassCastException at the caller's assignment.
        return (T) findViewById(id);
    }

    public static ToastDeleteUndoView build(Context context, AttributeSet attrs) {
        ToastDeleteUndoView_ instance = new ToastDeleteUndoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ToastDeleteUndoView build(Context context, AttributeSet attrs, int defStyle) {
        ToastDeleteUndoView_ instance = new ToastDeleteUndoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called once the layout is in place; an id not found leaves its field null, which the
        // null checks in ToastDeleteUndoView handle.
        messageTextView = ((TextView) hasViews.internalFindViewById(R.id.message_textview));
        undoButton = ((Button) hasViews.internalFindViewById(R.id.undo_button));
    }

}
