/*
 * Hosts the sync login screen as a dialog-style activity and returns the user's choice to the
 * activity that started it. onCreate sets the window flags, then inflates the layout and the root
 * fragment from FragmentFactory. The fragment calls back into onSubmit or onCancel through
 * LoginView. Submit finishes with RESULT_OK and the email and password in extras keyed by
 * LoginField names. Cancel finishes with RESULT_CANCELED and no data.
 */
package com.meldelix.wfframework.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.StoreProvider;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

public class GWFSyncActivity extends RootActivity implements LoginView
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Window features must be requested before any content is set, so this comes ahead of
      // setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);

      // Amazon Appstore builds dim the window behind instead of blurring it
       if(((WFApplication) getApplication()).getStoreVariant().getStore() == StoreProvider.AmazonAppstore) {
           getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
       }
       else {
           getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                   WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
       }

      setContentView(getLayoutId());
      ensureRootFragment();
   }

   @Override
   protected final DialogHostFragment createRootFragment()
   {
      return FragmentFactory.getInstance().createGWFSyncFragment();
   }

   @Override
   protected final boolean shouldSyncOnResume()
   {
      return false;
   }

   @Override
   public final void onCancel()
   {
      setResult(RESULT_CANCELED);
      finish();
   }

   @Override
   public final void onSubmit(String emailAddress, String password)
   {
      // Return results
      Intent data = new Intent();
      data.putExtra(LoginField.UserEmail.name(), emailAddress);
      data.putExtra(LoginField.UserPassword.name(), password);

      setResult(RESULT_OK, data);
      finish();
   }
}
