package com.meldelix.wfframework.ui.newsticker;

/**
 * Callbacks for news ticker events: page load start and end, the ticker shown and hidden, a tapped
 * link and a URL that no activity could open.
 */
public interface NewsTickerListener {
  void onLoadStarted();

  void onLoadFinished(boolean hasItems);

  void onTickerShow();

  void onTickerHide();

  void onLinkClicked(String url);

  void onFilterChanged(String filter);
}
