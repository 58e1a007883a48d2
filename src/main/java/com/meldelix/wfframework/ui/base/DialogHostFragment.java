package com.meldelix.wfframework.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.dialog.CustomServerDialogListener;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFCustomServerDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFInputDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFProgressDialogFragment;

/**
 * Base class for all fragments that can host dialogs.
 */
public abstract class DialogHostFragment extends Fragment {
	
	/**
	 * Stores the main handler for queueing UI runnables.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Stores the runnable that will try to complete pending fragment transactions.
	 */
	private final PendingTransactionRunnable pendingTransactionRunnable = new PendingTransactionRunnable(this);
	
	/**
	 * Stores the host object attached to this fragment.
	 */
	private DialogRegistrar host;
	
	/**
     * The number of currently started fragments
     */
    protected static int activeFragmentCount = 0;
    
    /**
     * Creates a new dialog fragment implementation of the dialog based on the given identifier.
     * Sub-classes that choose to do so should override this method in order to provide support
     * for showing a dialog with a specific ID. This implementation simply returns null so it
     * is safe for sub-classes to call this method via super(int).
     * @param dialogId the dialog identifier
     * @return the dialog fragment or null on error
     */
    public DialogFragment createDialog(int dialogId) {
    	// A null result makes showDialogNow do nothing, so ids without a dialog are ignored.
    	return null;
    }

    /**
     * Shows the dialog specified by the given identifier.
     * @param dialogId the dialog identifier
     * @see #showDialogNow(int, boolean)
     */
    public final void showDialog(int dialogId) {
    	this.showDialogNow(dialogId, false);
    }
    
    /**
     * Shows the dialog specified by the given identifier, running the pending transactions either
     * immediately on the current thread or later on the main thread.
     * @param dialogId the dialog identifier
     * @param immediate if true, immediately tries to apply these changes
     */
    public final void showDialogNow(int dialogId, boolean immediate) {
    	// With no fragment manager the fragment is not attached, and the request is dropped.
    	if (this.getFragmentManager() != null) {
    		Fragment fragment = this.getFragmentManager().findFragmentByTag(DialogHostFragment.dialogTag(dialogId));
    		// A dialog already present under this id's tag is not added again, so repeated calls
    		// show one dialog.
    		if (fragment == null) {
    			
    			// grab the appropriate fragment
    			DialogFragment dialog = this.createDialog(dialogId);
    			
    			// show the dialog
    			if (dialog != null) {
    				// Only the first matching pair of dialog type and listener interface is
    				// registered. A dialog whose listener interface this fragment lacks is shown
    				// with no registration.
    				if (dialog instanceof WFAlertDialogFragment && this instanceof AlertDialogListener) {
    					this.getHost().registerAlertListener((AlertDialogListener) this, dialogId);
    				} else if (dialog instanceof WFInputDialogFragment && this instanceof InputDialogListener) {
    					this.getHost().registerInputListener((InputDialogListener) this, dialogId);
    				} else if (dialog instanceof WFProgressDialogFragment && this instanceof ProgressDialogListener) {
    					this.getHost().registerProgressListener((ProgressDialogListener) this, dialogId);
    				} else if (dialog instanceof WFCustomServerDialogFragment && this instanceof CustomServerDialogListener) {
    					this.getHost().registerCustomServerListener((CustomServerDialogListener) this, dialogId);
    				}
    				FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        			transaction.add(dialog, DialogHostFragment.dialogTag(dialogId));
        			// Allowing state loss lets the dialog be added after state was saved, but it
        			// may then be lost when the activity is recreated.
        			transaction.commitAllowingStateLoss();
        			runPendingTransactions(immediate);
    			}
    		}
    	}
    }
    
    private static String dialogTag(int dialogId) {
        // Example: id 3 gives the tag "dialog3". Show and dismiss must build the tag the same way.
        return "dialog" + dialogId;
    }

