/*
 * Tablet contacts fragment: it inflates the shared fragment layout, wires the tablet contacts view
 * to this fragment as data source and picker listener, refreshes the view, and opens the right tab
 * when asked.
 */
package com.meldelix.words_intl.ui.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.ui.facebook.ContactsArgument;
import com.meldelix.wfframework.ui.facebook.FacebookContactsFragment;
import com.meldelix.words_intl.R;

public class WordsFacebookContactsFragmentTablet extends FacebookContactsFragment implements FriendsPickerListener {

  /**
   * Stays null when a subclass replaces onCreateView, which is why refreshView and onPause check
   * it before use.
   */
  private WordsFacebookContactsViewTablet contactsView2;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragView = inflater.inflate(
        R.layout.wffwk_facebook_contacts_fragment,
        container,
        false/*attachToRoot*/);

    contactsView2 = (WordsFacebookContactsViewTablet) fragView.findViewById(R.id.facebook_contacts_view);
    contactsView2.setDataSource(this);
    contactsView2.setListener(this);
    contactsView2.refresh();

    // Only the presence of the ShowRight key matters; its value is never read.
    if (getArguments() != null &&
        getArguments().containsKey(ContactsArgument.ShowRight.name())) {
      contactsView2.selectRightTab();
    }

    return fragView;
  }

  @Override
  protected void refreshView() {
    if (contactsView2 != null) {
      contactsView2.refresh();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Releases the view's cached images whenever the fragment pauses.
    if (contactsView2 != null) {
      contactsView2.clearAdapter();
    }
  }
}
