package com.meldelix.wfframework.ui.gameslist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ServiceLocator;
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

/**
 * SearchUserFragment, presents the search box used to look up another user by name to start a game with.
 */
public class SearchUserFragment extends DialogHostFragment implements AlertDialogListener, NameListProvider, TextInputListener {

  /**
   * searchView is set in onCreateView; the callbacks below reach it, so they rely on the view
   * having been created.
   */
  private SearchUserView searchView;
  private boolean searched = false;
  String query;
  List<String> users;
  private String errorTitle;
  private String errorMessage;

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(LayoutIds.search_user_fragment, container, false);
    searchView = (SearchUserView) v.findViewById(ViewIds.search_user_view);
    searchView.setCallbacks(this);
    searchView.setListener(this);
    searchView.showKeyboard();
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Starts the name-loading task only while it has not yet run. onResult sets usersCallback to
    // null once it finishes; a view made again afterwards gets the names already loaded.
    if (usersCallback == null) {
      searchView.updateAdapter();
    } else if (usersCallback.getState() == TaskState.WAITING) {
      usersCallback.start();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BitmapUtils.recycleViews(searchView);
  }

  /***
   * Shows the dialog corresponding to the input dialog type.
   *
   * @param dialogId int identifier for the dialog as defined in the {@link com.meldelix.wfframework.ui.gameslist.ContactSearchState } enum
   * @return DialogFragment
   */
  @Override
  public final DialogFragment createDialog(int dialogId) {
    DialogFragment dialog;

    // Dialog ids are ContactSearchState ordinals, so reordering that enum changes every id.
    // showDialog and dismissDialog must pass the same ordinal.
    if (dialogId == (ContactSearchState.SearchUser.ordinal())) {
			// Reads query when the dialog is built, so query must be set before
			// showDialog(SearchUser).
			dialog = UiHelper.showProgressDialog(dialogId,
          getStringResource(StringIds.searching_for) + " " + query);
    } else if (dialogId == (ContactSearchState.NoNetwork.ordinal())) {
			dialog = UiHelper.showAlertDialog(dialogId,
          getStringResource(StringIds.no_network_title),
          String.format(getStringResource(StringIds.no_network_message),
          WFApplication.getShortAppName(getSafeContext())),
						false);
		} else if (dialogId == (ContactSearchState.Error.ordinal())) {
			// errorTitle and errorMessage must be set before this id is shown; showError does both
			// in that order.
			dialog = UiHelper.showAlertDialog(dialogId,
          errorTitle,
          errorMessage,
						false);
    } else {
      // Any id not handled here is left to the host's own dialogs.
      dialog = super.createDialog(dialogId);
    }
		return dialog;
  }

	@Override
	public final void onNegativeClick(int dialogId) {
	}

	@Override
	public final void onPositiveClick(int dialogId) {
	}

	/**
	 * Returns the host that is told about a found user.
	 */
	public final SearchUserListener getPresenter() {

    // Throws ClassCastException if the host does not implement SearchUserListener.
    return (SearchUserListener) super.getHost();
  }

  @Override
  public void onInput(String query) {

    // A null input keeps the previous query; otherwise the trimmed input is stored and used.
    if (query != null) {
      query = query.trim();
      this.query = query;
    }
    // Network is checked first, so with no network even an empty input shows the no-network
    // dialog.
    if (!FileUtils2.isNetworkAvailable(getSafeContext())) {
      showDialog(ContactSearchState.NoNetwork.ordinal());
    } else if (query == null || query.length() <= 0) {
      Toast.makeText(getSafeContext(), getStringResource(StringIds.enter_search_text), Toast.LENGTH_SHORT).show();
    } else if (!this.searched && query.equals(ServiceLocator
        .getMainModel()
        .getCurrentUser()
        .getName())) {
      // Searching for the player's own name is refused
      Toast.makeText(getSafeContext(), getStringResource(StringIds.cannot_search_self), Toast.LENGTH_SHORT).show();
    } else {
      // The progress dialog is shown before findUser, so both outcomes of searchCallback can
      // dismiss it.
      showDialog(ContactSearchState.SearchUser.ordinal());
      ServiceLocator.getMainModel().findUser(query, searchCallback);
    }
    com.meldelix.toybox.ServiceLocator.getLedger().playSound(910);
  }

  // call back for assigning the fetched values to local string list
  BackgroundTask<List<String>> usersCallback = new BackgroundTask<List<String>>() {
    @Override
    protected final List<String> doInBackground() {

      List<User> users = ServiceLocator.getConfigStore().getAllUsers();

			List<String> userNameList = new ArrayList<String>(users.size());
      // Names to leave out of the suggestions
      String dummyName = getStringResource(StringIds.placeholder_user_name);
      // With no current user, userSelf is null. equals(null) is always false, so no name is
      // removed as self.
      String userSelf = ServiceLocator.getMainModel().getCurrentUser() != null ?
          ServiceLocator.getMainModel()
              .getCurrentUser()
              .getName() : null;
			for (final User user : users) {
        String userName = user.getName();
				if (userName != null && !userName.equals(userSelf) &&
            !userName.equals(dummyName))
        {
          userNameList.add(user.getName());
				}
			}
      return userNameList;
    }

    @Override
		protected final void onResult(List<String> usersList) {
      // Stores the list for getNames, drops the task reference and rebuilds the suggestion adapter
      // from the new list.
      users = usersList;
      usersCallback = null;
      searchView.updateAdapter();
		}
  };

	/**
	 * Hands the id of the found user to the presenter, or shows an error when the search fails.
	 */
  private final Callback<User> searchCallback = new Callback<User>() {

    @Override
		public final void onSuccess(User user) {

      dismissDialog(ContactSearchState.SearchUser.ordinal());
			if (getPresenter() != null) {
				// A null user is passed on as id -1.
				getPresenter().onUserFound(SearchUserFragment.this,
            (user == null) ? -1 : user.getId());
			}
    }

    @Override
		public final void onError(ErrorCode errorCode, String error) {
      com.meldelix.toybox.ServiceLocator.getAnalytics();
			dismissDialog(ContactSearchState.SearchUser.ordinal());
      // The query is quoted after the not-found text, e.g. query bob gives the text followed by
      // "bob" in quotes.
      showError(getStringResource(StringIds.search_error_title), getStringResource(StringIds.user_not_found) +
          " \"" + query + "\"");
		}
	};

	@Override
	public final List<String> getNames() {

    // Null until the background task has delivered its list.
    if (users != null) {
      return users;
    }
    return null;
	}

  /**
   * showError, Sets the messages and shows the proper dialog
   *
   * @param title   String
   * @param message String
   */
  public void showError(String title, String message) {

    errorTitle = title;
    errorMessage = message;

    showDialog(ContactSearchState.Error.ordinal());
	}

  /**
   * getSearchView, Returns the main content view
   *
   * @return SearchUserView
   */
  public final SearchUserView getSearchView() {

    return searchView;
  }

  /**
   * setSearchView, Sets the main content view
   *
   * @param searchView SearchUserView
   */
  protected final void setSearchView(SearchUserView searchView) {

    this.searchView = searchView;
  }

  /**
   * isSearched, Returns a boolean indicating if there was a search
   *
   * @return boolean
   */
  protected final boolean isSearched() {

    return searched;
  }

  /**
   * getQuery, Returns the query
   *
   * @return String
   */
  public final String getQuery() {

    return query;
  }

  /**
   * setQuery, Sets the query
   *
   * @param query String
   */
  protected final void setQuery(String query) {

    this.query = query;
  }
}
