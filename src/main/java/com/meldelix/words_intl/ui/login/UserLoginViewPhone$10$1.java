/*
 * Reveals the phone view's nextPanel once a panel slide has ended.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;

final class UserLoginViewPhone$10$1
  implements Runnable
{
  final UserLoginViewPhone$10 owner;

  UserLoginViewPhone$10$1(final UserLoginViewPhone$10 owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    owner.phone.nextPanel.setVisibility(View.VISIBLE);
  }
}
