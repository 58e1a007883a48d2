/*
 * Builds the phone contacts screen on top of the tablet fragment. It inflates the shared fragment
 * layout, wires the phone contacts view to this fragment as both data source and callback target,
 * and refreshes it. The view's header back button ends in onContactsLoaded, and its share button
 * ends in onContactsRefreshed.
 */
package com.meldelix.words_intl.ui.facebook;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.dialog.WFProgressDialogFragment;
import com.meldelix.wfframework.ui.facebook.ContactsArgument;
import com.meldelix.wfframework.ui.facebook.ContactsState;
import com.meldelix.words_intl.R;

public class WordsFacebookContactsFragment extends WordsFacebookContactsFragmentTablet implements FriendsListCallbacks {

  private WordsFacebookContactsView contactsView3;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragView = inflater.inflate(
        R.layout.wffwk_facebook_contacts_fragment,
        container,
        false/*attachToRoot*/);

    // The parent's onCreateView is skipped here, so the parent's view field stays null, and its
    // null-guarded refreshView and onPause leave it alone.
    contactsView3 = (WordsFacebookContactsView) fragView.findViewById(R.id.facebook_contacts_view);
    contactsView3.setDataSource(this);
    // The cast selects the FriendsListCallbacks overload of setListener, so header button clicks
    // and item clicks reach this fragment.
    contactsView3.setListener((FriendsListCallbacks) this);
    contactsView3.refresh();

    if (getArguments() != null &&
        getArguments().containsKey(ContactsArgument.ShowInvite.name())) {
      // Checks the ShowInvite key, whereas the tablet fragment checks ShowRight.
      contactsView3.selectRightTab();
    }

    return fragView;
  }

  @Override
  protected final void refreshView() {
    if (contactsView3 != null) {
      contactsView3.refresh();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (contactsView3 != null) {
      contactsView3.clearAdapter();
    }
  }

  @Override
  public final void onContactsLoaded() {
    notifyHost(false);
  }

  @Override
  public final void onContactsRefreshed() {
    ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "share", "clicked", null, "1", null);
    // Counts the share click first, then clears the selection through the parent.
    super.onSelectionCleared();
  }

  @Override
  public final DialogFragment createDialog(int id) {
    return (id == ContactsState.RefreshFacebook.ordinal()) ? WFProgressDialogFragment.newInstance(id, getSafeContext().getString(R.string.txt_loading_facebook_friends), true) : super.createDialog(id);
  }
}
