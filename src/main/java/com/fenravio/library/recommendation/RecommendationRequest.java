/*
 * Records one recommendation query with its creation time and, once a result is set, the sticker
 * list, a success flag and the result time.
 */
package com.fenravio.library.recommendation;

import com.fenravio.library.api.model.Sticker;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class RecommendationRequest {
  /**
   * Field initializers run in every constructor, so both constructors stamp the creation time.
   */
  private long createdDate = System.currentTimeMillis();
  private long resultDate;
  private String query;
  private boolean success;
  private List<Sticker> result;

  public RecommendationRequest(String text) {
    this();
    this.query = text;
  }

  public RecommendationRequest() {
  }

  public void setResult(List<Sticker> stickers) {
    result = stickers;
    // Success only means a non-null list arrived; an empty list still counts as success.
    success = result != null;
    resultDate = System.currentTimeMillis();
  }

  public String getQuery() {
    return query;
  }

  public long getCreatedDate() {
    return createdDate;
  }

  public long getResultDate() {
    return resultDate;
  }

  public boolean isSuccess() {
    return success;
  }

  public List<Sticker> getResult() {
    return result;
  }

  /**
   * Copies every field, creation time included, but the copy shares the same result list instead
   * of cloning it.
   */
  public RecommendationRequest copy() {
    RecommendationRequest r = new RecommendationRequest(this.getQuery());
    r.createdDate = createdDate;
    r.resultDate = resultDate;
    r.success = success;
    r.result = result;
    return r;
  }
}
