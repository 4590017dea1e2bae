package com.quabelor.xmobile.adapter;

/**
 * The REST adapters call onFilterStarted only when a request is sent. onFilterStopped comes
 * through their notifyWatchersStopped.
 */
public interface WatchableFilter$FilterWatcher {
  /**
   * Callback for when the filter has started.
   */
  void onFilterStarted();

  /**
   * Callback for when the filter has stopped.
   */
  void onFilterStopped();
}
