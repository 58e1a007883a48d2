package com.meldelix.wfframework.ui.facebook;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.StoreProvider;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/*
 * GWFRenameActivity.java
 *   GWFRename Activity is simply an Activity that hosts the GWFRenameFragment
 */
public class GWFRenameActivity extends RootActivity implements FacebookContactsView2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // this works without a title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On the AmazonAppstore store type, blur is cleared and the window behind is dimmed. Every
        // other store type blurs the window behind.
        if (((WFApplication) getApplication()).getStoreVariant().getStore() == StoreProvider.AmazonAppstore) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            // dim the content behind instead of blurring it
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                                 WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }

        // set the layout of the activity
        setContentView(getLayoutId());

        // If we weren't given a fragment we'll have to create one
        ensureRootFragment();
    }

    // Create a GWFRenameFragment for the activity to host
    @Override
    protected final DialogHostFragment createRootFragment() {
        // add the fragment to the activity
        return FragmentFactory.getInstance().createGWFRenameFragment();
    }

    // Called to set a result code indicating we pressed cancel on the Rename screen,
    //  and finish the activity
    @Override
    public final void onDone() {
        // send a result cancelled to our launcher
        setResult(RESULT_CANCELED);
        // onDone is the cancel path and reports RESULT_CANCELED.
        finish();
    }

    @Override
    public final void hideProgress3() {
        // The rename succeeded, but no result is set, so the launcher still receives the default
        // cancelled result. FacebookContactsActivity reloads on request code 1004 either way.
        finish();
    }
}
