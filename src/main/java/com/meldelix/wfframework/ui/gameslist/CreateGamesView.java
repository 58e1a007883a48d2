/*
 * Shows the create-game choices as a ListView built from a SparseArray of shared GameListCell
 * constants keyed by their type number, so rows appear in ascending type order rather than
 * insertion order. The view is its own adapter data source: the adapter reads getCount and
 * getCell, while refreshOptions rebuilds the array from the GameListSettings given to
 * setDataSource and then notifies the adapter, so setDataSource must come first. Row taps go
 * through onItemClick, which maps the row back to a constant by identity and runs a handler that
 * forwards to the CreateGamesListener and blocks further taps for 500 ms.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.CreateGameImages;
import com.meldelix.wfframework.DrawableIds;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.ui.general.SectionHeader;

import java.util.List;

public class CreateGamesView extends RelativeLayout implements AdapterView.OnItemClickListener, CreateGamesDataProvider {
    /**
     * The first constructor argument is the type used as the SparseArray key, so 0, 2, 3, 4, 5 and
     * 7 fix the display order: facebook, username, Facebook friend, contact list, random opponent,
     * pass and play. onItemClick compares by reference, so rows must hold these exact instances.
     */
    public static final GameListCell facebookOption = new GameListCell(0, StringIds.facebookOptionTitle, StringIds.facebookOptionDescription, CreateGameImages.CreateByFacebookIcon);
    public static final GameListCell usernameOption = new GameListCell(2, StringIds.usernameOptionTitle, StringIds.usernameOptionDescription, CreateGameImages.CreateByUsernameIcon);
    public static final GameListCell facebookFriendOption = new GameListCell(3, StringIds.facebookFriendOptionTitle, StringIds.facebookFriendOptionDescription, CreateGameImages.CreateByFacebookIcon);
    public static final GameListCell contactListOption = new GameListCell(4, StringIds.contactListOptionTitle, StringIds.contactListOptionDescription, CreateGameImages.CreateByContactListIcon);
    public static final GameListCell randomOpponentOption = new GameListCell(5, StringIds.randomOpponentOptionTitle, StringIds.randomOpponentOptionDescription, CreateGameImages.CreateByRandomOpponentIcon);
    public static final GameListCell passAndPlayOption = new GameListCell(7, StringIds.passAndPlayOptionTitle, StringIds.passAndPlayOptionDescription, CreateGameImages.CreateByPassAndPlayIcon);
    /**
     * Built with the no-argument constructor; refreshOptions keys it by whatever getType returns,
     * and onItemClick has no branch for it, so tapping its row does nothing.
     */
    public static final GameListCell emptyOption = new GameListCell();
    protected CreateGamesListener listener;
    protected GameListSettings dataSource;

    private ListView listView;

    private GameListAdapter adapter;

    private SparseArray<GameListCell> optionsByKey;

    /**
     * Read by onItemClick; each click handler clears it before notifying the listener, and a
     * posted Runnable sets it back 500 ms later, so repeated taps in that window are dropped.
     */
    public boolean clickEnabled = true;

    /**
     * Every handler below follows one pattern: with no listener set it does nothing and leaves
     * clickEnabled untouched; otherwise it disables clicks, calls one listener method, and
     * schedules re-enabling through postDelayed on the tapped row's view.
     */
    private final View.OnClickListener randomOpponentClick = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                clickEnabled = false;

                CreateGamesListener tabHost = listener;
                CreateGamesView host = CreateGamesView.this;
                tabHost.onRandomOpponentSelected();

                // Re-enable item clicks after a short delay.
                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        clickEnabled = true;
                    }
                }, 500L);
            }
        }
    };

    private final View.OnClickListener facebookFriendClick = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                clickEnabled = false;
                // Unlike the other handlers, this one passes the view itself to the listener.
                listener.onFacebookFriendSelected(CreateGamesView.this);
                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        clickEnabled = true;
                    }
                }, 500L);
            }
        }
    };
    private final View.OnClickListener facebookClick = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                clickEnabled = false;

                CreateGamesListener tabHost = listener;
                CreateGamesView host = CreateGamesView.this;
                tabHost.onFacebookSelected();

                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        clickEnabled = true;
                    }
                }, 500L);
            }
        }
    };
    private final View.OnClickListener usernameClick = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                clickEnabled = false;

                CreateGamesListener tabHost = listener;
                CreateGamesView host = CreateGamesView.this;
                tabHost.onUsernameSelected();
                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        clickEnabled = true;
                    }
                }, 500L);
            }
        }
    };
    private final View.OnClickListener contactListClick = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                clickEnabled = false;

                CreateGamesListener tabHost = listener;
                CreateGamesView host = CreateGamesView.this;
                tabHost.onContactListSelected();

                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        clickEnabled = true;
                    }
                }, 500L);
            }
        }
    };
    private final View.OnClickListener passAndPlayClick = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                clickEnabled = false;

                CreateGamesListener tabHost = listener;
                CreateGamesView host = CreateGamesView.this;
                tabHost.onPassAndPlaySelected();

                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        clickEnabled = true;
                    }
                }, 500L);
            }
        }
    };
    private final View.OnClickListener extraClick = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                clickEnabled = false;

                CreateGamesListener tabHost = listener;
                CreateGamesView host = CreateGamesView.this;
                tabHost.onExtraOptionSelected();

                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        clickEnabled = true;
                    }
                }, 500L);
            }
        }
    };

    /**
     * Every constructor ends in initView, so the overridable createAdapter and isLeftTabLayout run
     * during construction, before any subclass fields are initialized.
     */
    public CreateGamesView(Context context) {
        super(context);
        this.initView();
    }

    public CreateGamesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public CreateGamesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public void initView() {
        // Inflating into this layout must come first, because findViewById below looks up the list
        // inside the inflated content.
        LayoutInflater.from(this.getContext()).inflate(LayoutIds.createGamesView, this);
        this.optionsByKey = new SparseArray<>();
        this.adapter = this.createAdapter();
        // The adapter pulls rows back through getCount and getCell; until refreshOptions runs the
        // array is empty and the list shows no options.
        this.adapter.setDataSource(this);
        this.listView = (ListView) this.findViewById(ViewIds.createGamesList);
        if (this.isLeftTabLayout()) {
            SectionHeader header = new SectionHeader(this.getContext());
            header.setTabTitles(this.getContext().getString(StringIds.createGamesHeader));
            // Added as non-selectable and before setAdapter, so it occupies list position 0;
            // onItemClick subtracts one whenever isLeftTabLayout is true.
            this.listView.addHeaderView(header, null, false);
        }

        this.listView.setAdapter(this.adapter);
        this.listView.setScrollingCacheEnabled(false);
        this.listView.setSelector(DrawableIds.listSelector);
        this.listView.setCacheColorHint(0);
        this.listView.setDividerHeight(0);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Subclasses may override this to supply another GameListAdapter; it runs from initView during
     * construction.
     */
    protected GameListAdapter createAdapter() {
        return new GameListAdapter(this.getContext());
    }

    @Override
    public boolean isLeftTabLayout() {
        return true;
    }

    protected final ListView getListView() {
        return this.listView;
    }

    protected final SparseArray<GameListCell> getOptionsMap() {
        return this.optionsByKey;
    }

    public final CreateGamesListener getListener() {
        return this.listener;
    }

    public final void setDataSource(GameListSettings dataSource) {
        this.dataSource = dataSource;
        // Only a WFNewGameDialogsFragment source is also handed to the adapter; any other source
        // leaves the adapter's fragment unchanged.
        if (dataSource instanceof WFNewGameDialogsFragment) {
            this.adapter.setFragment((WFNewGameDialogsFragment) dataSource);
        }

    }

    public final void setListener(CreateGamesListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the options from scratch: facebook, username and pass-and-play are always added,
     * the Facebook friend row needs accepted terms, the contact list needs login, and the empty
     * row needs notifications enabled plus a non-empty friends list. A null dataSource throws
     * here.
     */
    public final void refreshOptions() {
        boolean addRandomOpponent = true;
        this.optionsByKey.clear();
        GameListSettings current = this.dataSource;
        this.optionsByKey.put(facebookOption.getType(), facebookOption);
        if (this.dataSource.isTosAccepted()) {
            this.optionsByKey.put(facebookFriendOption.getType(), facebookFriendOption);
        }

        if (this.dataSource.isLoggedIn()) {
            this.optionsByKey.put(contactListOption.getType(), contactListOption);
        }

        GameListSettings beforeFriends = this.dataSource;
        if (this.dataSource.isNotificationsEnabled() && this.dataSource.getFriends() != null && this.dataSource.getFriends().size() > 0) {
            this.optionsByKey.put(emptyOption.getType(), emptyOption);
            // When the friends row is added, random opponent is dropped only for getMaxGames of 2,
            // 3 or 4; a value of 3 hides it, while 1 or 5 keep it.
            if (this.dataSource.getMaxGames() > 1 && this.dataSource.getMaxGames() < 5) {
                addRandomOpponent = false;
            }
        }

        if (addRandomOpponent) {
            this.optionsByKey.put(randomOpponentOption.getType(), randomOpponentOption);
        }

        GameListSettings beforeUsername = this.dataSource;
        this.optionsByKey.put(usernameOption.getType(), usernameOption);
        GameListSettings beforePassAndPlay = this.dataSource;

        int type = passAndPlayOption.getType();
        this.optionsByKey.put(type, passAndPlayOption);

        // The hook runs after the array is complete but before the adapter is notified, so changes
        // a subclass makes through getOptionsMap appear in the same redraw.
        this.onOptionsRefreshed();
        this.adapter.notifyDataSetChanged();
    }

    protected void onOptionsRefreshed() {
    }

    @Override
    public final int getCount() {
        return this.optionsByKey.size();
    }

    @Override
    public final GameListCell getCell(int i) {
        // keyAt returns the i-th smallest key, so with keys {0, 2, 5, 7} index 2 yields key 5, the
        // random-opponent cell; indexes outside 0 to size-1 return null.
        return this.optionsByKey.size() <= i || i < 0 ? null : this.optionsByKey.get(this.optionsByKey.keyAt(i));
    }

    @Override
    public final UserProfile getCurrentUser() {
        // This accessor and getPendingCount fall back to null and 0 without a data source, whereas
        // the accessors below dereference dataSource directly and throw if it is unset.
        return this.dataSource != null ? this.dataSource.getCurrentUser() : null;
    }

    @Override
    public final int getPendingCount() {
        return this.dataSource != null ? this.dataSource.getGameCount() : 0;
    }

    @Override
    public final boolean hasSectionedLayout() {
        return this.dataSource.isCreateGameEnabled();
    }

    @Override
    public final int getTurnCount() {
        return this.dataSource.getMaxGames();
    }

    @Override
    public final List<GameSummary> getGames() {
        return this.dataSource.getFriends();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The section header occupies the first row.
        if (this.isLeftTabLayout()) {
            // With the header present the first option is position 1 before this shift, and a tap
            // on the header becomes -1 and is rejected by the range check below.
            --position;
        }

        // Taps are ignored while clickEnabled is false, that is, within 500 ms after a previously
        // handled tap.
        if (this.optionsByKey.size() > position && position >= 0 && this.clickEnabled) {
            GameListCell option = this.optionsByKey.get(this.optionsByKey.keyAt(position));
            if (option == contactListOption) {
                this.contactListClick.onClick(view);
            } else if (option == facebookOption) {
                this.facebookClick.onClick(view);
            } else if (option == passAndPlayOption) {
                this.passAndPlayClick.onClick(view);
            } else if (option == randomOpponentOption) {
                this.randomOpponentClick.onClick(view);
            } else if (option == usernameOption) {
                this.usernameClick.onClick(view);
            } else if (option == facebookFriendOption) {
                this.facebookFriendClick.onClick(view);
            }
        }

    }
}
