/*
 * Passes a confirm tap on the sync-email panel to the owning view's submitSyncEmail, without
 * checking for a listener first.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The confirm button of the sync-email panel.
 */
final class UserLoginViewPhone$18
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$18(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    phone.submitSyncEmail();
  }
}
