/*
 * Toast view offering an undo action: a message text plus an undo button, laid out from
 * view_toast_delete_undo. Both setters do nothing until their widget is bound.
 */
package com.calvifen.community.view.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvifen.community.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * You can customize the delete/undo toast view here. Use this toast as a style example for your own ToastActionView.
 */
@Deprecated
@EViewGroup(R.layout.view_toast_delete_undo)
public class ToastDeleteUndoView extends ToastActionView {
  //-------------------------------------------------------------------------
  // WIDGETS
  //-------------------------------------------------------------------------

  @ViewById(R.id.message_textview)
  protected TextView messageTextView;

  /**
   * Stays null until the layout is inflated and bound, like messageTextView.
   */
  @ViewById(R.id.undo_button)
  protected Button undoButton;


  //-------------------------------------------------------------------------
  // CONSTRUCTORS
  //-------------------------------------------------------------------------

  public ToastDeleteUndoView(Context context) {
    super(context);
  }

  public ToastDeleteUndoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ToastDeleteUndoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * While the text view is unbound the message is discarded, not kept for later.
   */
  public void setMessage(String message) {
    if(this.messageTextView != null) {
      this.messageTextView.setText(message);
    }
  }

  /**
   * Clicks reach the listener only through the undo button, not the rest of the toast; a listener
   * passed before binding is lost.
   */
  public void setOnClickListener(View.OnClickListener listener) {
    if(this.undoButton != null) {
      this.undoButton.setOnClickListener(listener);
    }
  }
}
