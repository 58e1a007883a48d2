/*
 * Shows the splash screen over a hidden content view for two seconds, then hands off to
 * UserLoginViewPhone$11$1 to swap them. If either view is missing from the layout, nothing
 * happens.
 */
package com.meldelix.words_intl.ui.login;

import android.widget.RelativeLayout;

import com.meldelix.words_intl.R;

final class UserLoginViewPhone$11
  implements Runnable
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$11(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void run()
  {
    RelativeLayout splashView = (RelativeLayout)phone.findViewById(R.id.splash_screen);
    if (splashView != null)
    {
      RelativeLayout contentView = (RelativeLayout)phone.findViewById(R.id.content_view);
      if (contentView != null)
      {
        // INVISIBLE hides the content but keeps its space in layout.
        contentView.setVisibility(RelativeLayout.INVISIBLE);
        splashView.setVisibility(RelativeLayout.VISIBLE);
        phone.postDelayed(new UserLoginViewPhone$11$1(this, contentView, splashView), 2000L);
      }
    }
  }
}
