/*
 * Toast view with a message and a connect button, laid out from toast_action_favorite_connection;
 * both setters work only once the widgets are bound.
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
 * You can customize the log in toast view here.
 */
@Deprecated
@EViewGroup(R.layout.toast_action_favorite_connection)
public class ToastConnectionView extends ToastActionView {
  //-------------------------------------------------------------------------
  // WIDGETS
  //-------------------------------------------------------------------------
  @ViewById(R.id.message_textview)
  protected TextView messageTextView;

  /**
   * Like messageTextView, stays null until the layout is inflated and bound.
   */
  @ViewById(R.id.connect_button)
  protected Button connectButton;

  public ToastConnectionView(Context context) {
    super(context);
  }

  public ToastConnectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ToastConnectionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Ignored while the text view is unbound, so a message set before inflation is not stored.
   */
  public void setMessage(String message) {
    if(this.messageTextView != null) {
      this.messageTextView.setText(message);
    }
  }

  /**
   * Attaches the listener to the connect button only; taps elsewhere on the toast are not handled,
   * and a listener set before binding is dropped.
   */
  public void setOnClickListener(View.OnClickListener listener) {
    if(this.connectButton != null) {
      this.connectButton.setOnClickListener(listener);
    }
  }
}
