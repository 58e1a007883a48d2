/*
 * Holds a source and a title, both fixed at construction; toString formats them as the title
 * followed by the source in parentheses.
 */
package com.meldelix.wfframework.ui.newsticker;

public final class NewsTickerItem {
  private final String m_source;
  private final String m_title;
  
  public NewsTickerItem(String source, String title) {
    m_source = source;
    m_title = title;
  }
  
  public final String getSource() {
    return m_source;
  }
  
  public final String getTitle() {
    return m_title;
  }
  
  @Override
  public final String toString() {
    return String.format("<NewsTickerItem: %s(%s)", m_title, m_source);
  }
}
