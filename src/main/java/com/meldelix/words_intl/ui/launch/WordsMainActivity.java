/*
 * Runs the main screen in one of two layouts picked by ServiceLocator.isTablet(). On tablets it
 * swaps fragments among the center, secondary and create-games frames, and the LaunchMode.Display
 * stack records what the back button unwinds. On phones, handleLaunchUri fills fragmentsBySection,
 * showSection switches the visible MainTab and defers teardown of the old one to a posted
 * Runnable, and toggleSideMenu slides the content aside to reveal a menu. onCreate sets the
 * language before either branch, and finish() is ignored until onCreate marks the activity ready.
 * Callbacks from fragments, dialogs and child activities are routed by the same flag.
 */
package com.meldelix.words_intl.ui.launch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.HeaderResource;
import com.meldelix.wfframework.LayoutImages;
import com.meldelix.wfframework.MenuButtonImages;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;
import com.meldelix.wfframework.model.PromoAction;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.common.LaunchArgument;
import com.meldelix.wfframework.ui.dialog.CustomServerDialogListener;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFCustomServerDialogFragment;
import com.meldelix.wfframework.ui.facebook.FacebookContactsFragment;
import com.meldelix.wfframework.ui.gameslist.ContactListFragment;
import com.meldelix.wfframework.ui.gameslist.CreateGamesFragment;
import com.meldelix.wfframework.ui.gameslist.CreateGamesView;
import com.meldelix.wfframework.ui.gameslist.GameListActivity;
import com.meldelix.wfframework.ui.gameslist.GameListCell;
import com.meldelix.wfframework.ui.gameslist.GameListFragment;
import com.meldelix.wfframework.ui.gameslist.SearchUserFragment;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.launch.LaunchMode;
import com.meldelix.wfframework.ui.launch.MainActivity;
import com.meldelix.wfframework.ui.login.BaseLoginFragment;
import com.meldelix.wfframework.ui.login.DeauthorizedReason;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.WordsApplication;
import com.meldelix.words_intl.WordsFragmentFactory;
import com.meldelix.words_intl.CrashReporter;
import com.meldelix.words_intl.board.TileTypeList;
import com.meldelix.words_intl.dictionary.DictionaryLoader;
import com.meldelix.words_intl.suggestions.MatchState;
import com.meldelix.words_intl.data.WordsDataStore;
import com.meldelix.words_intl.ui.common.GameBadgeButtonView;
import com.meldelix.words_intl.ui.common.WordsTwitterActivity;
import com.meldelix.words_intl.ui.dialog.InviteDialogListener;
import com.meldelix.words_intl.ui.findsomeone.FindSomeoneFragment;
import com.meldelix.words_intl.ui.findsomeone.FindSomeoneHost;
import com.meldelix.words_intl.ui.game.GameEventListener;
import com.meldelix.words_intl.ui.game.WordsGameFragment;
import com.meldelix.words_intl.ui.game.WordsGameListener;
import com.meldelix.words_intl.ui.gameslist.ExtendedGamesListActions;
import com.meldelix.words_intl.ui.gameslist.GameListCallback;
import com.meldelix.words_intl.ui.gameslist.GameListFragmentActions;
import com.meldelix.words_intl.ui.gameslist.MenuFragment;
import com.meldelix.words_intl.ui.gameslist.NoTurnActivity;
import com.meldelix.words_intl.ui.gameslist.WordsCreateGamesView;
import com.meldelix.words_intl.ui.gameslist.WordsGameListFragment;
import com.meldelix.words_intl.ui.login.WordsUserLoginActivityTablet;
import com.meldelix.words_intl.ui.settings.LanguageSelectorListener;
import com.meldelix.words_intl.ui.settings.SettingsMenuPresenter;
import com.meldelix.words_intl.ui.settings.WordsLanguageSelectorDialogFragment;
import com.meldelix.words_intl.ui.settings.WordsSettingsMenuFragment;
import com.meldelix.words_intl.ui.smsinvite.SMSInvitePopupActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Main screen. Its layout and behaviour split on ServiceLocator.isTablet(). When that is
 * true, the super layout is used: navigation, center and secondary frames, a display stack and a
 * create-games panel. When it is false, wwf_main_activity is used: a sliding side menu and one
 * fragment per MainTab held in fragmentsBySection. The two modes touch different fields, so most
 * methods branch on the same flag.
 */
