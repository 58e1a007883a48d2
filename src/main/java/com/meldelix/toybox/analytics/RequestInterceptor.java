package com.meldelix.toybox.analytics;

import org.apache.http.HttpRequest;

/**
 * Lets callers add headers to or otherwise adjust analytics requests before they are sent.
 */
public interface RequestInterceptor {
  /**
   * Called after the standard headers are set, so a header set here replaces the standard one.
   */
  void decorate(HttpRequest request);
}
