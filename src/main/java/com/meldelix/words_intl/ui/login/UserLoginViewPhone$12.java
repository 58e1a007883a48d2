package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * Set on every login panel.
 */
final class UserLoginViewPhone$12
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$12(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    // Taps on a panel's background stop at the panel, so they do not reach the views behind it.
  }
}
