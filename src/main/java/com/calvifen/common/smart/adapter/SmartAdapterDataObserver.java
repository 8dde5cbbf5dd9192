/*
 * Wraps a RecyclerView observer and relays each adapter change to it. Content positions are first
 * turned into adapter positions through SmartRecyclerAdapter.getPositionByAddingAds, so the
 * wrapped observer sees indices that count the ads placed among the items. onChanged carries no
 * position and passes straight through.
 */
package com.calvifen.common.smart.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

final class SmartAdapterDataObserver extends RecyclerView.AdapterDataObserver {

  private RecyclerView.AdapterDataObserver baseObserver;
  private SmartRecyclerAdapter adapter;

  public SmartAdapterDataObserver(@NonNull SmartRecyclerAdapter adapter, @NonNull RecyclerView.AdapterDataObserver observer) {
    this.adapter = adapter;
    baseObserver = observer;
  }

  public RecyclerView.AdapterDataObserver getBaseObserver() {
    return baseObserver;
  }

  @Override
  public void onChanged() {
    baseObserver.onChanged();
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount) {
    // Only the start position is translated; itemCount is forwarded untranslated.
    baseObserver.onItemRangeChanged(adapter.getPositionByAddingAds(positionStart), itemCount);
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
    baseObserver.onItemRangeChanged(adapter.getPositionByAddingAds(positionStart), itemCount, payload);
  }

  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    baseObserver.onItemRangeInserted(adapter.getPositionByAddingAds(positionStart), itemCount);
  }

  @Override
  public void onItemRangeRemoved(int positionStart, int itemCount) {
    baseObserver.onItemRangeRemoved(adapter.getPositionByAddingAds(positionStart), itemCount);
  }

  @Override
  public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
    // Each end is mapped on its own, because the number of ads before the source and before the
    // target can differ.
    baseObserver.onItemRangeMoved(adapter.getPositionByAddingAds(fromPosition), adapter.getPositionByAddingAds(toPosition), itemCount);
  }
}
