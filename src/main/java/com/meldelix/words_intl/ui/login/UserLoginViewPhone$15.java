package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The cancel button of the GWF (email) login panel: back to the login options.
 */
final class UserLoginViewPhone$15
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$15(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    if (phone.listener != null)
      phone.listener.updateLoginState();
  }
}
