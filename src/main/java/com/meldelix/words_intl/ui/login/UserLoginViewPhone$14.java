/*
 * Forwards a tap on the support link to the view's listener as a help request, and does nothing
 * while no listener is set.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The support link below the panels.
 */
final class UserLoginViewPhone$14
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$14(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    if (phone.listener != null)
      phone.listener.onHelpSelected();
  }
}
