/*
 * Reports a cancel tap on the pick-username panel to the listener as onUsernameCancel, and ignores
 * the tap while no listener is set.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The cancel button of the pick-username panel.
 */
final class UserLoginViewPhone$4
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$4(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    if (phone.listener != null)
      phone.listener.onUsernameCancel();
  }
}
