/*
 * Activity that hosts the rename screen as a single root fragment from FragmentFactory, with
 * slide-in and slide-out animations and a header back button that closes it. Both of its
 * FacebookContactsView2 callbacks finish the activity, and onDone sets a cancelled result first.
 */
package com.meldelix.words_intl.ui.facebook;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.wfframework.ui.facebook.FacebookContactsView2;
import com.meldelix.words_intl.R;

public class WordsGWFRenameActivity extends RootActivity implements FacebookContactsView2 {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(getLayoutId());
    ensureRootFragment();

    // This creates a slide in transition
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The header button and its icon are looked up after onCreate has set the layout, and each is
    // skipped if the layout does not contain it.
    Button backBtn = (Button)this.findViewById(R.id.id_side_menu_btn);
    if (backBtn != null) {
      backBtn.setBackgroundResource(R.drawable.button_header_blue_states);
      backBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

    ImageView img = (ImageView)this.findViewById(R.id.header_left_btn_icon);
    if (img != null) {
      img.setImageResource(R.drawable.header_button_icon_back);
    }
  }

  @Override
  public void finish() {
    // The reverse slide is requested right after finish, so closing by any path animates back,
    // whether through the header button or through either callback.
    super.finish();
    // This creates a slide out transition
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  protected final DialogHostFragment createRootFragment() {
    DialogHostFragment dialog = FragmentFactory.getInstance().createGWFRenameFragment();
    return dialog;
  }

  @Override
  public final void onDone() {
    // onDone reports RESULT_CANCELED. hideProgress3 sets no result, which Android also delivers as
    // RESULT_CANCELED.
    this.setResult(RESULT_CANCELED);
    this.finish();
  }

  @Override
  public final void hideProgress3() {
    this.finish();
  }
}
