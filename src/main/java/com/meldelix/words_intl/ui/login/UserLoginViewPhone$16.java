package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The connect button of the GWF (email) login panel.
 */
final class UserLoginViewPhone$16
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$16(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    phone.submitLogin();
  }
}
