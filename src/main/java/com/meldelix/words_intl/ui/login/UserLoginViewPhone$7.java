/*
 * Reports a tap on the Facebook login button to the view's listener as onFacebookLoginSelected,
 * and ignores the tap while no listener is set.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The Facebook login button of the select-login panel.
 */
final class UserLoginViewPhone$7
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$7(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    if (phone.listener != null)
      phone.listener.onFacebookLoginSelected();
  }
}
