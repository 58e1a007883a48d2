/*
 * Listens to the incoming panel's slide. When it ends, it records which panel left and which
 * arrived, then posts the reveal of nextPanel if one is set.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;
import android.view.animation.Animation;

final class UserLoginViewPhone$10
  implements Animation.AnimationListener
{
  final UserLoginViewPhone phone;
  
  final View view;
  final View view1;
  UserLoginViewPhone$10(final UserLoginViewPhone phone,View view, View view1)
  {
    this.phone = phone;
    this.view = view;
    this.view1 = view1;
  }

  public final void onAnimationStart(Animation animation)
  {
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationEnd(Animation animation)
  {
    // Runs only after the 633 ms slide-in ends, so both fields change once the incoming panel is
    // in place.
    phone.previousPanel = view;
    phone.currentPanel = view1;

    if (phone.nextPanel != null)
      phone.post(new UserLoginViewPhone$10$1(this));
  }
}