    /**
     * Hides the dialog specified by the given identifier.
     * @param dialogId the dialog identifier
     */
    public final void dismissDialog(int dialogId) {
		if (this.getFragmentManager() != null) {
			Fragment fragment = this.getFragmentManager().findFragmentByTag(DialogHostFragment.dialogTag(dialogId));
			if (fragment != null) {
				FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
				// A fragment found by tag but not added is not removed, and the empty transaction
				// still commits.
				if (fragment.isAdded()) {
					transaction.remove(fragment);
				}
				transaction.commitAllowingStateLoss();
				runPendingTransactions(false);
			}
		}
    }
    
     /**
      * Lets the fragment handle a back button press.
      * @return whether or not the event was handled
      */
     public boolean handleBackPress() {
     	return false;
     }

    /**
     * Returns a safe application context by returning the activity specific one whenever possible and having a
     * fallback on the global application instance.
     * @return application context
     */
    public final Context getSafeContext() {
        Activity activity = this.getActivity();
        if (activity != null) {
            // Returns the application context, not the activity, so the result can outlive the
            // activity.
            return activity.getApplicationContext();
        }

        return WFApplication.getInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
		// This static count is shared by all instances: it goes up in onStart and down in onStop.
		// Overrides must call super to keep it balanced.
		DialogHostFragment.activeFragmentCount++;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		super.onStop();
		DialogHostFragment.activeFragmentCount--;
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	// save the host
    	if (activity instanceof DialogRegistrar) {
    		// An activity that is not a DialogRegistrar leaves host null, and getHost then returns
    		// null.
    		this.host = (DialogRegistrar) activity;
    	}
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		this.host = null;
	}
	
	/**
	 * Gets the callbacks.
	 * @return callbacks
	 */
	protected DialogRegistrar getHost() {
		return this.host;
	}

	/**
     * Retrieves a String value from the string resources for the app. 
     * @param stringResourceId the id of the string resource to use
     * @return the string value fetched
     */
    public final String getStringResource(int stringResourceId) {
        String stringValue = "";

        if (this.getSafeContext() != null) {
        	stringValue = this.getSafeContext().getString(stringResourceId);
        }

        return stringValue;
    }

    /**
     * Retrieves a formatted string value from the string resources of the app.
     * @param stringResourceId the id of the string resource to use
     * @param args the format arguments for filling in the string
     * @return formatted string from the string arguments
     */
    public final String getFormattedString(int stringResourceId, Object... args) {
        String stringValue = "";
        if (this.getSafeContext() != null) {
            stringValue = this.getSafeContext().getString(stringResourceId, args);
        }
        return stringValue;
    }

    /**
     * Queues a refresh request by posting a {@link java.lang.Runnable} in the view
     * message queue.
     */
    public final void scheduleRefresh() {
        View view = this.getView();
        if (view != null) {
            // Posted to the view so the refresh runs on the UI thread after current work. Nothing
            // is posted while the view does not exist.
            view.post(new RefreshRunnable(this));
        }
    }

    /**
     * Queues a data load operation by posting a {@link java.lang.Runnable} in the view
     * message queue.
     */
    public final void scheduleLoad() {
        View view = this.getView();
        if (view != null) {
            view.post(new LoadRunnable(this));
        }
    }

    /**
     * Reloads any data on the screen.
     */
    protected void onRefreshData() {
    	// no-op
    }

    /**
     * Loads the data on the screen.
     */
    protected void onLoadData() {
    	// no-op
    }
    
    /**
     * Runs the pending fragment transactions now or posts them to the main message queue.
     * @param immediate indicates if the transactions should be run immediately
     */
    private void runPendingTransactions(boolean immediate) {
    	if (immediate) {
    		// Runs on the caller's thread, so showDialogNow(id, true) must be called from the main
    		// thread.
    		this.pendingTransactionRunnable.run();
    	} else {
    		this.mainHandler.post(this.pendingTransactionRunnable);
    	}
    }
}
