/*
 * Passes a confirm tap on the sync-password panel to the owning view's submitSyncPassword, without
 * checking for a listener first.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The confirm button of the sync-password panel.
 */
final class UserLoginViewPhone$20
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$20(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    phone.submitSyncPassword();
  }
}
