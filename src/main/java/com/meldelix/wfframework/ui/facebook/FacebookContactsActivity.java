package com.meldelix.wfframework.ui.facebook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Activity that hosts a {@link FacebookContactsFragment}, which manages the
 * layout of friends who play the game.
 */
public class FacebookContactsActivity extends RootActivity implements FacebookContactsCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the layout of the activity
        setContentView(getLayoutId());

        ensureRootFragment();
    }

    @Override
    protected final DialogHostFragment createRootFragment() {
        FacebookContactsFragment fragment = FragmentFactory.getInstance().createFacebookContactsFragment();

        // pass along the arguments that showed up in our intent
        if (getIntent().getExtras() != null) {
            // Only the presence of the ShowInvite extra is checked, never its value. When it is
            // there, the fragment gets ShowRight set to true; without it, the fragment gets no
            // arguments at all.
            if (getIntent().getExtras().containsKey(ContactsExtraKey.ShowInvite.name())) {
                Bundle argsForFragment = new Bundle();
                argsForFragment.putBoolean(ContactsArgument.ShowRight.name(), true);
                fragment.setArguments(argsForFragment);
            }
        }

        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cast relies on the root fragment being the one built by createRootFragment.
        FacebookContactsFragment contactsFragment = (FacebookContactsFragment)getRootFragment();
        // 1004 is the request code used when starting the rename activity
        if (requestCode == 1004) {
            contactsFragment.markForReload();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void setLoading2(boolean started) {
        // A result is set only when started is true. Otherwise the launcher keeps the default
        // cancelled result.
        if (started) {
            Intent intent = new Intent();
            intent.putExtra("CreatedGame", true);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public final void showContacts(FacebookContactsFragment fragment) {
        // open the game activity
        startActivity(new Intent(this, ActivityRegistry.getInstance().getGameActivity()));
    }

    @Override
    public void hideContacts(FacebookContactsFragment fragment) {

        // start the rename activity
        Intent intent = new Intent(this, GWFRenameActivity.class);
        // This request code has to match the 1004 check in onActivityResult, so the list is marked
        // for reload whenever the rename screen returns, whatever its result.
        startActivityForResult(intent, 1004);

        // let the orientation follow the device sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

}
