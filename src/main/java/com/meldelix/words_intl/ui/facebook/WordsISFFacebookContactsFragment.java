/*
 * A second contacts fragment built the same way as the phone one. It inflates the shared layout,
 * wires a WordsFacebookContactsView to itself as data source and FriendsListCallbacks listener,
 * refreshes the view, and opens the right tab when ShowInvite is present. The header back button
 * reports through onContactsLoaded and the share button through onContactsRefreshed.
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

public class WordsISFFacebookContactsFragment extends WordsISFFacebookContactsFragmentTablet implements FriendsListCallbacks {

  private WordsFacebookContactsView contactsView4;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragView = inflater.inflate(
        R.layout.wffwk_facebook_contacts_fragment,
        container,
        false/*attachToRoot*/);

    contactsView4 = (WordsFacebookContactsView) fragView.findViewById(R.id.facebook_contacts_view);

    contactsView4.setDataSource(this);
    // The cast selects the FriendsListCallbacks overload of setListener.
    contactsView4.setListener((FriendsListCallbacks) this);
    contactsView4.refresh();

    if (getArguments() != null &&
        getArguments().containsKey(ContactsArgument.ShowInvite.name())) {
      contactsView4.selectRightTab();
    }

    return fragView;
  }

  @Override
  protected final void refreshView() {
    if (contactsView4 != null) {
      contactsView4.refresh();
    }
  }

  @Override
  public final void onContactsLoaded() {
    // Reached from the view's header back button.
    notifyHost(false);
  }

  @Override
  public final void onContactsRefreshed() {
    ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "share", "clicked", null, "1", null);
    // Reached from the share button: it logs the share click, then clears the selection in the
    // parent.
    super.onSelectionCleared();
  }

  @Override
  public final DialogFragment createDialog(int id) {
    // Only the RefreshFacebook state gets the loading-friends progress dialog; every other id
    // falls through to the parent.
    return (id == ContactsState.RefreshFacebook.ordinal()) ? WFProgressDialogFragment.newInstance(id, getSafeContext().getString(R.string.txt_loading_facebook_friends), true) : super.createDialog(id);
  }
}
