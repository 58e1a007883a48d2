/*
 * Routes the footer refresh button to the adapter listener and does nothing while none is set.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

  final FindSomeoneAdapter adapter;

  RefreshClickListener(FindSomeoneAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v) {
    if (adapter.listener != null) {
      adapter.listener.onRefresh();
    }
  }
}
