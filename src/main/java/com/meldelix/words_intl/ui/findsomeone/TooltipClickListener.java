/*
 * Forwards a header tooltip button click to the adapter's listener, passing the tapped view along.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.view.View;

final class TooltipClickListener implements View.OnClickListener {

  final FindSomeoneAdapter adapter;

  TooltipClickListener(FindSomeoneAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v) {
    adapter.listener.onTooltipClick(v);
  }
}
