package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The cancel button of the sync-email panel: the account sync is declined.
 */
final class UserLoginViewPhone$17
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$17(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    if (phone.listener != null)
      phone.listener.onSyncDeclined();
  }
}
