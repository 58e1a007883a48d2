/*
 * Hosts the terms-of-service screen. It builds a TermsOfServiceView, acts as both its date source
 * and its listener, and starts loading as soon as the view is created. A failed load raises the
 * error alert, and that alert's negative button forwards onError to the host. Acceptance marks the
 * activity RESULT_OK and forwards onDone. The host is cast to TermsCallback, so whatever hosts
 * this fragment must implement that interface.
 */
package com.meldelix.wfframework.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.Date;

public class TermsOfServiceFragment extends DialogHostFragment implements AlertDialogListener, DateProvider, TermsListener {
    private TermsOfServiceView view;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Creation fails fast with IllegalStateException when the main model has no current user,
        // before any view is built.
        if (!ServiceLocator.getMainModel().hasCurrentUser()) {
            throw new IllegalStateException("Must have current user to show Terms of Service Activity");
        } 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = new TermsOfServiceView(inflater.getContext());
        // Both the date provider and the listener are set before loadContent, because it reads the
        // date immediately and page events can call back at any point afterwards.
        this.view.setDateProvider(this);
        this.view.setListener(this);
        
        this.view.loadContent();
        return this.view;
    }

    @Override
    public final DialogFragment createDialog(int dialogId) {
        // Error is the enum's only constant, so its ordinal, 0, is the dialog id shared by
        // onLoadFailed, this branch and onNegativeClick; any other id goes to the base class.
        if (dialogId == ErrorType.Error.ordinal()) {
            final String title = this.getStringResource(StringIds.error_title);
            final String message = this.getStringResource(StringIds.error_message);
            return UiHelper.showAlertDialog(dialogId, title, message, false);
        } else {
            return super.createDialog(dialogId);
        }
    }
    
    /**
     * The positive button does nothing here; only the negative button reaches the host.
     */
    @Override
    public final void onPositiveClick(int dialogId) {
    }

    @Override
    public final void onNegativeClick(int dialogId) {
        if (dialogId == ErrorType.Error.ordinal()) {
            if ((TermsCallback) super.getHost() != null) {
                ((TermsCallback) super.getHost()).onError();
            }
        }
    }
    
    @Override
    public final void onLoadFailed() { 
        this.showDialog(ErrorType.Error.ordinal());
    }

    @Override
    public final void onAccepted() { 
        // The activity result is set before the host is told, so a host that finishes in onDone
        // returns RESULT_OK.
        this.getActivity().setResult(Activity.RESULT_OK);
        if ((TermsCallback) super.getHost() != null) {
            ((TermsCallback) super.getHost()).onDone();
        }
    }

    @Override
    public final Date getDate() {
        // The date shown on the terms page is the player model's last sync time; a null value
        // leaves the date blank in the view.
        return ServiceLocator.getPlayerModel().getLastSync();
    }

    @Override
    public final boolean handleBackPress() {
        return true;
    }
}
