/*
 * Base screen for a leaderboard list, where a subclass supplies the layout, the adapter and a
 * LeaderboardQuery in selection before loading starts. loadEntries batch-fetches friend users that
 * are not held locally, then fetchLeaderboard loads the snapshot for the selection's key.
 * applyResponse then filters, sorts and wraps the items into entries and fetches any users that
 * are still unknown. The pendingRequests counter holds back setupAdapter and refreshView until
 * every user fetch has answered, and isLoading keeps one Progress dialog up through the chain. A
 * row tap goes through dialogTag, which stores pendingEntry so that createDialog can build the
 * CreateGame prompt.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.RankedItem;
import com.meldelix.wfframework.model.Snapshot;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ResponseCallback;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.dialog.WFDialogFragment;
import com.meldelix.wfframework.ui.general.ActivityHeader;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class LeaderboardFragment extends DialogHostFragment implements LeaderboardSelectionListener, LeaderboardAlertListener
{
  private static String TAG = "LeaderboardFragment";
  protected LeaderboardQuery selection;
  protected String mode_name = null;
  protected String theme_name = null;
  protected String header_title = null;
  protected String load_config_name = null;
  protected boolean isOverallLeaderboard = false;
  protected ActivityHeader header;
  protected ListView listView;
  /**
   * Guards showProgress so that repeated calls during one load open the Progress dialog only once,
   * and hideProgress clears it.
   */
  protected boolean isLoading;
  /**
   * Counts the user fetches started in applyResponse that have not answered yet, and the list is
   * built only when it falls back to zero.
   */
  protected int pendingRequests;
  protected LeaderboardRowAdapter adapter;
  protected List<LeaderboardEntry> entries;
  protected boolean launchedFromGameDetails;
  protected long bubbleUpGameId;
  /**
   * The row chosen in dialogTag, which createDialog reads to build the CreateGame prompt, so it
   * must be set before that dialog is shown.
   */
  private LeaderboardEntry pendingEntry;
  /**
   * Soft references let the collector drop cached users under memory pressure, and a cleared or
   * null referent makes loadEntries look the user up again.
   */
  protected Map<Long, SoftReference<User>> avatarCache = new HashMap<Long, SoftReference<User>>();
  protected List<RankedItem> rawItems = new ArrayList<RankedItem>();
  /**
   * Game id of the last row that opened the CreateGame prompt, where -1 means none yet.
   */
  protected long selectedGameId = -1;
  protected String source = "unknown";

  protected final Handler mainHandler2 = new Handler(Looper.getMainLooper());

  static boolean isRecentOpponent(long paramLong)
  {
    Map<String, String> localMap = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getRecentOpponents();
    // Recent opponents are keyed by the id's decimal string, so id 42 matches the key "42", and a
    // null map counts as no recent opponents.
    return (localMap != null) && (localMap.containsKey(String.valueOf(paramLong)));
  }

  protected String defaultHeaderTitle()
  {
    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle localBundle = getArguments();
    if (localBundle != null)
    {
      // Arguments are keyed by LeaderboardExtra constant names, missing booleans default to false,
      // and BubbleUpGameId defaults to -1.
      this.mode_name = localBundle.getString(LeaderboardExtra.MissionGroupName.name());
      this.load_config_name = localBundle.getString(LeaderboardExtra.LastLoadConfigName.name());
      this.header_title = localBundle.getString(LeaderboardExtra.HeaderTitle.name());
      this.isOverallLeaderboard = localBundle.getBoolean(LeaderboardExtra.isOverallLeaderboard.name(), false);
      this.launchedFromGameDetails = localBundle.getBoolean(LeaderboardExtra.LaunchedFromGameDetails.name(), false);
      this.bubbleUpGameId = localBundle.getLong(LeaderboardExtra.BubbleUpGameId.name(), -1);
      this.theme_name = localBundle.getString(LeaderboardExtra.ThemeName.name());
    }

    // A null title or config name falls back to the subclass hooks, which return null unless they
    // are overridden.
    if(this.header_title == null)
      this.header_title = defaultHeaderTitle();

    if(this.load_config_name == null)
      this.load_config_name = defaultLoadConfigName();
  }

  protected String defaultLoadConfigName()
  {
    return null;
  }

  protected int getLayoutId()
  {
    // Subclasses must override this, because onCreateView inflates the returned id and -1 names no
    // layout.
    return -1;
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(getLayoutId(), paramViewGroup, false);
    this.header = ((ActivityHeader)localView.findViewById(R.id.header));
    this.listView = ((ListView)localView.findViewById(R.id.list_daily_challenge_leaderboard));
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
      {
        // The raw list position is passed on, and dialogTag subtracts the header views from it.
        dialogTag(paramInt);
      }
    });
    onContentViewCreated(localView);
    return localView;
  }

  // Handles a tap on a leaderboard row.
  protected final void dialogTag(int paramInt)
  {
    // Taps are ignored until an adapter exists and the row has a resolved game, and a tap on the
    // current user's own row opens no dialog.
    if (this.adapter != null)
    {
      // Header views shift list positions, so position 3 with one header view maps to adapter row
      // 2.
      LeaderboardEntry localLeaderboardEntry = this.adapter.getRow(paramInt - this.listView.getHeaderViewsCount());
      if ((localLeaderboardEntry != null) && (localLeaderboardEntry.game != null))
      {
        if (localLeaderboardEntry.isCurrentUser)
        {
          WordsAppConfig.isInviteRewardOff();
        }
        else if (com.meldelix.wfframework.ServiceLocator.getFriendsModel().getCount() <= 0)
        {
          // Reached only when the friends model reports no friends. It logs the viewer's rank and
          // the tapped rank plus one, so a raw rank of 4 is sent as "5", and selection must be
          // non-null here.
          ServiceLocator.getAnalytics().countEventDetailed("flows", "leaderboard", "click", "create_game_nameclicked", this.selection.getPeriod().getKey(), this.selection.getCategory().getKey(), String.valueOf(this.adapter.getCurrentRank()), String.valueOf(1 + localLeaderboardEntry.rawEntry.getRank()), false);
          // pendingEntry is stored before showDialog because createDialog reads its game's name to
          // fill the prompt.
          this.pendingEntry = localLeaderboardEntry;
          showDialog(LeaderboardDialog.CreateGame.ordinal());
          this.selectedGameId = localLeaderboardEntry.game.getId();
        }
      }
    }
  }

  protected void onContentViewCreated(View paramView)
  {
  }

  @Override
  public DialogFragment createDialog(int paramInt)
  {
    WFDialogFragment localWFDialogFragment = null;
    // Each branch matches a LeaderboardDialog ordinal, and any other id, such as TimeSelectorMenu,
    // yields null.
    if (paramInt == LeaderboardDialog.CreateGame.ordinal())
    {
      String str4 = String.format(getStringResource(R.string.txt_suggested_friend_message), new Object[] { this.pendingEntry.game.getPreferredName() });
      localWFDialogFragment = UiHelper.showAlertDialog(paramInt, getStringResource(R.string.txt_suggested_friend_title), str4, true, getStringResource(R.string.txt_suggested_friend_no), getStringResource(R.string.txt_suggested_friend_yes));
    }
    else if (paramInt == LeaderboardDialog.Progress.ordinal())
    {
      localWFDialogFragment = UiHelper.showProgressDialog(paramInt, getStringResource(R.string.txt_loading));
    }
    else if (paramInt == LeaderboardDialog.LeaderboardFetchError.ordinal())
    {
      String str2 = getStringResource(R.string.txt_error_fetching_leaderboard_title);
      String str3 = String.format(getStringResource(R.string.txt_error_fetching_leaderboard_body), new Object[0]);
      localWFDialogFragment = UiHelper.showAlertDialog(paramInt, str2, str3, false, null, getStringResource(R.string.btn_close));
    }
    else if (paramInt == LeaderboardDialog.ShowOptOutModal.ordinal())
    {
      LeaderboardOptOutDialog localLeaderboardOptOutDialog = new LeaderboardOptOutDialog();
      localWFDialogFragment = localLeaderboardOptOutDialog;
      Bundle localBundle = new Bundle();
      localBundle.putInt("dialog_id", paramInt);
      // The opt-out dialog receives its own id and the current user's show-me-in-global flag
      // through its arguments bundle.
      localBundle.putBoolean("is_leaderboard_enabled", com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal());
      localLeaderboardOptOutDialog.setArguments(localBundle);
    }
    else if (paramInt == LeaderboardDialog.CreatingGame.ordinal())
    {
      String str1 = getStringResource(R.string.txt_creating_game);
      localWFDialogFragment = UiHelper.showProgressDialog(paramInt, str1);
    }
    return localWFDialogFragment;
  }

  /**
   * entries must already hold the list created by loadEntries, because rows are appended to it
   * here.
   */
  protected void applyResponse(Snapshot paramSnapshot)
  {
    List localList = paramSnapshot.getItems();
    if (localList != null)
    {
      ArrayList localArrayList = new ArrayList();
      long l = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getId();
      Iterator localIterator = localList.iterator();
      while (localIterator.hasNext())
      {
        RankedItem localRankedItem2 = (RankedItem)localIterator.next();
        // Keeps rows with a positive score, plus the current user's unscored row only while they
        // show in the global board. For example, scores 50, 0 for the opted-in current user and 0
        // for someone else keep the first two rows.
        if (localRankedItem2.getScore() > 0.0D)
          localArrayList.add(localRankedItem2);
        else if ((localRankedItem2.getId() == l) && (com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal()))
          localArrayList.add(localRankedItem2);
      }
      // The comparator then puts the 50 row ahead of the current user's unscored row.
      Collections.sort(localArrayList, new LeaderboardComparator(this));
      this.rawItems = new ArrayList();
      for (int i = 0; i < localArrayList.size(); i++)
      {
        RankedItem localRankedItem1 = (RankedItem)localArrayList.get(i);
        LeaderboardEntry localLeaderboardEntry = new LeaderboardEntry(this, localRankedItem1);
        // Marks the viewer's own row so that a tap on it opens no game prompt.
        if (localRankedItem1.getId() == l)
          localLeaderboardEntry.isCurrentUser = true;
        // Appends under the entries lock because the user-fetch callbacks iterate the same list.
        synchronized (this.entries)
        {
          this.entries.add(localLeaderboardEntry);
        }
        // A user already known to the main model is attached at once, and otherwise the user is
        // fetched by id and attached when the answer arrives.
        User localUser = com.meldelix.wfframework.ServiceLocator.getMainModel().getGame(localRankedItem1.getId());
        if (localUser != null)
        {
          localLeaderboardEntry.game = localUser;
        }
        else
        {
          final long friendId = localRankedItem1.getId();
          // The counter rises before the request goes out, so the zero check after the loop does
          // not build the list while fetches are pending.
          this.pendingRequests = (1 + this.pendingRequests);
          com.meldelix.wfframework.ServiceLocator.getDataStore().getUser(getSafeContext(), Long.valueOf(friendId).longValue(), new ResponseCallback()
          {
            @Override
            public final void onResult(int paraml, boolean paramBoolean1, boolean paramBoolean2, Object paramObject)
            {
            }

            @Override
            public final void onSuccess(Object paramObject1)
            {
              User localUser = (User)paramObject1;
              if (localUser != null)
                synchronized (LeaderboardFragment.this.entries)
                {
                  Iterator localIterator2 = LeaderboardFragment.this.entries.iterator();
                  while (localIterator2.hasNext())
                  {
                    LeaderboardEntry entry = (LeaderboardEntry)localIterator2.next();
                    // Every entry with a matching id receives the user, so duplicate rows for one
                    // id are all resolved, and the user is then saved to the config store.
                    if ((entry.rawEntry != null) && (entry.rawEntry.getId() == localUser.getId()))
                    {
                      entry.game = localUser;
                      com.meldelix.wfframework.ServiceLocator.getConfigStore().saveUser(localUser, false);
                    }
                  }
                }
              onRequestFinished();
            }

            @Override
            public final void onError(int paraml, com.meldelix.wfframework.request.ErrorCode paramInt, String paramString)
            {
              // A failed fetch still counts down, which leaves that entry without a game so that
              // taps on its row do nothing.
              onRequestFinished();
            }

            private void onRequestFinished()
            {
              LeaderboardFragment.this.pendingRequests = (-1 + LeaderboardFragment.this.pendingRequests);
              // Only the last answer to arrive hides progress and builds and shows the list.
              if (LeaderboardFragment.this.pendingRequests == 0)
              {
                LeaderboardFragment.this.hideProgress();
                LeaderboardFragment.this.setupAdapter();
                LeaderboardFragment.this.refreshView();
              }
            }
          }
          , ThreadMode.BackgroundThreadCallbackToUI);
          // Called once per fetch, but isLoading makes only the first call open the dialog.
          showProgress();
        }
      }
      // No fetches were started, so the list is built here on the view's queue. Without a view
      // nothing is posted and progress stays shown.
      if (this.pendingRequests == 0)
      {
        View view = getView();
        if (view != null)
        {
          view.post(new Runnable()
          {
            @Override
            public final void run()
            {
              setupAdapter();
              refreshView();
            }
          });
          hideProgress();
        }
      }
    }
    else
      hideProgress();
  }

  protected void loadEntries()
  {
    // Each load starts from a fresh list, so rows from an earlier load are dropped.
    this.entries = new ArrayList();
    showProgress();
    List localList = new ArrayList();
    UserInfo localUserInfo = ServiceLocator.getNetworking().getUser();
    if ((localUserInfo != null) && (localUserInfo.hasFriends()))
    {
      List<Long> friendIds = localUserInfo.getFriendIds();
      if (friendIds == null)
        friendIds = new ArrayList();
      for (int i = 0; i < friendIds.size(); i++)
      {
        long l = friendIds.get(i).longValue();
        User localUser;
        // Uses the soft-cached user only while its referent is still alive.
        if ((this.avatarCache.containsKey(Long.valueOf(l))) && (this.avatarCache.get(Long.valueOf(l)).get() != null))
        {
          localUser = this.avatarCache.get(Long.valueOf(l)).get();
        }
        else
        {
          localUser = com.meldelix.wfframework.ServiceLocator.getMainModel().getCachedUser(l);
          // The result is cached even when it is null, so a later load retries the lookup.
          this.avatarCache.put(Long.valueOf(l), new SoftReference<User>(localUser));
        }
        // Friends with no local user are collected for one batch fetch.
        if (localUser == null)
          localList.add(friendIds.get(i));
      }
    }
    // With no friends, or every friend already held locally, the leaderboard loads straight away.
    if (localList.size() == 0)
    {
      fetchLeaderboard();
      return;
    }
    // Success and error both continue to fetchLeaderboard, so a failed batch only leaves more
    // users for applyResponse to fetch one by one.
    com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGames(localList, new Callback()
    {
      @Override
      public final void onSuccess(Object paramObject)
      {
        LeaderboardFragment.this.fetchLeaderboard();
      }

      @Override
      public final void onError(ErrorCode paramErrorCode, String paramString)
      {
        LeaderboardFragment.this.fetchLeaderboard();
      }
    });
  }

  protected final void fetchLeaderboard()
  {
    // The request key comes from selection.getLeaderboardKey, so period, category and scope must
    // all be set.
    com.meldelix.wfframework.ServiceLocator.getFriendsModel().loadSessions(getSafeContext(), this.selection.getLeaderboardKey(), new Callback()
    {
      @Override
      public final void onSuccess(Object paramObject)
      {
        Snapshot localSnapshot = (Snapshot)paramObject;
        // Records the load time in milliseconds under the config name, but only when one was
        // given.
        if (LeaderboardFragment.this.load_config_name != null)
          ServiceLocator.getReporter().putLong(LeaderboardFragment.this.load_config_name, System.currentTimeMillis());
        onFetchResult(localSnapshot);
      }

      @Override
      public final void onError(ErrorCode paramErrorCode, String paramString)
      {
        // A failure ends loading and shows the fetch-error alert instead of a list.
        LeaderboardFragment.this.hideProgress();
        LeaderboardFragment.this.showDialog(LeaderboardDialog.LeaderboardFetchError.ordinal());
      }
    });
  }

  protected final void onFetchResult(Snapshot paramSnapshot)
  {
    // A null snapshot ends the loading state without touching entries.
    if(paramSnapshot != null)
      applyResponse(paramSnapshot);
    else
      hideProgress();
  }

  protected void setupAdapter()
  {
    // With no entries nothing is built, and refreshView then hides the list.
    if (this.entries.size() > 0)
    {
      // The first call builds the adapter through the subclass hook, and later calls hand the
      // existing adapter the new entries.
      if(this.adapter == null)
        this.adapter = createAdapter();
      else
        this.adapter.setRows(this.entries);

      this.listView.setAdapter(this.adapter);
    }
  }

  protected abstract LeaderboardRowAdapter createAdapter();

  protected final void refreshView()
  {
    // Each call here follows setupAdapter, which creates the adapter whenever entries is
    // non-empty.
    if (this.entries.size() > 0)
    {
      this.adapter.notifyDataSetChanged();
      this.listView.setVisibility(View.VISIBLE);
      return;
    }
    // INVISIBLE keeps the list's space in the layout while there are no rows.
    this.listView.setVisibility(View.INVISIBLE);
  }

  protected final void hideProgress()
  {
    // Dismisses by ordinal id and resets isLoading so that the next showProgress opens the dialog
    // again.
    dismissDialog(LeaderboardDialog.Progress.ordinal());
    this.isLoading = false;
  }

  private void showProgress()
  {
    if(isLoading == false)
    {
      this.isLoading = true;
      showDialog(LeaderboardDialog.Progress.ordinal());
    }
  }
}
