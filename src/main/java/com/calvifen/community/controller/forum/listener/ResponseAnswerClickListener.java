/*
 * Opens the answer-writing screen for a forum response when a view is clicked. The constructor
 * keeps the context, thread and response only through weak references. onClick reads them back,
 * and only when all three are still reachable does it start AnswerRedactionActivity_ with the
 * thread and response, asking for a result under a fixed request code. Otherwise it logs which
 * object is missing and does nothing.
 */
package com.calvifen.community.controller.forum.listener;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.calvifen.community.controller.forum.AnswerRedactionActivity_;
import com.calvifen.community.model.entity.Response;

import java.lang.ref.WeakReference;

/**
 * <p>Click Listener which can be used to REPLY to a forum {@link com.calvifen.community.model.entity.Response Response}</p>
 *
 * Example:
 * <code>
 *   ...
 *   Response response = (Response) object;
 *   // To reply to the response
 *   btReply.setOnClickListener(new ResponseAnswerClickListener(getContext(), thread, response));
 *
 *   ...
 * </code>
 */
public class ResponseAnswerClickListener implements View.OnClickListener {

    /* ATTRIBUTS */

    public static final int RESPONSE_ANSWER_CLICK_LISTENER_REQUEST_CODE = 10245;
    public static final String RESPONSE_ANSWER_CLICK_LISTENER_RESPONSE_KEY = "Response";
    /**
     * Weak references do not keep these objects alive: if nothing else holds them, get() returns
     * null after garbage collection and a click becomes a no-op.
     */
    private WeakReference<Context> contextReference;
    private WeakReference<com.calvifen.community.model.entity.Thread> threadReference;
    private WeakReference<Response> responseReference;

    /**
     * Constructor using data
     *
     * @param context
     * @param thread
     * @param response
     */
    public ResponseAnswerClickListener(@Nullable Context context,
                                       @Nullable com.calvifen.community.model.entity.Thread thread,
                                       @Nullable Response response) {
        super();
        // Null arguments are accepted; they produce references whose get() is null, which onClick
        // treats the same as an object that was collected.
        this.contextReference = new WeakReference<>(context);
        this.threadReference = new WeakReference<>(thread);
        this.responseReference = new WeakReference<>(response);
    }

    @Override
    public void onClick(View view) {
        // Checked in the order context, thread, response; only the first missing one is logged,
        // under the "AUFCOM" tag.
        if (this.contextReference.get() == null) {
            Log.e("AUFCOM", "No context instance found. Impossible to show answer Activity");
        } else if (this.threadReference.get() == null) {
            Log.e("AUFCOM", "No thread instance found. Impossible to show answer Activity");
        } else if (this.responseReference.get() == null) {
            Log.e("AUFCOM", "No response instance found. Impossible to show answer Activity");
        } else {
            // The thread and response are handed to the builder, and startForResult asks for a
            // result under request code 10245, which the caller matches in its result handling.
            AnswerRedactionActivity_.intent(this.contextReference.get())
                    .thread(this.threadReference.get())
                    .response(this.responseReference.get())
                    .startForResult(RESPONSE_ANSWER_CLICK_LISTENER_REQUEST_CODE);
        }
    }
}
