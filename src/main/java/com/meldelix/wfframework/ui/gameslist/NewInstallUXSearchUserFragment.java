/*
 * The fragment lets a new player type a name to find an opponent, offers autocomplete names loaded
 * in the background, and reports the found user's id to its host. onCreateView wires the search
 * view with this fragment as both its name source and its listener. onActivityCreated starts the
 * suggestion task, whose result is stored and pushed back into the view. onSearch checks network,
 * blank input and self-search, then shows a progress dialog and calls findUser with
 * searchCallback, which closes that dialog and either notifies the host or shows an error. Dialogs
 * are keyed by UserSearchState ordinals and built in createDialog from fields that must be set
 * before showDialog.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.TaskState;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class NewInstallUXSearchUserFragment extends DialogHostFragment
    implements AlertDialogListener, FriendNameSource, ContactSelectionListener {
    
    /**
     * Trimmed text of the latest search; createDialog's progress text and the not-found message
     * both read it, so it is assigned before either dialog is shown.
     */
    String searchedName;
    private String errorTitle;
    private String errorMessage;
    /**
     * Stays null until the loader's onResult runs; getNames hands this out as is.
     */
    List<String> suggestedNames;
    private NewInstallUXSearchUserView searchUserView;
    private boolean searchPending = false;
    
    /**
     * Loads suggestion names once; onResult sets this field to null, which onActivityCreated reads
     * as "names already loaded".
     */
    BackgroundTask<List<String>> suggestionLoader = new BackgroundTask<List<String>>() {
        
        @Override
        protected final List<String> doInBackground() {
            // Filter example: users Ann, Bob (current user) and the excluded name give just Ann;
            // users whose name is null are skipped.
            List<User> players = com.meldelix.wfframework.ServiceLocator.getConfigStore().getAllUsers();
            List<String> playerNames = new ArrayList<String>(players.size());
            String excludedName = getStringResource(StringIds.excluded_user_name);
            User me = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
            String meName = null;
            if (me != null) {
                meName = me.getName();
            }
            // Suggest every known player except the current user and the excluded name
            for (User player : players) {
                String name = player.getName();
                // When there is no current user meName stays null, equals(null) is false, and no
                // one is dropped as "self".
                if (name != null && !name.equals(meName) && !name.equals(excludedName)) {
                    playerNames.add(player.getName());
                }
            }
            return playerNames;
        }
        
        @Override
        protected final void onResult(List<String> result) {
            // Names are stored before populateSuggestions because the view pulls them back through
            // getNames.
            suggestedNames = result;
            suggestionLoader = null;
            searchUserView.populateSuggestions();
        }
    };
    
    private final Callback<User> searchCallback = new Callback<User>() {
        @Override
        public final void onSuccess(User result) {
            // Closes the progress dialog opened in onSearch before control passes to the host.
            dismissDialog(UserSearchState.SearchUser.ordinal());
            if (getPresenter() != null) {
                // A null result reaches the host as id -1.
                getPresenter().onUserSelected(result != null ? result.getId() : -1L);
            }
        }
        
        @Override
        public final void onError(ErrorCode code, String errorMessage) {
            ServiceLocator.getAnalytics();
            
            dismissDialog(UserSearchState.SearchUser.ordinal());
            // For a search of bob the message reads the not-found text followed by "bob" in
            // quotes.
            showError(getStringResource(StringIds.search_error_title),
                getStringResource(StringIds.user_not_found) + " \"" + searchedName + "\"");
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.new_install_ux_search_user_fragment, container, false);
        searchUserView =
            (NewInstallUXSearchUserView)root.findViewById(ViewIds.search_user_view);
        searchUserView.setSuggestionSource(this);
        searchUserView.setListener(this);
        searchUserView.showKeyboardIfPortrait();
        
        return root;
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
    
        ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_gwf_2", "displayed", null, null, null, null);
        
        super.onActivityCreated(savedInstanceState);
        // Guards against starting the task a second time. onResult drops the task once it has
        // run; a view made again afterwards gets the names already loaded.
        if (suggestionLoader == null) {
            searchUserView.populateSuggestions();
        } else if (suggestionLoader.getState() == TaskState.WAITING) {
            suggestionLoader.start();
        }
    }
    
    @Override
    public final DialogFragment createDialog(int id) {
        // Maps each UserSearchState ordinal to its dialog; any other id goes to the base class.
        if (id == UserSearchState.SearchUser.ordinal()) {
            return (UiHelper.showProgressDialog(id, getStringResource(StringIds.searching_for) + " " +
                searchedName));
        } else if (id == UserSearchState.NoNetwork.ordinal()) {
            return (UiHelper.showAlertDialog(id, getStringResource(StringIds.no_network_title),
                String.format(getStringResource(StringIds.no_network_message),
                    WFApplication.getShortAppName(getSafeContext())), false));
        } else if (id == UserSearchState.Error.ordinal()) {
            return (UiHelper.showAlertDialog(id, errorTitle, errorMessage, false));
        } else {
            return (super.createDialog(id));
        }
    }
    
    @Override
    public final void onPositiveClick(int id) {
        
    }
    
    @Override
    public final void onNegativeClick(int id) {
    
    }
    
    protected final UserActionListener getPresenter() {
        // The host must implement UserActionListener or this cast throws; a null host yields null,
        // which callers check.
        return (UserActionListener)super.getHost();
    }
    
    @Override
    public final void onSearch(String name) {
        // A null name leaves searchedName at its previous value, but the branch below then fails
        // and the enter-username toast is shown.
        if (name != null) {
            searchedName = name.trim();
        }
        // Network is checked first, so with no network even blank input gets the no-network
        // dialog.
        if (!FileUtils2.isNetworkAvailable(getSafeContext())) {
            showDialog(UserSearchState.NoNetwork.ordinal());
        } else if (name != null && searchedName.length() > 0) {
            // Searches unless the trimmed name equals the current user's name.
            if (searchPending || !searchedName.equals(com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser()
                .getName())) {
                showDialog(UserSearchState.SearchUser.ordinal());
                com.meldelix.wfframework.ServiceLocator.getMainModel().findUser(searchedName, searchCallback);
            } else {
                // user searched for their own name
                Toast.makeText(getSafeContext(),
                    getStringResource(StringIds.cannot_search_self), Toast.LENGTH_SHORT)
                    .show();
            }
            
        } else {
            Toast
                .makeText(getSafeContext(),
                    getStringResource(StringIds.enter_username),
                    Toast.LENGTH_SHORT).show();
        }
        // Uses the raw untrimmed name, so input of only spaces is counted as textentered even
        // though it was rejected as blank.
        String name_state = (name != null && name.length() > 0) ? "textentered"
            : "blank";
        ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_gwf_2", "click_username",
            name_state, null, null, null);
        
        ServiceLocator.getLedger().playSound(910);
    }
    
    @Override
    public final List<String> getNames() {
        return suggestedNames != null ? suggestedNames : null;
    }
    
    protected final void showError(String title, String message) {
        errorTitle = title;
        errorMessage = message;
        showDialog(UserSearchState.Error.ordinal());
    }
    
    public final NewInstallUXSearchUserView getSearchUserView() {
        return searchUserView;
    }
    
    @Override
    public final void onCancel() {
    
        // Closing the view tells the host the flow is done.
        UserActionListener listener = (UserActionListener)super.getHost();
        if (listener != null) {
            listener.onDone();
        }
    }
    
    @Override
    public final void onClear() {
    
        ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_gwf_2", "click_random_match",
            null, null, null, null);
        
        // The random-match button asks the host to clear, via onClear.
        UserActionListener listener = (UserActionListener)super.getHost();
        if (listener != null) {
            listener.clear();
        }
        
    }
}
