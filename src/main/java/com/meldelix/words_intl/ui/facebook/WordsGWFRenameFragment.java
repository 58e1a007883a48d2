/*
 * Rename fragment that keeps the framework's view and also makes the header back button end the
 * rename through finishRename.
 */
package com.meldelix.words_intl.ui.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meldelix.wfframework.ui.facebook.GWFRenameFragment;
import com.meldelix.words_intl.R;

public class WordsGWFRenameFragment extends GWFRenameFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragView = super.onCreateView(inflater, container, savedInstanceState);
    // The view built by the parent must contain this button, since the result is used without a
    // null check.
    ImageButton backButton = (ImageButton)fragView.findViewById(R.id.gwf_rename_header_button_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finishRename();
      }
    });
    return fragView;
  }
}
