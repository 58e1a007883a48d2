/*
 * Button events from adapter rows, forwarded up by the view.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.view.View;

public interface FindSomeoneAdapterListener {
  void onRefresh();
  void onTooltipClick(View v);
}
