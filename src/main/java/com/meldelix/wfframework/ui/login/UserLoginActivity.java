/*
 * Entry screen that either skips straight to the game list or shows the login fragment. onCreate
 * skips the login screen when no upgrade is required, a current user exists and the network is
 * available. Otherwise the root fragment is built with the deauthorized flag from the launching
 * intent. When Facebook finds no user, GWFSyncActivity is started for request 1001, and
 * onActivityResult passes its result to the fragment's storeError. Facebook login requests are
 * throttled, so a request within 1.5 seconds of the last shown dialog is dropped.
 */
package com.meldelix.wfframework.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Presentation Logic for the Login Screen
 */
public class UserLoginActivity extends RootActivity implements LoginScreenListener
{
   /**
    * Time in milliseconds of the last request that opened the dialog; 0 means there has been none
    * yet.
    */
   private long lastAttemptTime = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      finishRequested = false;

      // If any check fails, the login screen is kept, so a required upgrade always shows it.
      boolean startThisActivity = true;
      if( !ServiceLocator.getPlayerModel().isUpgradeRequired() ) {
         ServiceLocator.getMainModel().hasCurrentUser();
         if( ServiceLocator.getMainModel().hasCurrentUser() && FileUtils2.isNetworkAvailable(this) ) {
            startThisActivity = false;
         }
      }

      if( startThisActivity )
      {
         setContentView(getLayoutId());
         ensureRootFragment();
      }
      else {
         // The fragment argument is null here because no fragment was created, and onLoginComplete
         // does not use it.
         onLoginComplete(null);
      }
   }

   @Override
   protected final void onSessionInvalid()
   {
   }

   @Override
   protected final boolean isActivityAllowed()
   {
      return true;
   }

   @Override
   protected final DialogHostFragment createRootFragment()
   {
      // A missing extra defaults to false; the value is passed to the fragment under the same key.
      boolean userDeauthorized = getIntent().getBooleanExtra(DeauthorizedReason.UserDeauthorized.name(), false);

      Bundle args = new Bundle();
      args.putBoolean(DeauthorizedReason.UserDeauthorized.name(), userDeauthorized);

      BaseLoginFragment fragment = FragmentFactory.getInstance().createLoginFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   protected final boolean shouldSyncOnResume()
   {
      return false;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      BaseLoginFragment fragment = (BaseLoginFragment)getRootFragment();
      Log.d("UserLoginActivity", String.format("onActivityResult: %d %d", requestCode, resultCode));

      // 1001 matches the request code used in onFacebookUserNotFound. Null data there means the sync
      // screen was canceled.
      if (requestCode == 32665) {
         fragment.storeActivityResult(requestCode, resultCode, data);
      }
      else if (requestCode == 1001)
      {
         // Result of the GWF sync activity
         if (data == null)
            fragment.storeError(resultCode, null, null);
         else
         {
            // resultCode is passed through unchanged, together with the email and password extras
            // that GWFSyncActivity.onSubmit sets.
            fragment.storeError(resultCode,
                    data.getStringExtra(LoginField.UserEmail.name()),
                    data.getStringExtra(LoginField.UserPassword.name()));
         }
      }
      else {
         // Request codes other than the two above go to the base class.
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   public final void onConnectionDeclined()
   {
      finish();
   }

   @Override
   public void onLoginComplete(BaseLoginFragment fragment)
   {
      // Start the game list activity
      Intent gameListIntent = new Intent(this, ActivityRegistry.getInstance().getGameListActivity());
      startActivityForResult(gameListIntent, 0);
      com.meldelix.toybox.ServiceLocator.getPreferences().pause();
      finish();
   }

   public void onHelpClicked()
   {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WFApplication.getInstance().getHelpUrl()));
      startActivity(intent);
   }

   public final void onTermsClicked()
   {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WFApplication.getInstance().getTermsOfServiceUrl()));
      startActivity(intent);
   }

   @Override
   public final void onFacebookUserNotFound(UserLoginFragment fragment)
   {
      Intent gwfSyncIntent = new Intent(this, GWFSyncActivity.class);
      // The request code 1001 must match the branch in onActivityResult that reads the sync
      // credentials.
      startActivityForResult(gwfSyncIntent, 1001);
   }

   @Override
   public final void startLogin()
   {
      // The login fragment is this activity's root and already shows the login.
   }

   @Override
   public final void requestFacebookLogin(BaseLoginFragment fragment, LifecycleCallback callback)
   {
      // Example: with the last dialog shown at 10,000 ms, a call at 11,000 fails the check (10,000
      // is not below 9,500) and does nothing. A call at 11,600 passes (10,000 is below 10,100).
      if (lastAttemptTime == 0 || lastAttemptTime < (System.currentTimeMillis() - 1500))
      {
         com.meldelix.toybox.ServiceLocator.getNetworking().showInviteDialog(this, callback, WFApplication.getAppVersion());
         // Only shown attempts update the timestamp, so dropped calls don't extend the 1.5-second
         // window.
         lastAttemptTime = System.currentTimeMillis();
      }
   }
}
