/*
 * Drives the rename screen: it inflates the rename layout, registers itself with its GWFRenameView
 * as both callbacks and listener, and reacts to the view's events. A cancel (onAuthSuccess or a
 * back press) goes straight to the host's onDone. A submitted name (onAuthFailed) shows the
 * Updating progress dialog and sends the name with the current user's other fields through the
 * main model; on success it dismisses the dialog and calls the host's hideProgress3. The host is
 * cast to FacebookContactsView2, as GWFRenameActivity implements it.
 */
package com.meldelix.wfframework.ui.facebook;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Fragment that handles the logic for the Rename controller
 */
public class GWFRenameFragment extends DialogHostFragment implements FacebookContactsMarker, FacebookAuthListener {
    private GWFRenameView renameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.rename_fragment, container, false);
        renameView = (GWFRenameView)root.findViewById(ViewIds.rename_view);
        renameView.setCallbacks((FacebookContactsMarker)this);
        renameView.setListener((FacebookAuthListener)this);
        GWFRenameView.refresh();
        return root;
    }

    @Override
    public final boolean handleBackPress() {

        // leave the rename screen
        cancelRename();
        // Returning true reports the back press as handled by this fragment.
        return true;
    }

    @Override
    public void onDestroy() {

        // destroy the images
        super.onDestroy();
        // Bitmaps held by the rename view hierarchy are released here, after the superclass
        // teardown has run.
        BitmapUtils.recycleViews(renameView);
    }

    @Override
    public final DialogFragment createDialog(int dialog) {
        // The dialog id is the ordinal of FacebookLoadState.Updating, the same value passed to
        // showDialog and dismissDialog below, so all three must keep using that ordinal.
        if (dialog == FacebookLoadState.Updating.ordinal()) {
            return UiHelper.showProgressDialog(dialog, getStringResource(StringIds.updating_name));
        }

        return super.createDialog(dialog);
    }

    @Override
    public final void onAuthSuccess() {
        // leave the rename screen
        cancelRename();
    }

    @Override
    public final void onAuthFailed(final String username) {
        // quick validation on the username: don't bother for an empty string
        if (username == null || username.equals("")) {
            // A null or empty name stops here with a short toast and no dialog or model call; a
            // name of only spaces is not empty and passes on.
            Toast.makeText(getSafeContext(), StringIds.empty_name, Toast.LENGTH_SHORT).show();
            return;
        }

        // get the current user
        showDialog(FacebookLoadState.Updating.ordinal());
        User user = ServiceLocator.getMainModel().getCurrentUser();
        // Only the name comes from the form; email, phone number and the two flags are copied from
        // the current user, and the third argument is passed as null.
        ServiceLocator.getMainModel().createGame(
                user.getEmail(),
                username,
                null,
                user.getPhoneNumber(),
                user.isFindSomeoneNew(),
                user.isLeaderboardShowMeInGlobal(),
                new Callback() {

                    // Both callbacks dismiss the Updating dialog first, so it is taken down
                    // whether the request succeeds or fails.
                    @Override
                    public final void onSuccess(Object result) {
                        // dismiss the dialog
                        dismissDialog(FacebookLoadState.Updating.ordinal());

                        // leave the rename screen
                        finishRename();
                    }

                    @Override
                    public final void onError(ErrorCode error, String message) {
                        // dismiss the dialog
                        dismissDialog(FacebookLoadState.Updating.ordinal());

                        // show a meaningful error
                        if (message == null) {
                            // A null message from the model falls back to the rename_failed
                            // string, and the screen stays open so the user can try again.
                            message = getStringResource(StringIds.rename_failed);
                        }

                        Toast.makeText(getSafeContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Leave the rename screen, discarding any changes made on this screen
     */
    private void cancelRename() {
        // With no host, the cancel is dropped and the screen stays as it is.
        if (super.getHost() != null) {
            ((FacebookContactsView2)super.getHost()).onDone();
        }
    }

    /**
     * In GWFRenameActivity, hideProgress3 finishes without setting RESULT_CANCELED, unlike the
     * onDone path used by cancelRename.
     */
    public final void finishRename() {
        if (super.getHost() != null) {
            ((FacebookContactsView2)super.getHost()).hideProgress3();
        }
    }
}
