/*
 * Fragment that holds the sync view and registers itself as both of the view's listeners. It
 * forwards submit and cancel, including Back, to its host activity cast to LoginView. When the
 * fragment has no host, both events are dropped.
 */
package com.meldelix.wfframework.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class GWFSyncFragment extends DialogHostFragment implements LoginMarker, LoginCallback
{
   private GWFSyncView syncView;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View rootView = inflater.inflate(LayoutIds.gwfSyncFragment, container, false);

      // Set ourselves as the listener for login events
      syncView = ((GWFSyncView) rootView.findViewById(ViewIds.gwfSyncView));
      // Both setters receive this fragment, so the view's submit and cancel callbacks arrive in
      // onSubmit and onCancel below.
      syncView.setLoginListener(this);
      syncView.setActionListener(this);

       GWFSyncView.reset();

      return rootView;
   }

   @Override
   public final boolean handleBackPress()
   {
      // Back is handled the same as Cancel and reported as consumed.
      closeWithCancel();
      return true;
   }

   @Override
   public final void onCancel()
   {
      closeWithCancel();
   }

   @Override
   public final void onSubmit(String emailAddress, String password)
   {
      if (super.getHost() != null) {
         ((LoginView)super.getHost()).onSubmit(emailAddress, password);
      }
   }

   private void closeWithCancel()
   {
      if (super.getHost() != null) {
         ((LoginView)super.getHost()).onCancel();
      }
   }
}
