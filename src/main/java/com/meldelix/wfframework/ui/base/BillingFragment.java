package com.meldelix.wfframework.ui.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.meldelix.toybox.payments.BillingRegistry;
import com.meldelix.toybox.payments.BillingService;
import com.meldelix.toybox.payments.IntentSenderStarter;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Base class that extends {@link com.meldelix.wfframework.ui.base.DialogHostFragment} to
 * include support for billing.  Inheriting classes will have access to a {@link BillingService}
 * for requesting purchase restoration and other billing operations.
 */
public abstract class BillingFragment extends DialogHostFragment {

    /**
    * Provides access to common billing operations.
    */
    BillingService billingService;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.billingService = new BillingService();
        // The service gets the application context from getSafeContext, not the activity.
        this.billingService.attachContext(this.getSafeContext());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
    	super.onResume();
        this.requestProducts();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onRefreshData() {
    	super.onRefreshData();
        this.requestProducts();
    }

    /**
     * Registers this fragment's billing context as the handler and checks billing support
     * once the view is ready.
     */
    private void requestProducts() {
        // Every resume and refresh registers this fragment's billing context as the handler again.
        // onDestroy clears it.
        BillingRegistry.setHandler(this.getBillingContext());

        // The support check is posted to the view queue, so it runs after the current resume or
        // refresh work.
        this.getView().post(new BillingCheckRunnable(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        BillingRegistry.clearHandler(this.getBillingContext());
        this.billingService.unbindMarketService();
        super.onDestroy();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public DialogFragment createDialog(int dialogId) {
    	// The dialog id is the enum ordinal, so reordering BillingError changes which id maps to
    	// this dialog. Other ids go to the base class.
    	return dialogId == BillingError.BillingCannotConnect.ordinal()
    			? UiHelper.showAlertDialog(BillingError.BillingCannotConnect.ordinal(),
    					this.getStringResource(StringIds.billing_cannot_connect_title),
    					this.getStringResource(StringIds.billing_cannot_connect_message), false)
    					: super.createDialog(dialogId);
    }
    
    /**
     * A utility method for restoring transactions.
     * 
     * @param transactionId
     */
    public final void checkPurchase(String transactionId) {
        // When restoreTransactions returns false, the same cannot-connect dialog is shown.
        if (!this.billingService.restoreTransactions(transactionId)) {
        	this.showDialog(BillingError.BillingCannotConnect.ordinal());
        }
    }
    
    /**
     * Gets the billing context for this fragment.
     * @return fragment context
     */
    protected abstract IntentSenderStarter getBillingContext();
}
