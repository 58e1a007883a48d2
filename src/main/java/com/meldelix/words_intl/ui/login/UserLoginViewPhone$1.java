/*
 * Slides the login box in once, on the first global layout pass after this listener is registered.
 * The animationDone flag on the phone view gates it, so later layout passes and extra listeners do
 * nothing.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.meldelix.words_intl.R;

final class UserLoginViewPhone$1
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final UserLoginViewPhone phone;

  UserLoginViewPhone$1(final UserLoginViewPhone phone)
  {
    this.phone = phone;
  }

  public final void onGlobalLayout()
  {
    if (!phone.animationDone)
    {
      phone.animationDone = true;

      // Slide the login box in from below, once
      View v = phone.findViewById(R.id.relative_user_login);
      // Starts two box heights below the resting place and ends at it. For example, a 200-pixel
      // box starts 400 pixels down.
      TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 2 * v.getHeight(), 0.0F);

      animation.setDuration(833L);
      animation.setInterpolator(new AccelerateDecelerateInterpolator());

      ((ViewGroup)v.getParent()).setAnimationCacheEnabled(false);
      v.startAnimation(animation);
    }
  }
}
