/*
 * Reports a cancel tap on the welcome-back panel to the listener as onPasswordBack, and ignores
 * the tap while no listener is set.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The cancel button of the welcome-back (password) panel.
 */
final class UserLoginViewPhone$6
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$6(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    if (phone.listener != null)
      phone.listener.onPasswordBack();
  }
}