public class WordsMainActivity extends MainActivity implements InviteDialogListener, FindSomeoneHost, WordsGameListener,
        GameEventListener, GameListCallback, ExtendedGamesListActions, GameListFragmentActions, EdgeZone, LanguageSelectorListener,
        SettingsMenuPresenter {
    private boolean wasPaused;
    /**
     * Language last chosen in the selector through onLanguageSelected. The language-change dialogs
     * read its code when they report back, so it has to be set before they are confirmed or
     * cancelled.
     */
    Language languageConfig;
    /**
     * Bundle passed to onCreate; handleLaunchUri reads its "curFragment" entry to reopen the
     * section that onSaveInstanceState recorded.
     */
    Bundle savedState;
    private GameBadgeButtonView gamesBadgeButton;
    Button gamesButton;
    private Button startButton;
    /**
     * Panel holding the create-games fragment on tablets. It stays null on phones, which is why
     * hideCreateGamesPanel always returns false there.
     */
    private View createGamesFrame;
    /**
     * Shadow image beside the secondary frame; its background's minimum width is taken off the
     * center width in layoutFragmentWidths.
     */
    View secondaryShadow;
    private Button shareButton;
    RelativeLayout mainContentContainer;
    RelativeLayout sideMenuContainer;
    /**
     * Layout params of the content and of the holder that contains both the content and the side
     * menu. toggleSideMenu and closeSideMenu rewrite their widths, rules and margin to place the
     * content beside the menu or over it.
     */
    RelativeLayout.LayoutParams mainContentParams;
    private RelativeLayout.LayoutParams sideMenuParams;
    FrameLayout.LayoutParams holderParams;
    /**
     * Shorter side of the display in pixels, set once on phones. It is the side menu's width and
     * the content's width while the menu slides.
     */
    private int menuWidth;
    /**
     * Minimum width of the menu button's background, read in setupSideMenu and zero until then. It
     * is how far the open content overlaps the menu's right edge, and the edge size reported to
     * the decor.
     */
    private int menuButtonWidth;
    /**
     * Height of the side-menu layout when it is first bound; reported as the edge zone's top
     * offset.
     */
    private int menuHeight;
    MenuFragment sideMenuFragment;
    /**
     * Built on first use in toggleSideMenu and reused afterwards, listener included.
     */
    private Animation openAnimation;
    private Animation closeAnimation;
    /**
     * True from the start to the end of a slide. toggleSideMenu ignores calls while it is set, so
     * rapid taps cannot flip sideMenuOpen in the middle of an animation.
     */
    boolean animating;
    /**
     * Tablet menu fragment, created on the first menu-button tap and pushed again on later taps.
     */
    DialogHostFragment menuButtonFragment;
    boolean sideMenuOpen;
    /**
     * Phone section now shown, null before the first one. showSection usually updates it from a
     * posted Runnable, so right after a call it still names the previous section.
     */
    MainTab currentSection;
    /**
     * Gate for finish(): calls made before onCreate sets it are dropped.
     */
    private boolean readyToFinish;
    /**
     * Main-thread handler created by showSection's first real switch. handleLaunchUri posts to it
     * after that call, so their Runnables run in posting order.
     */
    private Handler handler;
    Button menuButton;
    /**
     * One fragment per phone section, created by handleLaunchUri and emptied on finish. Entries
     * stay here after their fragment is removed from the manager, so a later visit re-adds the
     * same instance.
     */
    Map<MainTab, DialogHostFragment> fragmentsBySection;
    /**
     * Set when the game list is shown again from the map. The end of the close animation then
     * calls its onResume and clears the flag.
     */
    boolean gameListPendingResume;
    private WordsMainActivityDecor decor;

    /**
     * Makes onBroadcastReceived refresh the game list's user only for the first broadcast after
     * onCreate.
     */
    private boolean gameListLoaded;

    // Reuses a matching fragment from the display stack, or creates a new one
    private DialogHostFragment popOrCreate(MainScreen screen) {
        Stack<DialogHostFragment> displayStack = this.getStack(LaunchMode.Display);
        if (displayStack != null) {
            for (DialogHostFragment fragment : displayStack) {
                if (screen.matchesFragment(fragment)) {
                    displayStack.remove(fragment);
                    return fragment;
                }
            }
            return screen.getFragment();
        }
        return screen.getFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept for handleLaunchUri, which restores the saved section from it.
        this.savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        // Reset so that the first broadcast this instance receives refreshes the game list.
        this.gameListLoaded = false;
        CrashReporter.INSTANCE.promptForSubmit(this);

        Language language = WFApplication.getInstance().getCurrentLanguage();
        // With no language yet, one is derived from the device locale and stored on the
        // application. If that also yields nothing, the locale, tile types and dictionary below
        // are not set up.
        if (language == null) {
            language = Language.fromDefaultLocale();
            if (language != null) {
                WordsApplication.getInstance().setLanguage(language);
            }
        }

        boolean initLocalization = language != null ? true : false;

        if (initLocalization) {
            LocaleUtils.applyLocale(language);
        }

        if (initLocalization) {
            // now initialize TileTypeList
            TileTypeList.initialize();

            // Initialize dictionary loader
            DictionaryLoader.getInstance().init(this);
        }

        // Tablet: wires the navigation buttons, skins them from the resource tables and sizes the
        // panels. The create-games panel starts hidden.
        if (ServiceLocator.isTablet()) {
            this.createGamesFrame = this.findViewById(R.id.create_games_frame);
            this.createGamesFrame.setVisibility(View.GONE);
            this.secondaryShadow = this.findViewById(R.id.img_frame_secondary_fragment_shadow);
            this.shareButton = (Button) this.createGamesFrame.findViewById(R.id.btn_share);
            this.shareButton.setOnClickListener(this.shareClickListener);
            this.startButton = (Button) this.findViewById(R.id.btn_start);
            this.gamesBadgeButton = (GameBadgeButtonView) this.findViewById(R.id.btn_games);
            this.gamesButton = this.gamesBadgeButton.getButton();
            this.menuButton = (Button) this.findViewById(R.id.btn_menu);
            this.menuButton.setOnClickListener(this.menuClickListener);
            this.gamesButton.setOnClickListener(this.gamesClickListener);
            this.startButton.setOnClickListener(this.startClickListener);
            // The games button starts selected because the game list is the first navigation
            // fragment. The click listeners use the selection state to ignore repeat taps.
            this.gamesButton.setSelected(true);
            UiHelper.setBackgroundFromResource(this, this.menuButton, MenuButtonImages.MenuButtonBackground);
            this.menuButton.setCompoundDrawablesWithIntrinsicBounds(0, ResourceValues.getInstance().getValue(MenuButtonImages.MenuButtonIcon), 0, 0);
            UiHelper.setBackgroundFromResource(this, this.startButton, MenuButtonImages.StartButtonBackground);
            this.startButton.setCompoundDrawablesWithIntrinsicBounds(0, ResourceValues.getInstance().getValue(MenuButtonImages.StartButtonIcon), 0, 0);
            UiHelper.setBackgroundFromResource(this, this.gamesButton, MenuButtonImages.GamesButtonBackground);
            this.gamesButton.setCompoundDrawablesWithIntrinsicBounds(0, ResourceValues.getInstance().getValue(MenuButtonImages.GamesButtonIcon), 0, 0);
            UiHelper.setBackgroundFromResource(this, (View) this.findViewById(R.id.id_navigation_header), (ResourceKey) LayoutImages.ContentHeaderLeft);
            UiHelper.setBackgroundFromResource(this, (View) this.findViewById(R.id.id_navigation_footer), (ResourceKey) LayoutImages.ContentFooterLeft);
            UiHelper.setImageFromResource(this, (ImageView) this.findViewById(R.id.img_navigation_footer_game_logo), HeaderResource.ActivityHeaderBarLogo);
            this.layoutFragmentWidths();

            // Records whether the user opted into find-someone. If there is no current user, the
            // NullPointerException is swallowed and nothing is counted.
            try {
                com.meldelix.toybox.ServiceLocator.getAnalytics()
                        .countEvent("find_someone_new",
                                ServiceLocator.getMainModel().getCurrentUser().isFindSomeoneNew() ? "opted_in" : "opted_out",
                                null, null, null, null, null);
            } catch (NullPointerException ignored) {
            }
        } else if (!ServiceLocator.getMainModel().hasCurrentUser()) {
            // Phone with no signed-in user: readyToFinish must be set first, or the overridden
            // finish() would do nothing.
            this.readyToFinish = true;
            this.finish();
        } else {
            // Phone: the holder contains the content and the side menu. The menu starts hidden,
            // and the content fills the holder until toggleSideMenu resizes both.
            RelativeLayout mainActivityHolder = (RelativeLayout) this.findViewById(R.id.main_activity_holder);
            ViewGroup parent = (ViewGroup) mainActivityHolder.getParent();
            parent.setAnimationCacheEnabled(false);
            this.holderParams = (android.widget.FrameLayout.LayoutParams) mainActivityHolder.getLayoutParams();
            this.mainContentContainer = (RelativeLayout) this.findViewById(R.id.main_content_container);
            this.sideMenuContainer = (RelativeLayout) this.findViewById(R.id.side_menu_container);
            this.sideMenuContainer.setVisibility(View.GONE);
            this.mainContentParams = (RelativeLayout.LayoutParams) this.mainContentContainer.getLayoutParams();
            this.sideMenuParams = (RelativeLayout.LayoutParams) this.sideMenuContainer.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Uses the shorter display side, so 1280x720 and 720x1280 both give 720.
            this.menuWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
            // The holder is a WordsMainActivityDecor. It asks this activity, as its EdgeZone,
            // whether the edge is enabled and how large it is, and it reports swipes to the
            // listener below.
            this.decor = (WordsMainActivityDecor) mainActivityHolder;
            this.decor.setEdgeZone(this);
            SwipeListener listener = new SwipeListener() {
                @Override
                public final void onSwipe() {
                    // A swipe closes an open menu, except while Help is the current section.
                    if (WordsMainActivity.this.currentSection != MainTab.Help && WordsMainActivity.this.sideMenuOpen) {
                        WordsMainActivity.this.toggleSideMenu();
                    }
                }
            };
            this.decor.setSwipeListener(listener);

            try {
                com.meldelix.toybox.ServiceLocator.getAnalytics()
                        .countEvent((String) "find_someone_new",
                                (String) (ServiceLocator.getMainModel().getCurrentUser().isFindSomeoneNew() ? "opted_in" : "opted_out"),
                                null, null, null, null, null);
            } catch (NullPointerException ignored) {
            }
        }

        // The activity is ready only now. Calls to finish() made during the setup above were
        // ignored, unless the logged-out branch had already set the flag.
        this.readyToFinish = true;
        // Ask the launcher to remove the app shortcut unless it was marked as created
        String versionSegments [] = android.os.Build.VERSION.RELEASE.split("\\.");

        int sdkVersion;
        try {
            sdkVersion = Integer.parseInt(versionSegments[0]);
        } catch (NumberFormatException e) {
            return;
        }

        // The shortcut block runs only when that leading number is below 3, and it is skipped when
        // the "shortcutCreated" preference is true.
        if (sdkVersion < 3) {
            WordsDataStore store = (WordsDataStore) ServiceLocator.getConfigStore();
            if (store.getPreferences().getBoolean("shortcutCreated", false)) {
                return;
            }

            Context context = getApplicationContext();
            // The shortcut is identified by this launch intent (this activity by class name, new
            // task, clear top) plus the app name. The launcher's uninstall-shortcut broadcast
            // removes a shortcut matching them.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(getApplicationContext(), "com.meldelix.words_intl.ui.launch.WordsMainActivity");
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            String appName = getString(R.string.app_name_sku);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

            context.sendBroadcast(intent);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops everything the superclass saved, so the saved
        // state carries only the current section's ordinal. With no current section, it is left
        // empty.
        outState.clear();
        if (this.currentSection != null) {
            outState.putInt("curFragment", this.currentSection.ordinal());
        }

    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Phones pass the intent to the game-list section's fragment when it exists. Tablets pass
        // it to the game list fragment only when that fragment is a WordsGameListFragment.
        if (!ServiceLocator.isTablet()) {
            if (this.fragmentsBySection != null && this.fragmentsBySection.get(MainTab.GameList) != null) {
                ((WordsGameListFragment)this.fragmentsBySection.get(MainTab.GameList)).handleIntent(newIntent);
            }
        } else {
            GameListFragment fragment = this.getGameListFragment();
            if (fragment != null && fragment instanceof WordsGameListFragment) {
                ((WordsGameListFragment) fragment).handleIntent(newIntent);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Recreated or stopped activities come back with the menu shut and no animation. A
        // launcher that finished in onCreate (logged out) never built the side menu.
        if (!ServiceLocator.isTablet() && !isFinishing()) {
            closeSideMenu();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts always show the phone menu closed; closeSideMenu snaps the layout into place
        // without animating.
        if (!ServiceLocator.isTablet()) {
            closeSideMenu();
        }
    }

    @Override
    protected final int getLayoutResId() {
        // The phone layout supplies the main_activity_holder, content and side-menu ids that the
        // phone branch of onCreate looks up.
        return ServiceLocator.isTablet() ?  super.getLayoutResId() : R.layout.wwf_main_activity;
    }

    @Override
    protected final void onBroadcastReceived() {
        super.onBroadcastReceived();
        // The flag is checked again inside synchronized(this), so only one caller sets it and
        // refreshes. On phones the flag is set even when no game-list fragment exists yet, so the
        // refresh for that broadcast is not retried.
        if (!this.gameListLoaded) {
            synchronized(this) {
                if (!this.gameListLoaded) {
                    this.gameListLoaded = true;
                    if (ServiceLocator.isTablet()) {
                        this.getGameListFragment().refreshUser();
                    } else if (this.fragmentsBySection.get(MainTab.GameList) != null) {
                        ((WordsGameListFragment)this.fragmentsBySection.get(MainTab.GameList)).refreshUser();
                    }
                }
            }
        }

    }

    /**
     * Splits the center frame's width, less the shadow's minimum width, between the create-games
     * panel (51%) and the secondary frame (49%). With 1000 px and a 20 px shadow, 980 px remain,
     * giving 499 and 480 after truncation. The center frame's layout params must hold a pixel
     * width, not a match or wrap constant.
     */
    final void layoutFragmentWidths() {
        float centerWidth = (float)this.findViewById(R.id.center_fragment_frame).getLayoutParams().width;
        Drawable background = this.secondaryShadow.getBackground();
        if (background != null) {
            centerWidth -= (float)background.getMinimumWidth();
        }

        this.findViewById(R.id.frame_create_games_fragment).getLayoutParams().width = (int)(0.51F * centerWidth);
        this.findViewById(R.id.frame_secondary_fragment).getLayoutParams().width = (int)(centerWidth * 0.49F);
    }

    @Override
    protected final void onSessionStart() {
        // Resizes the tablet panels once the content view is visible. The work is posted to the
        // view, so it runs later on the UI thread, after this callback returns.
        View contentView = this.findViewById(R.id.content_view);
        if (contentView != null) {
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.post(new Runnable() {
                    @Override
                    public final void run() {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int displayWidth = metrics.widthPixels;
                        int displayHeight = metrics.heightPixels;
                        // Measures as landscape: the longer side becomes the width, so 800x1280
                        // becomes 1280x800.
                        if (displayWidth < displayHeight) {
                            displayWidth = metrics.heightPixels;
                            displayHeight = metrics.widthPixels;
                        }

                        float navigationWidth = getResources().getDimension(R.dimen.wffwk_navigation_width);
                        float centerWidth = getResources().getDimension(R.dimen.wffwk_display_width);
                        float layoutWidth = getResources().getDimension(R.dimen.wffwk_chat_width);
                        Rect rect = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int windowLeftInset = 0;
                        // Whatever the visible frame lacks of the full display width is later
                        // taken off the right panel.
                        if (rect.width() < displayWidth) {
                            windowLeftInset = displayWidth - rect.width();
                        }

                        float scaledCenterWidth;
                        // The dimensions are laid out for a 1280x752 display; other sizes are scaled
                        if (displayWidth == 1280.0F && displayHeight == 752.0F) {
                            scaledCenterWidth = centerWidth;
                        } else {
                            // Scales all three widths by the height over 752; on a 1280x800
                            // display the factor is 800/752, about 1.064. A zero height gives a
                            // factor of 0, and the method returns without resizing or reporting.
                            float factor = (float)displayHeight / 752.0F;
                            if (factor <= 0.0F) {
                                return;
                            }

                            float scaledNavigationWidth = navigationWidth * factor;
                            scaledCenterWidth = centerWidth * factor;
                            float scaledLayoutWidth = factor * layoutWidth;
                            float total = scaledNavigationWidth + scaledCenterWidth + scaledLayoutWidth;
                            // If the scaled widths overflow the display, all three shrink by the
                            // same ratio. A 1100 px total on a 1000 px display multiplies each by
                            // 1000/1100.
                            if ((float)displayWidth < total) {
                                float shrinkFactor = (float)displayWidth / total;
                                scaledNavigationWidth *= shrinkFactor;
                                scaledCenterWidth *= shrinkFactor;
                                scaledLayoutWidth *= shrinkFactor;
                            }

                            Resources r = getResources();
                            float leftPanelMinSize = r.getDimension(R.dimen.left_game_panel_min_width);
                            float rightPanelMinSize = r.getDimension(R.dimen.right_game_panel_min_width);
                            // Grow the navigation panel to its minimum width, taking the space from the right panel
                            if (scaledNavigationWidth < leftPanelMinSize
                                    && rightPanelMinSize + (leftPanelMinSize + scaledCenterWidth) < (float)displayWidth) {
                                // This equals scaledLayoutWidth + scaledNavigationWidth -
                                // leftPanelMinSize, so the right panel gives up exactly what
                                // navigation gains: with navigation at 200 and a minimum of 250,
                                // 50 px move. It only happens when both minimums plus the center
                                // width fit within the display width.
                                scaledLayoutWidth = scaledLayoutWidth + (scaledNavigationWidth + scaledCenterWidth) - leftPanelMinSize - scaledCenterWidth;
                                scaledNavigationWidth = leftPanelMinSize;
                            }

                            // Widths are truncated to int, and the right frame also loses the
                            // window inset; layoutFragmentWidths then re-splits the new center
                            // width. On the reference 1280x752 display none of this runs, and the
                            // layout's own widths stay.
                            findViewById(R.id.navigation_fragment_wrapper).getLayoutParams().width = (int)scaledNavigationWidth;
                            findViewById(R.id.center_fragment_frame).getLayoutParams().width = (int)scaledCenterWidth;
                            findViewById(R.id.right_fragment_frame).getLayoutParams().width = (int)scaledLayoutWidth - windowLeftInset;
                            layoutFragmentWidths();
                        }

                        // The reporter receives the scale actually applied, which is 1.0 on the
                        // reference display.
                        com.meldelix.toybox.ServiceLocator.getReporter().putFloat("differenceFactor", scaledCenterWidth / centerWidth);
                        com.meldelix.toybox.ServiceLocator.getReporter().putFloat("displayFragmentWidth", scaledCenterWidth);
                    }
                });
            }
        }

    }

    @Override
    public final void onOkClicked(WFAlertDialogFragment dialog, int requestCode) {
        // Request codes route the dialogs. Exit confirmation finishes the activity. 32832 logs
        // "yes" and opens the reboot alert under 32833. 32833 opens progress dialog 32834 and
        // applies languageConfig. Any other code goes to the superclass.
        if (requestCode == MainExitOption.ExitGame.getCode()) {
            dialog.dismiss();
            this.finish();
        } else if (requestCode == 32832) {
            dialog.dismiss();
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "lang_select", this.languageConfig.getLanguageCode(), "yes", null, null, null);
            UiHelper.showAlertDialog(32833, this.getString(R.string.txt_app_reboot_title), this.getString(R.string.txt_app_reboot_message), false, null, this.getString(R.string.txt_btn_reboot), false).show(this.getSupportFragmentManager(), null);
        } else if (requestCode == 32833) {
            dialog.dismiss();
            // The progress dialog stays up until setApplicationLocaleAndReboot runs its callback, which finishes
            // this activity.
            UiHelper.showProgressDialog(32834, this.getString(R.string.txt_btn_reboot)).show(this.getSupportFragmentManager(), null);
            WordsApplication.getInstance().setApplicationLocaleAndReboot(this.languageConfig, -1L, new Runnable() {
                @Override
                public final void run() {
                    WordsMainActivity.this.finish();
                }
            });
        } else {
            super.onOkClicked(dialog, requestCode);
        }

    }

    @Override
    public final void onCancelClicked(WFAlertDialogFragment dialog, int requestCode) {
        // Cancelling the exit dialog only closes it. Cancelling the language confirmation closes
        // it and logs "no". Every other code, 32833 included, goes to the superclass.
        if (requestCode == MainExitOption.ExitGame.getCode()) {
            dialog.dismiss();
        } else if (requestCode == 32832) {
            dialog.dismiss();
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "lang_select", this.languageConfig.getLanguageCode(), "no", null, null, null);
        } else {
            super.onCancelClicked(dialog, requestCode);
        }

    }

    @Override
    public final void onLanguageSelectorAttached(WordsLanguageSelectorDialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    public final void onLanguageSelected(Language language) {
        // Only stores the choice; the language takes effect through the 32833 confirmation in
        // onOkClicked.
        this.languageConfig = language;
    }

    @Override
    protected final void onSplashFinished() {
        WordsLanguageSelectorDialogFragment.newInstance().show(this.getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        // Phone: an open menu closes first. Otherwise the current section's fragment may consume
        // the press. If there is no section, no fragment, or the fragment declines,
        // showSection(null) runs: it returns to the game list, finishes when the game list is
        // already shown, or, with no section set yet, matches the null and toggles the menu.
        if (!ServiceLocator.isTablet()) {
            if (this.sideMenuOpen) {
                this.toggleSideMenu();
            } else if (this.currentSection == null || this.fragmentsBySection.get(this.currentSection) == null || !this.fragmentsBySection.get(this.currentSection).handleBackPress()) {
                this.showSection(null, false);
            }
        } else {
            // Tablet: with nothing on the display stack, the exit confirmation is shown. Otherwise
            // the top fragment may consume the press. If it does not, it is popped and the new top
            // is shown, reopening the create-games panel when that is the new top; after the last
            // pop the game list is restored.
            Stack<DialogHostFragment> displayStack = this.getStack(LaunchMode.Display);

            if (displayStack.isEmpty()) {
                UiHelper.showAlertDialog(MainExitOption.ExitGame.getCode(), this.getString(R.string.txt_words_main_exit_dialog_title), this.getString(R.string.txt_words_main_exit_dialog_message), true).show(this.getSupportFragmentManager(), null);
            } else {
                DialogHostFragment fragment = displayStack.peek();
                if (fragment == null || !fragment.handleBackPress()) {
                    this.popStack(LaunchMode.Display);
                    if (!displayStack.empty()) {
                        if (displayStack.peek() instanceof CreateGamesFragment) {
                            this.showCreateGamesPanel((CreateGamesFragment)displayStack.peek());
                        } else {
                            // Leaving the create-games fragment closes its panel before the
                            // previous display fragment is put back in the secondary frame.
                            if (fragment instanceof CreateGamesFragment) {
                                this.hideCreateGamesPanel();
                            }

                            this.getSupportFragmentManager().beginTransaction().show(displayStack.peek()).replace(ViewIds.secondaryFrame, displayStack.peek()).commit();
                        }

                    } else {
                        // isStay true stops setFragmentState from returning early, so it clears
                        // the panel or stack and passes on to the superclass.
                        this.setFragmentState(this.getGameListFragment(), true);
                    }
                }
            }
        }
    }

    @Override
    public final void showLoginScreen(boolean deauthorized) {
        // Starts the tablet login activity for request 2004, with the deauthorized flag in the
        // extras; onActivityResult handles the outcome.
        Bundle bundle = new Bundle();
        bundle.putBoolean(DeauthorizedReason.UserDeauthorized.name(), deauthorized);
        Intent intent = new Intent(this, WordsUserLoginActivityTablet.class);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 2004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 2004 (login), RESULT_CANCELED (0) finishes, RESULT_OK (-1) rebuilds the fragments
        // and reruns onSessionStart, and other result codes do nothing. 2005 and 2006 pass the
        // result with the "SelectedType" and "SelectedId" extras, each -1 when data is null, to
        // the game list or game fragment. 2007 passes only the result code.
        if (requestCode == 2004) {
            if (resultCode == 0) {
                this.finish();
            } else if (resultCode == -1) {
                this.setupFragments();
                this.onSessionStart();
            }
        } else if (requestCode == 2005) {
            if (this.getGameListFragment() instanceof WordsGameListFragment) {
                ((WordsGameListFragment)this.getGameListFragment()).onCreateGameDialogResult(resultCode, data != null ? data.getIntExtra("SelectedType", -1) : -1, data != null ? data.getLongExtra("SelectedId", -1L) : -1L);
            }
        } else if (requestCode == 2006) {
            ((WordsGameFragment)super.getGameFragment()).onSelectUserOption(resultCode, data != null ? data.getIntExtra("SelectedType", -1) : -1, data != null ? data.getLongExtra("SelectedId", -1L) : -1L);
        } else if (requestCode == 2007) {
            ((WordsGameListFragment)this.getGameListFragment()).onSmsInviteResult(resultCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public final void onLoginComplete(BaseLoginFragment fragment) {
        // The login association is keyed by the user's id, or by the analytics session id when no
        // user is loaded yet. Both branches send the same device details.
        User mainUser = ServiceLocator.getMainModel().getCurrentUser();
        if (mainUser == null) {
            com.meldelix.toybox.ServiceLocator.getAnalytics()
                    .trackAssociation(String.valueOf(com.meldelix.toybox.ServiceLocator.getAnalytics().getSessionId()),
                            "device_logged_in",
                            com.meldelix.toybox.ServiceLocator.getReporter().getVersionName(),
                            android.os.Build.VERSION.RELEASE,
                            android.os.Build.MODEL,
                            FileUtils2.getDeviceId3(fragment.getSafeContext(), true),
                            false);
        } else {
            com.meldelix.toybox.ServiceLocator.getAnalytics()
                    .trackAssociation(String.valueOf(mainUser.getId()),
                            "device_logged_in",
                            com.meldelix.toybox.ServiceLocator.getReporter().getVersionName(),
                            android.os.Build.VERSION.RELEASE,
                            android.os.Build.MODEL,
                            FileUtils2.getDeviceId3(fragment.getSafeContext(), true),
                            false);
        }

        // If the center frame already holds a game list, it is only shown; otherwise the game list
        // is pushed. The button fields are set only in the tablet branch of onCreate, so this path
        // expects tablet mode.
        Fragment mainFragment = this.getSupportFragmentManager().findFragmentById(ViewIds.centerFrame);
        if (mainFragment instanceof GameListFragment) {
            this.getSupportFragmentManager().beginTransaction().show(mainFragment).commit();
        } else {
            this.pushNavigationFragment(this.getGameListFragment());
        }

        this.gamesButton.setSelected(true);
        this.menuButton.setSelected(false);
    }

    @Override
    public final void showEmptyState() {
    }

    @Override
    public final void showSettings(boolean withStack) {
        // Does nothing when settings is already on top of the display stack. Otherwise the
        // create-games panel is closed, or the stack is cleared if the panel was not open, and
        // settings is reused or created. Passing !withStack means the transaction is executed at
        // once only when no stack is wanted.
        if (this.getStack(LaunchMode.Display).size() <= 0 || !(this.getStack(LaunchMode.Display).peek() instanceof WordsSettingsMenuFragment)) {
            if (!this.hideCreateGamesPanel()) {
                this.clearDisplayStack();
            }

            this.showDisplayFragment(this.popOrCreate(MainScreen.Settings), !withStack);
        }

    }

    public final void showNavigationScreen() {
        // A fresh game list from the factory goes on the navigation stack, hiding whatever was in
        // the center frame.
        this.pushNavigationFragment(FragmentFactory.getInstance().createGameListFragment());
    }

    @Override
    public final void showCelebrityTournament() {
        this.showSection(MainTab.CelebrityTournament, false);
    }

    @Override
    public final void closeScreen() {
        // showSection(null) returns the phone to the game list, or finishes when the game list is
        // already shown.
        this.showSection(null, false);
    }

    @Override
    public final void onLetterSelected(int moveId, int moveIndex, int requestId, String language) {
        ((WordsGameFragment)super.getGameFragment()).setPendingMove(moveId, moveIndex, requestId, language);
    }

    @Override
    public final void onLetterCancelled(int option, int payload, int requestId) {
        ((WordsGameFragment)super.getGameFragment()).onItemChosen(option, payload, requestId);
    }

    @Override
    public final void onAccept() {
        super.getGameFragment();
        WordsGameFragment.cancelRematch();
    }

    @Override
    public final void onDecline() {
        ((WordsGameFragment)super.getGameFragment()).sendInvite();
    }

    @Override
    public final void openGameList() {
        // On tablets, a simulated tap keeps the button selection and analytics in step with a real
        // tap; the listener ignores it when the games button is already selected. On phones the
        // game-list section is shown and the side menu is toggled.
        if (ServiceLocator.isTablet()) {
            this.gamesButton.performClick();
        } else {
            this.showSection(MainTab.GameList, true);
        }
    }

    @Override
    public final void openSettings() {
        // On tablets the games tap comes first, so the game list is in the center. If settings is
        // already on top, nothing more happens. Otherwise the panel or stack is cleared, chat is
        // resumed, and settings is shown with its transaction executed at once.
        if (ServiceLocator.isTablet()) {
            this.gamesButton.performClick();
            if (this.getStack(LaunchMode.Display).size() > 0 && this.getStack(LaunchMode.Display).peek() instanceof WordsSettingsMenuFragment) {
                return;
            }

            if (!this.hideCreateGamesPanel()) {
                this.clearDisplayStack();
            }

            this.resumeChat();
            this.showDisplayFragment(this.popOrCreate(MainScreen.Settings), true);
        } else {
            this.showSection(MainTab.Settings, true);
        }

    }

    @Override
    public final void openHelp(int[] topLeftBottomRight) {
        // Tablets open help as its own activity and pass the given topLeftBottomRight array.
        // Phones switch to the Help section, where swipes do not close the menu.
        if (ServiceLocator.isTablet()) {
            Intent intent = new Intent(this, ActivityRegistry.getInstance().getHelpTabletActivity());
            intent.putExtra(LaunchArgument.LaunchViewDimensions.name(), topLeftBottomRight);
            this.startActivity(intent);
        } else {
            this.showSection(MainTab.Help, true);
        }

    }

    @Override
    public final void onMenuClosed() {
        // runPendingTransactions(false) is called before the slide, and the animation end calls
        // runPendingTransactions(true).
        this.sideMenuFragment.runPendingTransactions(false);
        this.toggleSideMenu();
    }

    @Override
    public final void onCreateGamesClicked() {
        // Whether to show suggested friends is decided once from WFApplication.hasFewGames().
        // Tablets pass it as fragment arguments; phones pass it as extras, together with
        // "showSuggestedFriendsProvided".
        boolean showSuggestedFriendList = WFApplication.hasFewGames();
        if (ServiceLocator.isTablet()) {
            // Tablet: nothing happens while the panel is already visible. The stack is cleared
            // first, so popOrCreate finds no match and takes a fragment from
            // MainScreen.CreateGames, which must be a CreateGamesFragment for the cast.
            if (this.createGamesFrame.getVisibility() != View.VISIBLE) {
                this.clearDisplayStack();
                this.resumeChat();
                CreateGamesFragment createGames = (CreateGamesFragment)this.popOrCreate(MainScreen.CreateGames);
                Bundle suggestedFriendsBundle = new Bundle();
                suggestedFriendsBundle.putBoolean("showSuggestedFriends", showSuggestedFriendList);
                createGames.setArguments(suggestedFriendsBundle);
                this.pushFragment(LaunchMode.Display, createGames);
                this.showCreateGamesPanel(createGames);
            }
        } else {
            Intent myIntent = new Intent(this, ActivityRegistry.getInstance().getCreateGamesActivity());
            myIntent.putExtra("showSuggestedFriendsProvided", true);
            myIntent.putExtra("showSuggestedFriends", showSuggestedFriendList);
            this.startActivity(myIntent);
        }
    }

    /** The games list's "+" (GameListFragment.onStart2) opens create-games as the start button does. */
    @Override
    public final void openSuggestedFriends() {
        this.onCreateGamesClicked();
    }

    /**
     * Shows the panel, hides the shadow and share button, and replaces the panel's fragment. The
     * fragment is expected to be on the display stack already or to be pushed by the caller.
     */
    private void showCreateGamesPanel(CreateGamesFragment createGames) {
        this.createGamesFrame.setVisibility(View.VISIBLE);
        this.secondaryShadow.setVisibility(View.INVISIBLE);
        this.shareButton.setVisibility(View.GONE);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_create_games_fragment, createGames).commit();
    }

    @Override
    public final void onPause2() {
        // Swaps the secondary frame to a new contact list and shows the shadow.
        // setShadowVisibility posts that change to the frame view.
        GameListCell cell = CreateGamesView.contactListOption;
        this.resetCreateGamesView();
        this.shareButton.setVisibility(View.GONE);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_secondary_fragment, FragmentFactory.getInstance().createContactListFragment()).commit();
        this.setShadowVisibility(this.findViewById(R.id.frame_secondary_fragment), View.VISIBLE);
    }

    @Override
    public final void showFindSomeone() {
        // Only acts when find-someone is not already in the secondary frame; the shadow is hidden
        // for it.
        if (!(this.getSupportFragmentManager().findFragmentById(R.id.frame_secondary_fragment) instanceof FindSomeoneFragment)) {
            GameListCell cell = WordsCreateGamesView.findSomeoneNewItem;
            this.resetCreateGamesView();
            this.shareButton.setVisibility(View.GONE);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_secondary_fragment, WordsFragmentFactory.getWordsInstance().newFindSomeoneFragment()).commit();
            this.setShadowVisibility(this.findViewById(R.id.frame_secondary_fragment), View.INVISIBLE);
        }
    }

    @Override
    public final void detachFragment(CreateGamesFragment theCreateGamesFragment) {
        // The create-games fragment is recorded with setCreateGamesFragment before a search-user
        // fragment replaces the secondary frame. While search is already showing, only the reset
        // runs.
        GameListCell cell = CreateGamesView.usernameOption;
        this.resetCreateGamesView();
        if (!(this.getSupportFragmentManager().findFragmentById(R.id.frame_secondary_fragment) instanceof SearchUserFragment)) {
            this.shareButton.setVisibility(View.GONE);
            this.setCreateGamesFragment(theCreateGamesFragment);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_secondary_fragment, FragmentFactory.getInstance().createSearchUserFragment()).commit();
            this.setShadowVisibility(this.findViewById(R.id.frame_secondary_fragment), View.INVISIBLE);
        }

    }

    @Override
    public final void setFragmentState(GameListFragment theGameListFragment, boolean isStay) {
        // On a tablet with isStay false, the method returns without calling the superclass while
        // anything is on the display stack. Otherwise the panel or the stack is cleared first.
        if (ServiceLocator.isTablet()) {
            if (!isStay) {
                Stack<DialogHostFragment> displayStack = this.getStack(LaunchMode.Display);
                if (displayStack != null && displayStack.size() > 0) {
                    return;
                }
            }

            if (!this.hideCreateGamesPanel()) {
                this.clearDisplayStack();
            }
        }

        super.setFragmentState(theGameListFragment, isStay);

    }

    @Override
    public final void attachFragment(CreateGamesFragment createGamesFragment) {
        // Closes the create-games panel, or clears the display stack if the panel was not open,
        // before the superclass attaches. setFragment and showContacts do the same.
        if (!this.hideCreateGamesPanel()) {
            this.clearDisplayStack();
        }

        super.attachFragment(createGamesFragment);

    }

    @Override
    public final void setFragment(ContactListFragment theGameListFragment) {
        if (!this.hideCreateGamesPanel()) {
            this.clearDisplayStack();
        }

        super.setFragment(theGameListFragment);
    }

    @Override
    public final void showContacts(FacebookContactsFragment theGameSuggestionListFragment) {
        if (!this.hideCreateGamesPanel()) {
            this.clearDisplayStack();
        }

        super.showContacts(theGameSuggestionListFragment);
    }

    @Override
    public final void openInviteFriends() {
        // Tablet: returns if the contacts fragment is already in the secondary frame. The stack is
        // cleared only when the panel is hidden, so an open create-games fragment is kept. The
        // panel is shown with the share button and shadow. A create-games fragment is added and
        // pushed only when missing, and one transaction commits it with the contacts fragment.
        if (ServiceLocator.isTablet()) {
            if (this.getSupportFragmentManager().findFragmentById(R.id.frame_secondary_fragment) instanceof FacebookContactsFragment) {
                return;
            }

            if (this.createGamesFrame.getVisibility() != View.VISIBLE) {
                this.clearDisplayStack();
            }

            this.shareButton.setVisibility(View.VISIBLE);
            this.secondaryShadow.setVisibility(View.VISIBLE);
            this.createGamesFrame.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            if (!(this.getSupportFragmentManager().findFragmentById(R.id.frame_create_games_fragment) instanceof CreateGamesFragment)) {
                DialogHostFragment createGames = this.popOrCreate(MainScreen.CreateGames);
                Bundle suggestedFriendsBundle = new Bundle();
                suggestedFriendsBundle.putBoolean("showSuggestedFriends", WFApplication.hasFewGames());
                createGames.setArguments(suggestedFriendsBundle);
                fragmentTransaction.replace(R.id.frame_create_games_fragment, createGames);
                this.pushFragment(LaunchMode.Display, createGames);
            }

            fragmentTransaction.replace(R.id.frame_secondary_fragment, FragmentFactory.getInstance().createFacebookContactsFragment()).commit();
        } else {
            this.startActivity(new Intent(this, ActivityRegistry.getInstance().getFacebookContactsActivity()));
        }

    }

    @Override
    public void onResume() {
        // The sync alarm is cancelled while the activity is in front; onPause schedules it again.
        super.onResume();
        this.wasPaused = false;
        SyncScheduler.getInstance();
        SyncScheduler.cancelAlarm(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SyncScheduler.getInstance().schedule(this);
        if (ServiceLocator.isTablet()) {
            // Tablet only: a finished match from the session model has its game saved to the
            // config store.
            MatchState matchState = (MatchState)ServiceLocator.getSessionModel().getCurrentUser();
            if (matchState != null && matchState.isFinished()) {
                ServiceLocator.getConfigStore().saveMove(matchState.getGame());
            }
        }

    }

    @Override
    public final void onUserFound(SearchUserFragment searchUserFragment, long delay) {
        // After the superclass handles the found user, a recorded create-games fragment is asked
        // to refresh.
        super.onUserFound(searchUserFragment, delay);
        if (this.getCreateGamesFragment() instanceof CreateGamesFragment) {
            ((CreateGamesFragment)this.getCreateGamesFragment()).scheduleRefresh();
        }

    }

    @Override
    public final void onServerOptionSelected(WFCustomServerDialogFragment dialogFragment, PromoAction selectedOption) {
        // On phones the game list fragment, if there is one, handles the chosen server option
        // instead of the superclass.
        if (ServiceLocator.isTablet()) {
            super.onServerOptionSelected(dialogFragment, selectedOption);
        } else {
            CustomServerDialogListener si = this.getGameListFragment();
            if (si != null) {
                si.onServerOptionSelected(dialogFragment, selectedOption);
            }
        }

    }

    @Override
    protected final void showGameFragment() {
        // Tablets close the create-games panel before the superclass shows the game; phones start
        // a separate game activity.
        if (ServiceLocator.isTablet()) {
            this.hideCreateGamesPanel();
            super.showGameFragment();
        } else {
            this.startActivity(new Intent(this, ActivityRegistry.getInstance().getGameActivity()));
        }

    }

    /**
     * Adds the new fragment over the hidden previous one in the secondary frame and pushes it on
     * the display stack. The previous fragment stays on the stack, so back presses can bring it
     * back, but it is removed from the manager 250 ms later. commitAllowingStateLoss keeps that
     * delayed removal from throwing if state was saved in the meantime.
     */
    private void showDisplayFragment(final DialogHostFragment fragment, boolean shouldAnimate) {
        final DialogHostFragment previousFragment = (DialogHostFragment)this.getSupportFragmentManager().findFragmentById(ViewIds.secondaryFrame);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (previousFragment != null) {
            transaction.hide(previousFragment);
        }

        transaction.add(ViewIds.secondaryFrame, fragment);
        transaction.commit();
        // executePendingTransactions applies the add right away instead of on a later main-loop
        // pass.
        if (shouldAnimate) {
            this.getSupportFragmentManager().executePendingTransactions();
        }

        this.pushFragment(LaunchMode.Display, fragment);
        if (previousFragment != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    FragmentTransaction t = WordsMainActivity.this.getSupportFragmentManager().beginTransaction();
                    t.remove(previousFragment);
                    t.commitAllowingStateLoss();
                }
            }, 250L);
        }

    }

    @Override
    protected final void pushNavigationFragment(DialogHostFragment navigationFragment) {
        // Hides the current center fragment, replaces it, shows the new one and pushes it on the
        // navigation stack.
        DialogHostFragment previousFragment = (DialogHostFragment)this.getSupportFragmentManager().findFragmentById(ViewIds.centerFrame);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (previousFragment != null) {
            transaction.hide(previousFragment);
        }

        transaction.replace(ViewIds.centerFrame, navigationFragment);
        transaction.show(navigationFragment);
        transaction.commit();
        this.pushFragment(LaunchMode.Navigation, navigationFragment);
    }

    @Override
    protected final void setDisplayFragment(DialogHostFragment displayFragment) {
        // Replaces the secondary frame without touching the display stack.
        this.getSupportFragmentManager().beginTransaction().show(displayFragment).replace(ViewIds.secondaryFrame, displayFragment).commit();
    }

    /**
     * Empties the display stack and removes the fragment in the secondary frame. With a null or
     * empty stack, the frame is left as it is. commitAllowingStateLoss lets the removal run after
     * state has been saved.
     */
    private void clearDisplayStack() {
        Stack<DialogHostFragment> displayStack = this.getStack(LaunchMode.Display);
        if (displayStack != null && displayStack.size() > 0) {
            displayStack.clear();
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(ViewIds.secondaryFrame);
            if (fragment != null) {
                this.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }

        }
    }

    /**
     * Returns true only when the create-games panel is not GONE. In that case the create-games
     * fragment leaves the display stack and, together with the secondary-frame fragment, the
     * manager; the panel, share button and shadow are hidden. Callers clear the display stack only
     * on false, so other stack entries survive a panel close. On phones createGamesFrame is null,
     * so it returns false.
     */
    private boolean hideCreateGamesPanel() {
        if (this.createGamesFrame != null && this.createGamesFrame.getVisibility() != View.GONE) {
            Fragment createGamesFragment = this.getSupportFragmentManager().findFragmentById(R.id.frame_create_games_fragment);
            Fragment findSomeoneFragment = this.getSupportFragmentManager().findFragmentById(R.id.frame_secondary_fragment);
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            if (createGamesFragment != null) {
                if (this.getStack(LaunchMode.Display).contains(createGamesFragment)) {
                    this.getStack(LaunchMode.Display).remove(createGamesFragment);
                }

                transaction.remove(createGamesFragment);
            }

            if (findSomeoneFragment != null) {
                transaction.remove(findSomeoneFragment);
            }

            transaction.commit();
            this.shareButton.setVisibility(View.GONE);
            this.secondaryShadow.setVisibility(View.INVISIBLE);
            this.createGamesFrame.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void resetCreateGamesView() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.frame_create_games_fragment);
        if (fragment instanceof CreateGamesFragment) {
            fragment.getView().findViewById(R.id.create_games_view);
            WordsCreateGamesView.doNothing();
        }

    }

    public final void onBackRequested() {
        this.onBackPressed();
    }

    @Override
    public final void hideRefreshButton() {
        this.startActivity(new Intent(this, WordsTwitterActivity.class));
    }

    @Override
    public final void finishWithResult(boolean onlyOneGame) {
        this.popNavigationAndReset();
    }

    @Override
    public final void openGame() {
        this.showGameFragment();
    }

    /**
     * Posts the visibility change to v, so it applies after work already queued on that view; a
     * null v skips the change.
     */
    private void setShadowVisibility(View v, final int visibility) {
        if (v != null) {
            v.post(new Runnable() {
                @Override
                public final void run() {
                    if (secondaryShadow != null) {
                        secondaryShadow.setVisibility(visibility);
                    }

                }
            });
        }

    }

    @Override
    public final void openNoTurn() {
        // The result comes back to onActivityResult under 2005 and is passed to the game list
        // fragment.
        this.startActivityForResult(new Intent(this, NoTurnActivity.class), 2005);
    }

    @Override
    public final void onNoTurnRequested() {
        NoTurnActivity.launch(this);
    }

    public final void showLanguageSelector() {
        Log.d("WordsMainActivity", "showLanguageSelectorDialog");
        WordsLanguageSelectorDialogFragment.newInstance().show(this.getSupportFragmentManager(), null);
    }

    /**
     * Until onCreate sets readyToFinish, finish() is ignored, even when the superclass calls it.
     * Once the flag is set, the section map is emptied before the activity finishes.
     */
    @Override
    public void finish() {
        if (this.readyToFinish) {
            this.clearFragmentMap();
            super.finish();
        }

    }

    @Override
    protected final void handleLaunchUri(Uri launchUri) {
        // Phone setup: the section map is created or emptied, then the game list is shown. For the
        // tournament URI the tournament is shown right after. On a first launch currentSection is
        // still null for both calls, so both switches run fully and their posted Runnables apply
        // in order, ending on the tournament with the game list paused.
        if (this.fragmentsBySection == null) {
            this.fragmentsBySection = new HashMap<>();
        } else {
            this.clearFragmentMap();
        }

        this.showSection(MainTab.GameList, false);
        if (launchUri != null && launchUri.toString().equals("WordsWithFriendsFree://celeb_tournament")) {
            this.showSection(MainTab.CelebrityTournament, false);
        }

        // A restored state reopens its saved section one main-loop pass later, after the Runnables
        // posted above. A bundle saved without "curFragment" yields 0 from getInt, so values()[0]
        // is used.
        if (this.savedState != null && MainTab.values()[this.savedState.getInt("curFragment")] != MainTab.GameList) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    showSection(MainTab.values()[savedState.getInt("curFragment")], false);
                }
            });
        }

    }

    @Override
    public final void setFragment(WordsGameListFragment gameListFragment) {
        // The side menu is built from this fragment's laid-out view on the first call only, then
        // toggled.
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "clicked", null, "1", null);
        this.setupSideMenu(gameListFragment);
        this.toggleSideMenu();
    }

    @Override
    public final void bindFragment(WordsSettingsMenuFragment wordsSettingsMenuFragment) {
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "clicked", null, "1", null);
        this.setupSideMenu(wordsSettingsMenuFragment);
        this.toggleSideMenu();
    }

    /**
     * Ignored during a slide. The container is made visible for both directions, so it shows while
     * the content slides back; sideMenuOpen is flipped before the animation is chosen.
     */
    final void toggleSideMenu() {
        if (!this.animating) {
            this.sideMenuContainer.setVisibility(View.VISIBLE);
            this.sideMenuOpen = !this.sideMenuOpen;

            Animation animation;
            if (this.sideMenuOpen) {
                animation = this.openAnimation;
            } else {
                animation = this.closeAnimation;
            }

            // Each direction's TranslateAnimation is built once and cached. Opening starts the
            // content menuWidth - menuButtonWidth to the left of its new spot and slides it right;
            // closing starts it that far right and slides it left. With menuWidth 720 and
            // menuButtonWidth 80, the content moves 640 px.
            if (animation == null) {
                if (this.sideMenuOpen) {
                    animation = new TranslateAnimation((float)(-this.menuWidth + this.menuButtonWidth), 0.0F, 0.0F, 0.0F);
                    this.openAnimation = animation;
                } else {
                    animation = new TranslateAnimation((float)(this.menuWidth - this.menuButtonWidth), 0.0F, 0.0F, 0.0F);
                    this.closeAnimation = animation;
                }

                ((Animation)animation).setInterpolator(this.sideMenuOpen ? new DecelerateInterpolator() : new AccelerateInterpolator(2.0F));
                ((Animation)animation).setDuration(this.sideMenuOpen ? 600L : 500L);
                ((Animation)animation).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                        animating = true;
                        // The three corner images of the content headers show the rounded cap,
                        // where found, while the slide runs.
                        int[] cornerIds = new int[]{R.id.activity_rounded_corner, R.id.store_rounded_corner, R.id.settings_rounded_corner};
                        for (int cornerId : cornerIds) {
                            ImageView cornerView = (ImageView)mainContentContainer.findViewById(cornerId);
                            if (cornerView != null) {
                                cornerView.setImageDrawable(mainContentContainer.getContext().getResources().getDrawable(R.drawable.rounded_header_cap));
                            }
                        }

                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        // At the end, pending menu transactions run. A closed menu is then hidden,
                        // both widths go back to match-parent (-1) and the standard headers are
                        // restored. A game list waiting to resume gets onResume once it is visible
                        // again.
                        animating = false;
                        if (sideMenuFragment != null) {
                            sideMenuFragment.runPendingTransactions(true);
                        }

                        if (!sideMenuOpen) {
                            sideMenuContainer.setVisibility(View.GONE);
                            mainContentParams.width = -1;
                            holderParams.width = -1;
                            int[] cornerIds = new int[]{R.id.activity_rounded_corner, R.id.store_rounded_corner, R.id.settings_rounded_corner};
                            for (int cornerId : cornerIds) {
                                ImageView cornerView = (ImageView)mainContentContainer.findViewById(cornerId);
                                if (cornerView != null) {
                                    cornerView.setImageDrawable(mainContentContainer.getContext().getResources().getDrawable(R.drawable.standard_header));
                                }
                            }
                        } else {
                            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "displayed", null, "1", null);
                        }

                        if (!sideMenuOpen && gameListPendingResume && currentSection == MainTab.GameList) {
                            ((DialogHostFragment)fragmentsBySection.get(MainTab.GameList)).onResume();
                            gameListPendingResume = false;
                        }

                    }
                });
            }

            // During the slide the content is exactly menuWidth wide, and the holder fits menu and
            // content side by side less the overlap: 2 * 720 - 80 = 1360.
            this.mainContentParams.width = this.menuWidth;
            this.holderParams.width = 2 * this.menuWidth - this.menuButtonWidth;
            // Rule 1 is RIGHT_OF and rule 5 is ALIGN_LEFT; an anchor of 0 removes a rule. When
            // open, the content sits right of the menu, pulled back by menuButtonWidth; when
            // closed, it is aligned with the menu's left edge.
            if (this.sideMenuOpen) {
                this.mainContentParams.addRule(5, 0);
                this.mainContentParams.addRule(1, R.id.side_menu_container);
                this.mainContentParams.leftMargin = -this.menuButtonWidth;
            } else {
                this.mainContentParams.addRule(5, R.id.side_menu_container);
                this.mainContentParams.addRule(1, 0);
                this.mainContentParams.leftMargin = 0;
            }

            this.mainContentContainer.requestLayout();
            this.mainContentContainer.startAnimation((Animation)animation);
        }

    }

    /**
     * EdgeZone for the decor: the edge is active only while the menu is open; it is
     * menuButtonWidth wide and starts menuHeight from the top.
     */
    @Override
    public final boolean isEnabled() {
        return this.sideMenuOpen;
    }

    @Override
    public final int getEdgeSize() {
        return this.menuButtonWidth;
    }

    @Override
    public final int getTopOffset() {
        return this.menuHeight;
    }

    public final boolean isHeightReduced() {
        return this.decor.isHeightReduced();
    }

    /**
     * Switches phone sections. The same section just toggles the menu; with null on both sides,
     * that also covers having no section yet. null while on the game list finishes. null elsewhere
     * returns to the game list at once: the current container is hidden, its fragment removed
     * while its map entry stays, and the game list resumed directly. A real new section is shown
     * first, and hiding the old one is posted.
     */
    private void showSection(MainTab tabToShow, boolean shouldToggleSideMenu) {
        if (this.sideMenuFragment != null) {
            this.sideMenuFragment.runPendingTransactions(false);
        }

        if (this.currentSection == tabToShow) {
            this.toggleSideMenu();
        } else if (tabToShow == null && this.currentSection == MainTab.GameList) {
            if (this.sideMenuFragment != null) {
                this.sideMenuFragment.runPendingTransactions(true);
            }

            this.finish();
        } else if (tabToShow == null) {
            if (this.sideMenuFragment != null) {
                this.sideMenuFragment.runPendingTransactions(true);
            }

            if (this.currentSection != null) {
                this.findViewById(this.currentSection.containerId).setVisibility(View.GONE);
                Fragment gameListFragment = (Fragment)this.fragmentsBySection.get(this.currentSection);
                if (gameListFragment != null) {
                    gameListFragment.getFragmentManager().beginTransaction().remove(gameListFragment).commit();
                }
            }

            this.findViewById(MainTab.GameList.containerId).setVisibility(View.VISIBLE);
            ((DialogHostFragment)this.fragmentsBySection.get(MainTab.GameList)).onResume();
            this.currentSection = MainTab.GameList;
        } else {
            // New sections get a fragment from MainTab and are stored; the game list also gets the
            // launch intent's arguments and is registered as the game list fragment. Other
            // sections were removed from the manager when hidden, so they are added again. The
            // game list is only paused when hidden, so it is marked for resuming after the menu
            // closes.
            Fragment fragment = (Fragment)this.fragmentsBySection.get(tabToShow);
            if (fragment == null) {
                fragment = tabToShow.getFragment();
                this.fragmentsBySection.put(tabToShow, (DialogHostFragment)fragment);
                if (tabToShow == MainTab.GameList) {
                    fragment.setArguments(GameListActivity.buildFragmentArgs(this.getIntent()));
                    this.setGameListFragment((GameListFragment)fragment);
                }

                this.getSupportFragmentManager().beginTransaction().add(tabToShow.containerId, (Fragment)fragment).commit();
            } else if (tabToShow != MainTab.GameList) {
                this.getSupportFragmentManager().beginTransaction().add(tabToShow.containerId, fragment).commit();
            } else {
                this.gameListPendingResume = true;
            }

            this.findViewById(tabToShow.containerId).setVisibility(View.VISIBLE);
            if (this.handler == null) {
                this.handler = new Handler();
            }

            final boolean finalShouldToggleSideMenu = shouldToggleSideMenu;
            final MainTab finalTabToShow = tabToShow;
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Runs on a later pass and reads currentSection at that time. The old
                    // container is hidden, a non-game-list fragment is removed or the game list
                    // paused, and the menu is toggled if asked. With no previous section, no
                    // toggle happens.
                    if (WordsMainActivity.this.currentSection != null) {
                        findViewById(WordsMainActivity.this.currentSection.containerId).setVisibility(View.GONE);
                        if (WordsMainActivity.this.currentSection != MainTab.GameList) {
                            WordsMainActivity.this.getSupportFragmentManager().beginTransaction().remove((Fragment) WordsMainActivity.this.fragmentsBySection.get(WordsMainActivity.this.currentSection)).commit();
                        } else {
                            ((DialogHostFragment) WordsMainActivity.this.fragmentsBySection.get(MainTab.GameList)).onPause();
                        }

                        if (finalShouldToggleSideMenu) {
                            WordsMainActivity.this.toggleSideMenu();
                        }
                    }

                    WordsMainActivity.this.currentSection = finalTabToShow;
                }
            });
        }

    }

    /**
     * Applies the closed layout at once, without animating. The holder is reset to menuWidth
     * rather than the match-parent width the animation end sets. It needs the phone fields from
     * onCreate.
     */
    private void closeSideMenu() {
        this.sideMenuContainer.setVisibility(View.GONE);
        this.mainContentParams.addRule(5, R.id.side_menu_container);
        this.mainContentParams.addRule(1, 0);
        this.mainContentParams.leftMargin = 0;
        this.mainContentParams.width = -1;
        this.holderParams.width = this.menuWidth;
        this.sideMenuOpen = false;
    }

    private void clearFragmentMap() {
        if (this.fragmentsBySection != null) {
            this.fragmentsBySection.clear();
        }

    }

    private void setupSideMenu(DialogHostFragment bindFragment) {
        // Built only once. It reads the menu height and the menu button's background width from
        // the bound fragment's view, which must already be laid out for getHeight to be non-zero.
        // The container gets width menuWidth and right padding of menuButtonWidth, under the
        // content's overlap, and a fresh MenuFragment replaces any views it held.
        if (this.sideMenuFragment == null) {
            RelativeLayout sideMenuLayout = (RelativeLayout)bindFragment.getView().findViewById(R.id.id_side_menu_container);
            this.menuHeight = sideMenuLayout.getHeight();
            this.menuButtonWidth = bindFragment.getView().findViewById(R.id.id_side_menu_btn).getBackground().getMinimumWidth();
            this.sideMenuParams.width = this.menuWidth;
            this.sideMenuContainer.setPadding(0, 0, this.menuButtonWidth, 0);
            this.sideMenuContainer.setBackgroundResource(R.drawable.menu_backgroud_rounded_corner);
            ((RelativeLayout)this.findViewById(R.id.side_menu_container)).removeAllViews();
            this.sideMenuFragment = (MenuFragment) WordsFragmentFactory.getWordsInstance().newMenuFragment();
            this.getSupportFragmentManager().beginTransaction().add(R.id.side_menu_container, (Fragment)this.sideMenuFragment).commit();
        }
    }

    @Override
    public final void openSmsInvite() {
        // The result returns to onActivityResult under 2007.
        this.startActivityForResult(new Intent(this, SMSInvitePopupActivity.class), 2007);
    }

    public final void showGame(long gameId) {
        // A positive id launches that game from the game list; zero or a negative id resets to the
        // game fragment instead.
        if (gameId > 0L) {
            this.getGameListFragment().launchGame(gameId);
        } else {
            this.getGameListFragment().isConnected();
            this.resetToGameFragment();
        }

    }

    @Override
    public final void showNoNetwork() {
        this.startActivity(new Intent(this, ActivityRegistry.getInstance().getLeaderboardActivity()));
    }

    @Override
    public final void setRefreshing(boolean isUserDelete) {
        // Opens the login activity with the deauthorized flag taken from the argument, then
        // finishes this activity.
        Intent loginIntent = new Intent(this, ActivityRegistry.getInstance().getLoginActivity());
        loginIntent.putExtra(DeauthorizedReason.UserDeauthorized.name(), isUserDelete);
        this.startActivity(loginIntent);
        this.finish();
    }

    /**
     * Each tap is counted. It acts only when the games button is unselected and the center frame
     * does not already hold a game list; then it moves the selection from the menu button and
     * pushes the game list.
     */
    private View.OnClickListener gamesClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "games", "clicked", null, "1", null);
            if (!v.isSelected()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(ViewIds.centerFrame);
                if (!(fragment instanceof GameListFragment)) {
                    v.setSelected(true);
                    menuButton.setSelected(false);
                    pushNavigationFragment(getGameListFragment());
                    com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "games", "displayed", null, "1", null);
                    return;
                }
            }

        }
    };
    /**
     * Works like the games button, but for the menu. The menu fragment is created once through the
     * words factory cast and pushed again on every later switch.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "clicked", null, "1", null);
            if (!v.isSelected()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(ViewIds.centerFrame);
                if (!(fragment instanceof MenuFragment)) {
                    v.setSelected(true);
                    gamesButton.setSelected(false);
                    if (menuButtonFragment == null) {
                        FragmentFactory factory = FragmentFactory.getInstance();
                        menuButtonFragment = ((WordsFragmentFactory)factory).newMenuFragment();
                    }

                    pushNavigationFragment(menuButtonFragment);
                    com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "displayed", null, "1", null);
                    return;
                }
            }

        }
    };
    /**
     * Counts the tap as both a toggle event and a game-creation event, then opens the create-games
     * flow.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "start_game", "clicked", null, "1", null);
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "plus_button", null, null, "1", null);
            getGameListFragment();
            onCreateGamesClicked();
        }
    };

    /**
     * Counts the share tap and clears the contact selection when the secondary frame holds the
     * contacts fragment.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "share", "clicked", null, "1", null);
            Fragment secondaryFrame = getSupportFragmentManager().findFragmentById(R.id.frame_secondary_fragment);
            if (secondaryFrame instanceof FacebookContactsFragment) {
                ((FacebookContactsFragment) secondaryFrame).onSelectionCleared();
            }
        }
    };
}
