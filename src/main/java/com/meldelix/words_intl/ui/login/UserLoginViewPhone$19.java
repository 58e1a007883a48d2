package com.meldelix.words_intl.ui.login;

import android.view.View;

/**
 * The cancel button of the sync-password panel: back to the sync-email panel.
 */
final class UserLoginViewPhone$19
  implements View.OnClickListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$19(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onClick(View view)
  {
    if (phone.listener != null)
      phone.listener.onSyncBack();
  }
}
