/*
 * Passes a confirm tap on the pick-username panel to the owning view's submitUsername, without
 * checking for a listener first.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The confirm button of the pick-username panel.
 */
final class UserLoginViewPhone$3
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$3(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    phone.submitUsername();
  }
}
