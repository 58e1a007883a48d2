package com.meldelix.words_intl.ui.login;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the slide-out of a panel: the panel that slid away is hidden.
 */
final class UserLoginViewPhone$9
  implements Animation.AnimationListener
{
  final UserLoginViewPhone phone;

  final View view;

  UserLoginViewPhone$9(final UserLoginViewPhone phone, View view)
  {
    this.phone = phone;
    this.view = view;
  }

  public final void onAnimationStart(Animation animation)
  {
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationEnd(Animation animation)
  {
    view.setVisibility(View.GONE);
  }
}
