package com.meldelix.wfframework.ui.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;
import com.meldelix.wfframework.model.PromoAction;
import com.meldelix.wfframework.network.requests.ServiceRequest;
import com.meldelix.wfframework.ui.dialog.CustomServerDialogListener;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFCustomServerDialogFragment;

/**
 * Base class for activities that host a root fragment.
 */
public abstract class RootActivity extends com.meldelix.toybox.base.BaseActivity implements DialogRegistrar,
        com.meldelix.wfframework.ui.dialog.AlertDialogListener, CustomServerDialogListener,
        com.meldelix.wfframework.ui.dialog.InputDialogListener, com.meldelix.wfframework.ui.dialog.ProgressDialogListener {
	
	/**
	 * Stores the logging tag for this class.
	 */
	private static final String TAG = RootActivity.class.getName();

    /**
     * Tracks if a finish has been requested.
     */
    protected static boolean finishRequested = false;

    /**
     * A receiver used if the session becomes invalid.
     */
    private final BroadcastReceiver finishReceiver = new RootActivityReceiver(this);

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy. The pair must stay
        // symmetric, because unregistering a receiver that was never registered throws.
        super.onCreate(savedInstanceState);

        this.registerReceiver(this.finishReceiver,
                new IntentFilter(ServiceRequest.getDeauthorizedAction(this.getApplicationContext())));

        // finish if a finish was requested, unless the subclass allows the activity
        if (!this.isActivityAllowed() && RootActivity.finishRequested) {
            // finishRequested is static and this class never resets it. After a session goes
            // invalid, every later RootActivity that does not allow itself closes as soon as it is
            // created.
            this.finish();
        }
    }

    /**
     * Specifies if the activity may stay open after a finish was requested.
     * @return whether or not the activity may stay open
     */
    protected boolean isActivityAllowed() {
        // Subclasses return true to stay open despite a pending finish request.
        return false;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void onDestroy() {
        this.unregisterReceiver(this.finishReceiver);
        super.onDestroy();
    }
    
   /**
	* {@inheritDoc}
	*/
    @Override
    protected void onResume() {
        super.onResume();

        // enable controlling volume with hard keys
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // cancel the scheduled sync alarm
    	if (this.shouldSyncOnResume()) {
    		// The sync alarm is cancelled here and scheduled again in onPause, so the scheduled
    		// sync covers the time the activity is in the background.
    		SyncScheduler.getInstance().cancelAlarm(this);
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	
        // schedule a sync
    	if (this.shouldSyncOnResume()) {
    		SyncScheduler.getInstance().schedule(this);
    	}
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
    	DialogHostFragment fragment = this.getRootFragment();
		// When there is no root fragment, or the fragment declines the press, the default back
		// behaviour runs.
		if (fragment == null || !fragment.handleBackPress()) {
			super.onBackPressed();
		}
    }
    
    /**
     * Specifies if the app should handle syncs on resume and pause.
     * @return whether or not the app handles syncs on resume and pause
     */
    protected boolean shouldSyncOnResume() {
    	return true;
    }
	
	/**
	 * Returns the root fragment if it exists or null otherwise.
	 * @return root fragment if it exists or null otherwise
	 */
	protected final DialogHostFragment getRootFragment() {
		// Looks up by container id, while findRootFragment looks up by tag. Both refer to the
		// fragment added in ensureRootFragment.
		return (DialogHostFragment) this.getSupportFragmentManager().findFragmentById(this.getContainerId());
	}

	/**
	 * Ensures that the root fragment exists by creating it if necessary.
	 */
	protected final void ensureRootFragment() {
		// Looked up by tag so that a fragment the manager restored after recreation is reused
		// rather than added a second time.
		if (this.findRootFragment() == null) {
			DialogHostFragment fragment = this.createRootFragment();
			this.getSupportFragmentManager().beginTransaction().add(
					this.getContainerId(), fragment, this.onDone()).commit();
			// Runs the add right away so getRootFragment finds the fragment as soon as this method
			// returns.
			this.getSupportFragmentManager().executePendingTransactions();
		}
	}

    /**
     * Handles an invalid session token.
     */
    protected void onSessionInvalid() {
        // Set before finishing so that RootActivities created later also finish in onCreate.
        RootActivity.finishRequested = true;
        this.finish();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancelClicked(WFAlertDialogFragment dialog, int messageTagId) {
    	DialogHostFragment fragment = this.getRootFragment();
    	if (fragment != null && fragment instanceof AlertDialogListener) {
    		((AlertDialogListener) fragment).onPositiveClick(messageTagId);
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOkClicked(WFAlertDialogFragment dialog, int bannerTagId) {
    	DialogHostFragment fragment = this.getRootFragment();
    	if (fragment != null && fragment instanceof AlertDialogListener) {
    		((AlertDialogListener) fragment).onNegativeClick(bannerTagId);
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onInputSubmitted(int dialogId, String message) {
    	// Dialog results go to whichever fragment is in the container at that moment. The register
    	// methods below keep nothing.
    	DialogHostFragment fragment = this.getRootFragment();
    	if (fragment != null && fragment instanceof InputDialogListener) {
    		((InputDialogListener) fragment).onInputConfirmed(dialogId, message);
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onServerOptionSelected(WFCustomServerDialogFragment dialog, PromoAction entry) {
    	DialogHostFragment fragment = this.getRootFragment();
    	if (fragment != null && fragment instanceof CustomServerDialogListener) {
    		((CustomServerDialogListener) fragment).onServerOptionSelected(dialog, entry);
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void dialogTag(int dialogId) {
    	DialogHostFragment fragment = this.getRootFragment();
    	if (fragment != null && fragment instanceof InputDialogListener) {
    		((InputDialogListener) fragment).onPositiveClick(dialogId);
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onProgressCancelled(int dialogId) {
    	DialogHostFragment fragment = this.getRootFragment();
    	if (fragment != null && fragment instanceof ProgressDialogListener) {
    		((ProgressDialogListener) fragment).onPositiveClick(dialogId);
    	}
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void registerAlertListener(AlertDialogListener callback, int messageTagId) {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void registerInputListener(InputDialogListener callback, int messageTagId) {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void registerProgressListener(ProgressDialogListener callback, int dialogId) {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void registerCustomServerListener(CustomServerDialogListener callback, int messageTagId) {
		// nothing to do
	}
    
	/**
	 * Gets the container id to use for the root fragment.
	 * @return container id to use for the root fragment
	 */
	protected int getContainerId() {
		// The default container is the window content view. BaseActivity overrides it with the
		// container from its own layout.
		return android.R.id.content;
	}

    /**
     * Finds the existing root fragment instance.
     * @return fragment instance
     */
    protected final DialogHostFragment findRootFragment() {
        return (DialogHostFragment) this.getSupportFragmentManager().findFragmentByTag(this.onDone());
    }
    
    /**
     * Creates a new root fragment.
     * @return fragment instance
     */
    protected abstract DialogHostFragment createRootFragment();
    
	/**
	 * Gets the layout resource id to inflate the activity with.
	 * @return layout resource id to inflate the activity with
	 */
	protected int getLayoutId() {
		return LayoutIds.default_activity;
	}
	
	/**
	 * Gets the name to tag the root fragment with.
	 * @return name to tag the root fragment with
	 */
    private String onDone() {
        // Example: a subclass named GameActivity tags its fragment "GameActivity-RootFragment".
        // The tag depends on the runtime subclass name.
        return this.getClass().getSimpleName() + "-RootFragment";
    }
}
