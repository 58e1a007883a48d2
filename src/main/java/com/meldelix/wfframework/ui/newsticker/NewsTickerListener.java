package com.meldelix.wfframework.ui.newsticker;

/**
 * Callbacks for news ticker events; titles and sources arrive as plain strings.
 */
public interface NewsTickerListener {
  void onDismiss();
  void onLoadingChanged(boolean loading);
  void onRefresh();

  void onSourceSelected(String source);
  
  void onRetry();
  
  void onTitleSelected(String title);
}
