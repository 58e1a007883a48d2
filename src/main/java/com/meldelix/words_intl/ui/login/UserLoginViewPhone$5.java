package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The confirm button of the welcome-back (password) panel.
 */
final class UserLoginViewPhone$5
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$5(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    phone.submitWelcomePassword();
  }
}
