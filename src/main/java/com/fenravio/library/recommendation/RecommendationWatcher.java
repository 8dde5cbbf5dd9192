/*
 * Watches an EditText and asks the API for sticker recommendations as the text changes, debouncing
 * small edits. A change fires a request at once when the text is at least 3 edits away from the
 * last answered query; otherwise it schedules one 200 ms later, replacing any call still pending.
 * Only the response whose query matches currentRequest reaches the wrapped listener, and that
 * request then becomes lastRequest.
 */
package com.fenravio.library.recommendation;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class RecommendationWatcher implements TextWatcher, RecommendationListener {
  /**
   * Created without a looper argument, so it binds to the constructing thread's looper and delayed
   * calls run on that thread.
   */
  private Handler recommendationHandler = new Handler();
  private Runnable recommendationRunnable;
  /**
   * The last query that got an answer; used both to skip repeats and as the base for the edit
   * distance.
   */
  private RecommendationRequest lastRequest;
  /**
   * The query sent and still awaiting a response, or null when none is pending.
   */
  private RecommendationRequest currentRequest;
  private final RecommendationListener listener;
  private final EditText view;

  // region Life cycle

  public RecommendationWatcher(EditText view, RecommendationListener listener) {
    this.listener = listener;
    this.view = view;
  }

  // endregion

  // region Text watcher

  public void beforeTextChanged(CharSequence text, int i1, int i2, int i3) {
  }

  public void onTextChanged(CharSequence text, int i1, int i2, int i3) {
    // Empty text only cancels a pending delayed call; a request already sent still completes.
    if (text == null || text.length() == 0) {
      cancelLaterRecommendationCalls();
    } else {
      // Text identical to the last answered query or the pending one sends nothing.
      boolean isNotLastRequest = lastRequest == null || !lastRequest.getQuery().equals(text.toString());
      boolean isNotCurrentRequest = currentRequest == null || !currentRequest.getQuery().equals(text.toString());
      if (isNotLastRequest && isNotCurrentRequest) {
        callRecommendations(text.toString(), false);
      }
    }
  }

  // endregion

  // region Private low level functions

  private void callRecommendations(final CharSequence text, boolean immediate) {
    cancelLaterRecommendationCalls();
    if (immediate || shouldRequestRecommendationImmediately(view, text.toString())) {
      // Replacing currentRequest makes any response to an earlier query fail the match in
      // onStickerRecommended, so that response is dropped.
      currentRequest = new RecommendationRequest(text.toString());
      FenravioApi.get().stickerRecommendation(view, text.toString(), this);
    } else {
      callRecommendationsLater(text);
    }
  }

  private void callRecommendationsLater(final CharSequence text) {
    cancelLaterRecommendationCalls();
    recommendationRunnable = new Runnable() {
      @Override
      public void run() {
        // Passes immediate as true so the delayed call always sends, whatever the distance.
        callRecommendations(text, true);
      }
    };
    recommendationHandler.postDelayed(recommendationRunnable, 200);
  }

  private void cancelLaterRecommendationCalls() {
    if (recommendationRunnable != null) recommendationHandler.removeCallbacks(recommendationRunnable);
  }

  private boolean shouldRequestRecommendationImmediately(final EditText view, final String queryStr) {
    boolean result = false;
    if (queryStr != null && queryStr.length() != 0) {
      String lastChars = "";
      // With no previous query the text is compared against an empty string.
      if (lastRequest != null && lastRequest.getQuery() != null) {
        lastChars = lastRequest.getQuery();
      }

      // Example: after the answered query cat, typing cats is 1 edit away and waits 200 ms, while
      // dog is 3 edits away and is sent at once.
      int distance = Levenshtein.distance(queryStr, lastChars);
      if (distance >= 3) {
        result = true;
      }
    }
    return result;
  }

  public void afterTextChanged(Editable s) {
  }

  // endregion

  // region Callback from stickers request

  @Override
  public void onStickerRecommended(EditText view, String query, List<Sticker> stickers) {
    // Copies the request into lastRequest before clearing currentRequest, so the repeat check in
    // onTextChanged still sees this query afterwards.
    if (currentRequest != null && currentRequest.getQuery().equals(query)) {
      currentRequest.setResult(stickers);
      lastRequest = currentRequest.copy();
      listener.onStickerRecommended(view, query, stickers);
      currentRequest = null;
    }
  }

  // endregion
}
