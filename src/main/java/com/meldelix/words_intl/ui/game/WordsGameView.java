/*
 * Runs the game screen. It inflates one of three layouts, chosen by the tablet flag, the screen
 * width and the aspect ratio. It wires each button to a listener that forwards to the controller
 * from getGameController, and it redraws labels, scores and button states from the model returned
 * by getGameModel whenever refresh or one of the update methods runs. It hosts a WordsSurfaceView
 * that draws the board and rack and calls back through WordsSurfaceCallbacks. The surfaceActive
 * flag, set only in onRelayoutDone and cleared in recreateSurface, gates every push of rack or
 * board data to the surface. It also turns accelerometer shakes and game-timer events into
 * controller calls.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.words_intl.theme.ThemeBoard;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.HeaderResource;
import com.meldelix.wfframework.StoreVariant;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.perf.Tracking;
import com.meldelix.wfframework.ui.game.GameStateView;
import com.meldelix.wfframework.ui.game.MoveStatus;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.StoreConfig;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

public class WordsGameView extends GameStateView
        implements SensorEventListener, GameTimerListener, WordsSurfaceCallbacks {
    /**
     * Read once, when the class loads. The methods below query ServiceLocator.isTablet() directly,
     * and the local of the same name in updateButtons hides this field.
     */
    public static final boolean isTablet = com.meldelix.wfframework.ServiceLocator.isTablet();

    /**
     * Lower bound, in the paint's pixel units, for the shrink loop in showConfirmation. The
     * message is never drawn smaller than this, even if it still overflows.
     */
    static float minTextSize = 12f;

    /**
     * Replaced by a fresh instance in recreateSurface, so a reference held elsewhere may point at
     * a surface that has already been detached.
     */
    WordsSurfaceView surfaceView;

    private ViewGroup touchPane;

    private ImageButton backToListButton;
    private Drawable statusBackground;
    private float statusTextSize;
    private TextView gameStatusText;
    private TextView gameStatusSendingText;
    private TextView player1NameText;
    private TextView player1ScoreText;
    private ImageView player1Avatar;
    private TextView player2NameText;
    private TextView player2ScoreText;
    private ImageView player2Avatar;
    private ImageView arrowPlayer1;
    private ImageView arrowPlayer2;

    View moreMenuLayout;
    View moreMenuFtueView;
    private Button resignButton;

    View confirmationLayout;
    View confirmationPlayLayout;
    TextView confirmationText;
    Button submitButton;
    Button cancelButton;
    private Button submitPlayButton;
    private Button cancelPlayButton;
    boolean confirmationShown;
    UIMoreMenuButtonView moreMenuButton;
    private Button rematchButton;
    private ImageView chatBubbleImage;
    private TextView unreadChatsText;
    private ImageButton chatButton;

    private TextView bagCountText;
    private TextView lettersRemainingText;

    /**
     * Null until attachSurface copies the model's scheme. updateStatusText uses null to mean that
     * the status text keeps its original background drawable.
     */
    private ThemeBoard colorScheme;

    private Button legacyResignButton;

    /**
     * True only between onRelayoutDone and the next recreateSurface. While it is false,
     * updateRack, updateBoard, updateTiles, clearSurface, pauseRendering and scheduleRedraw do
     * nothing.
     */
    private boolean surfaceActive = false;

    private AfterTurnUXToasterView afterTurnToaster;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Null whenever the sensors are stopped. onSensorChanged checks this to ignore events that
     * arrive after stopSensors.
     */
    private float lastSensorValues[];
    /**
     * Time of the last detected shake, used to keep at least 1000 ms between two shakes.
     */
    long lastShakeTime;
    private long lastSensorTime;

    /**
     * True only on tablets whose aspect ratio is over 1.5 or whose default store is the variant
     * tested in setUpViews. It picks the wide layout and keeps the avatars visible.
     */
    private boolean tabletWide;

    Button recallButton;
    Button shuffleButton;
    Button playButton;
    Button passButton;
    private Button swapButton;
    private View footerLayout;

    private View playPassWrapper;
    private View recallShuffleWrapper;
    private View swapWrapper;
    private View moreLessWrapper;
    Button moreButton;
    Button lessButton;
    private Button newGameButton;
    private Button nextMoveButton;

    /**
     * Negative until the first showConfirmation, which stores the layout's original text size
     * here. Each later call starts shrinking from that size rather than from an already reduced
     * one.
     */
    float savedTextSize = -1f;

    /**
     * Cleared when the confirmation slide-in finishes, just before the buttons are recomputed.
     */
    boolean confirmationAnimating = false;

    /**
     * Every constructor inflates and binds the layout right after the superclass has set up the
     * view.
     */
    public WordsGameView(final Context c) {
        super(c);
        setUpViews(c);
    }

    public WordsGameView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setUpViews(context);
    }

    public WordsGameView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setUpViews(context);
    }

    /**
     * Restores the stored size, then lowers it 1 px at a time until the message fits the text
     * view's inner width or the minimum is reached. For example, with a stored size of 14 and a
     * minimum of 12, an overflowing message goes to 13, is measured again, and then stops at 12
     * even if it still overflows. Before layout, getWidth is 0, so any non-empty message shrinks
     * straight to the minimum.
     */
    private void showConfirmation(final String word) {
        if (savedTextSize < 0f) {
            savedTextSize = confirmationText.getPaint().getTextSize();
        }
        // The paint keeps the size left by the previous call, so it must be put back before
        // measuring a new message.
        confirmationText.getPaint().setTextSize(savedTextSize);
        String message;
        // A null word gives the generic move prompt. Both callers shown here pass null.
        if (word != null) {
            message = getContext().getString(R.string.txt_word_confirmation, word);
        } else {
            message = getContext().getString(R.string.txt_move_confirmation);
        }
        // Shrink the text until it fits the available width, but not below the minimum size
        float textSize = savedTextSize;
        int availableWidth = confirmationText.getWidth() - confirmationText.getPaddingLeft()
                - confirmationText.getPaddingRight();
        TextPaint paint = confirmationText.getPaint();
        while (textSize > minTextSize && paint.measureText(message) > availableWidth) {
            textSize -= 1f;
            if (textSize <= minTextSize) {
                textSize = minTextSize;
                break;
            }
            paint.setTextSize(textSize);
        }
        paint.setTextSize(textSize);
        confirmationText.setText(message);
        // The board stops taking touches while the prompt is up, and confirmationShown keeps
        // refresh from re-enabling it.
        surfaceView.setEnabled(false);
        confirmationShown = true;
        setConfirmationButtonsEnabled(true);
        // Closes the more menu so it never overlaps the prompt.
        hideMoreMenu();
        // Tablets use the shared confirmation panel. Phones use the play panel, which is only
        // looked up on phones.
        if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
            confirmationLayout.setVisibility(VISIBLE);
            confirmationLayout.requestLayout();
        } else {
            confirmationPlayLayout.setVisibility(VISIBLE);
            confirmationPlayLayout.requestLayout();
        }
        // The panel slides up from one panel-height below its final spot over 150 ms, and the
        // buttons are recomputed once it settles.
        Animation animation = createSlideAnimation(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {}
            @Override
            public void onAnimationRepeat(final Animation animation) {}
            @Override
            public void onAnimationEnd(final Animation animation) {
                confirmationAnimating = false;
                updateButtons();
            }
        });
        if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
            confirmationLayout.startAnimation(animation);
        } else {
            confirmationPlayLayout.startAnimation(animation);
        }
        surfaceView.requestRedraw();
    }

    /**
     * The play-panel buttons exist only on phones, so the null check skips them on tablets.
     * Checking one button covers both, since setUpViews assigns them together.
     */
    private void setConfirmationButtonsEnabled(final boolean enabled) {
        submitButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        if (submitPlayButton != null) {
            submitPlayButton.setEnabled(enabled);
            cancelPlayButton.setEnabled(enabled);
        }
        surfaceView.requestRedraw();
    }

    /**
     * Does nothing to the panel if it is already visible, so a second tap neither restarts the
     * slide nor logs the analytics event again. The more and less buttons swap so that less can
     * close it.
     */
    private void showMoreMenu() {
        if (moreMenuLayout.getVisibility() != VISIBLE) {
            moreMenuLayout.setVisibility(VISIBLE);
            lessButton.setVisibility(VISIBLE);
            moreButton.setVisibility(INVISIBLE);
            Animation animation = createSlideAnimation(true);
            moreMenuLayout.startAnimation(animation);
            ServiceLocator.getAnalytics().countEventRate("flows", "clicked_more", "more_menu_displayed",
                    null, null, null, null, 10);
        }
        surfaceView.requestRedraw();
    }

    /**
     * Layout choice: a tablet with tabletWide true and a width of at least 600 px gets the wide
     * layout, and any other tablet of at least 600 px gets the 4:3 layout. Everything else,
     * including a tablet narrower than 600 px, gets the phone layout. Views that exist only in
     * some layouts are looked up under the matching tablet check so that findViewById is not
     * dereferenced when it returns null.
     */
    private void setUpViews(final Context context) {
        LayoutInflater inflater =
            (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For example, a tablet with an aspect ratio of 1.6 is wide, while one at 1.33 is wide
        // only when the store-variant test matches.
        tabletWide = com.meldelix.wfframework.ServiceLocator.isTablet() && (FileUtils2.getScreenAspectRatio(context) > 1.5F ||
                StoreConfig.defaultStore == StoreVariant.NookShop);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        if (metrics.widthPixels >= 600 && tabletWide) {
            inflater.inflate(R.layout.wwf_game_wide, this);
        } else if (com.meldelix.wfframework.ServiceLocator.isTablet() && metrics.widthPixels >= 600) {
            inflater.inflate(R.layout.wwf_game_wide_4_3, this);
        } else {
            inflater.inflate(R.layout.wwf_game, this);
        }

        // The pane's touch listener returns false, so a touch closes the more menu and still
        // reaches the views underneath.
        touchPane = (ViewGroup)findViewById(R.id.touch_pane);
        touchPane.setOnTouchListener(touchListener);

        afterTurnToaster = (AfterTurnUXToasterView)findViewById(R.id.wwf_after_turn_ux_toaster);
        afterTurnToaster.setListener(this);

        // Only the phone layout has a back-to-list button, so it stays null on tablets.
        if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
            backToListButton = (ImageButton)findViewById(R.id.btn_back_to_list);
            backToListButton.setOnClickListener(backClickListener);
        }

        chatButton = (ImageButton)findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(chatClickListener);

        playButton = (Button)findViewById(R.id.btn_play);
        playButton.setOnClickListener(playClickListener);
        passButton = (Button)findViewById(R.id.btn_pass);
        passButton.setOnClickListener(passClickListener);
        recallButton = (Button)findViewById(R.id.btn_recall);
        recallButton.setOnClickListener(recallClickListener);
        shuffleButton = (Button)findViewById(R.id.btn_shuffle);
        shuffleButton.setOnClickListener(shuffleClickListener);
        swapButton = (Button)findViewById(R.id.btn_swap);
        swapButton.setOnClickListener(swapClickListener);

        // Buttons for the after-turn footer. updateButtons shows at most one of them, depending on
        // the next-game action it picks.
        newGameButton = (Button)findViewById(R.id.btn_atux_creategame);
        newGameButton.setOnClickListener(newGameClickListener);
        nextMoveButton = (Button)findViewById(R.id.btn_atux_nextmove);
        nextMoveButton.setOnClickListener(nextMoveClickListener);

        footerLayout = findViewById(R.id.layout_footer);
        playPassWrapper = findViewById(R.id.play_pass_wrapper);
        recallShuffleWrapper = findViewById(R.id.recall_shuffle_wrapper);
        swapWrapper = findViewById(R.id.swap_wrapper);
        moreLessWrapper = findViewById(R.id.more_less_wrapper);

        // The more menu starts closed. Tapping its background closes it again.
        moreMenuLayout = findViewById(R.id.layout_more_menu);
        moreMenuLayout.setVisibility(GONE);
        moreMenuLayout.setOnClickListener(moreMenuClickListener);

        moreMenuFtueView = findViewById(R.id.wwf_more_menu_ftue);
        moreMenuFtueView.setVisibility(GONE);
        // The phone layout shows the first-run hint as HTML-formatted text. Tablets keep the text
        // from their layout.
        if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
            TextView tv =
                (TextView)findViewById(R.id.wwf_more_menu_ftue_text);
            tv.setText(Html.fromHtml(getContext().getString(R.string.txt_more_menu_ftue_phone)));
        }

        // This resign button lives inside the more menu. The legacy button further down uses the
        // same listener.
        resignButton = (Button)moreMenuLayout.findViewById(R.id.btn_resign);
        resignButton.setOnClickListener(resignClickListener);
        // The panel's helper buttons answer on their inner button, which takes the taps.
        moreMenuLayout.findViewById(R.id.btn_theme).findViewById(R.id.wwf_more_menu_button).setOnClickListener(themeClickListener);
        // Kept as a field because the word-strength listener passes this view to the controller.
        moreMenuButton = (UIMoreMenuButtonView)moreMenuLayout.findViewById(R.id.btn_word_strength);
        moreMenuButton.findViewById(R.id.wwf_more_menu_button).setOnClickListener(wordStrengthClickListener);
        moreMenuLayout.findViewById(R.id.btn_best_move).findViewById(R.id.wwf_more_menu_button).setOnClickListener(bestMoveClickListener);
        moreButton = (Button)findViewById(R.id.btn_more);
        moreButton.setOnClickListener(moreClickListener);
        lessButton = (Button)findViewById(R.id.btn_less);
        lessButton.setOnClickListener(lessClickListener);
        lessButton.setVisibility(View.INVISIBLE);
        rematchButton = (Button)findViewById(R.id.btn_rematch);
        rematchButton.setOnClickListener(rematchClickListener);

        // Starts hidden and disabled, and updateButtons keeps it that way.
        legacyResignButton = (Button)findViewById(R.id.btn_legacy_resign);
        legacyResignButton.setOnClickListener(resignClickListener);

        // Initial state before the first refresh: pass, shuffle, swap and resign are usable, while
        // play, recall, rematch and legacy resign are hidden.
        playButton.setEnabled(false);
        playButton.setVisibility(INVISIBLE);
        passButton.setEnabled(true);
        passButton.setVisibility(VISIBLE);
        recallButton.setEnabled(false);
        recallButton.setVisibility(INVISIBLE);
        shuffleButton.setEnabled(true);
        shuffleButton.setVisibility(VISIBLE);
        swapButton.setEnabled(true);
        swapButton.setVisibility(VISIBLE);
        resignButton.setEnabled(true);
        resignButton.setVisibility(VISIBLE);
        rematchButton.setEnabled(false);
        rematchButton.setVisibility(INVISIBLE);
        legacyResignButton.setEnabled(false);
        legacyResignButton.setVisibility(INVISIBLE);

        // INVISIBLE rather than GONE, so the panels keep their layout space and already have a
        // size when they slide in.
        confirmationLayout = findViewById(R.id.layout_confirmation);
        confirmationLayout.setVisibility(INVISIBLE);

        // Only the phone layout has the play confirmation panel, so this field stays null on
        // tablets.
        if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
            confirmationPlayLayout = findViewById(R.id.layout_confirmation_play);
            confirmationPlayLayout.setVisibility(INVISIBLE);

        }

        confirmationText = (TextView)findViewById(R.id.text_confirmation_message);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        submitButton = (Button)findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(submitClickListener);

        // The phone play panel's submit and cancel buttons share the listeners of the main panel's
        // buttons.
        if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
            cancelPlayButton = (Button)findViewById(R.id.btn_cancel_play);
            cancelPlayButton.setOnClickListener(cancelClickListener);
            submitPlayButton = (Button)findViewById(R.id.btn_submit_play);
            submitPlayButton.setOnClickListener(submitClickListener);
        }
        gameStatusText = (TextView)findViewById(R.id.txt_game_status);
        // Stored in pixels, as getTextSize returns them; it is set back in pixels as well.
        statusTextSize = gameStatusText.getTextSize();
        // Kept so that updateStatusText can put the layout's own background back when no color
        // scheme is loaded.
        statusBackground = gameStatusText.getBackground();
        gameStatusSendingText = (TextView)findViewById(R.id.txt_game_status_sending);
        player1NameText = (TextView)findViewById(R.id.txt_name_player_1);
        player2NameText = (TextView)findViewById(R.id.txt_name_player_2);
        arrowPlayer1 = (ImageView)findViewById(R.id.img_arrow_player_1);
        arrowPlayer2 = (ImageView)findViewById(R.id.img_arrow_player_2);
        arrowPlayer1.setVisibility(INVISIBLE);
        arrowPlayer2.setVisibility(INVISIBLE);
        player1ScoreText = (TextView)findViewById(R.id.txt_score_player_1);
        player2ScoreText = (TextView)findViewById(R.id.txt_score_player_2);
        bagCountText = (TextView)findViewById(R.id.txt_bag_count);
        lettersRemainingText = (TextView)findViewById(R.id.txt_letters_remaining);
        chatBubbleImage = (ImageView)findViewById(R.id.img_chat_bubble);
        chatBubbleImage.setVisibility(GONE);
        unreadChatsText = (TextView)findViewById(R.id.txt_num_unread_chats);
        unreadChatsText.setVisibility(GONE);

        colorScheme = null;

        // attachSurface is not called here; recreateSurface and reattachSurface apply the listener
        // and board settings.
        surfaceView = (WordsSurfaceView)findViewById(R.id.word_surface);

        UiHelper.setImageFromResource(getContext(), this, R.id.header_logo,
                HeaderResource.ActivityHeaderBarLogo, R.color.ex_header_bar_logo);

        // Avatars are looked up only on tablets, so on phones they stay null and updateAvatars
        // returns early.
        if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
            player1Avatar = (ImageView)findViewById(R.id.img_player_1_avatar);
            player2Avatar = (ImageView)findViewById(R.id.img_player_2_avatar);

            // Not every tablet layout has a store button, hence the null check before wiring it.
            View storeButton = findViewById(R.id.btn_store);
            if (storeButton != null) {
                storeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getGameController() != null) {
                            getGameController().openStore();
                        }
                    }
                });
            }

            // On tablets that are not wide, the avatars are hidden but still looked up, so
            // updateAvatars still sets their images.
            if (!tabletWide) {
                player1Avatar.setVisibility(INVISIBLE);
                player2Avatar.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Casts the controller set on the base view; it assumes a WordsGameView2 was supplied.
     */
    protected final WordsGameView2 getGameController() {
        return (WordsGameView2)super.getController();
    }

    /**
     * Casts the base view's state; every update method relies on it being a WordsGameViewModel.
     */
    protected final WordsGameViewModel getGameModel() {
        return (WordsGameViewModel)super.getState();
    }

    @Override
    public final void refresh() {
        if (confirmationLayout.getVisibility() != VISIBLE) {
            updateButtons();
        }
        updateBagCount();
        updatePlayers();
        updateButtons();
        updateMoreMenu();
        updateStatusText();
        updateChatBubble();
        updateAvatars();
        if (!isWaitingForRemote() && getGameModel().getPendingMove() != null &&
                !confirmationShown) {
            surfaceView.setEnabled(true);
        } else {
            surfaceView.setEnabled(false);
        }

        // The after-turn toaster is used only when a turn is available. Which config group gates
        // it depends on whether any games are waiting on the local player's turn.
        boolean afterTurnEnabled = isTurnAvailable() &&
                                  (hasLocalMoves() ?
                                    WordsAppConfig.isGroupSevenOrEight() :
                                    WordsAppConfig.isGroupSevenOrEightAlt());
        if (afterTurnEnabled) {
            // Passes false, so the model is asked only while the toaster has no items yet.
            requestNextTurn(false);
        } else {
            afterTurnToaster.updateItemViews();
            afterTurnToaster.dismiss();
        }
    }

    /**
     * Re-enables the controls, then forces a relayout and replays surfaceChanged with format 0 and
     * the current size, so the surface rebuilds with its present dimensions.
     */
    public final void reloadSurface() {
        setControlsEnabled(true);
        if (surfaceView != null) {
            surfaceView.forceRelayout();
            surfaceView.surfaceChanged(surfaceView.getHolder(), 0, surfaceView.getWidth(),
                    surfaceView.getHeight());
        }
    }

    /**
     * Swaps in a brand-new surface at the old one's index, with the same layout params. The old
     * surface is removed 100 ms later through the handler, so for that moment both are children,
     * with the old one shifted one index up. After the swap, every label and button is recomputed.
     */
    public final void recreateSurface() {
        // The old surface is disabled and reinitialized only while it is active.
        if (surfaceActive) {
            surfaceView.setEnabled(false);
            surfaceView.reinitialize();
        }
        SurfaceView oldSurface = surfaceView;
        WordsSurfaceView newSurface = new WordsSurfaceView(getContext());
        // Configured before the swap. attachSurface works on the surface it is given, not on the
        // field.
        attachSurface(newSurface);
        newSurface.setLayoutParams(oldSurface.getLayoutParams());
        ViewGroup parent = (ViewGroup)oldSurface.getParent();
        int pos = parent.indexOfChild(oldSurface);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                parent.removeView(oldSurface);
            }
        };
        getHandler().postDelayed(runnable, 100);
        // surfaceActive stays false for the new surface until onRelayoutDone, so updateRack,
        // updateBoard, updateTiles and clearSurface do nothing in the meantime.
        surfaceActive = false;
        surfaceView = newSurface;
        parent.addView(newSurface, pos);
        hideMoreMenu();

        updateBagCount();
        updatePlayers();
        updateButtons();
        updateMoreMenu();
        updateStatusText();
        updateChatBubble();
        // Avatars exist only on tablets, although updateAvatars also returns early on its own when
        // they are null.
        if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
            updateAvatars();
        }
        if (!isWaitingForRemote() && getGameModel().getPendingMove() != null) {
            surfaceView.setEnabled(true);
        } else {
            surfaceView.setEnabled(false);
        }
    }

    /**
     * On tablets that are not wide, sizes the rack container to the height left after two footers
     * and the board width. Example: a height of 1280, a footer of 100 and a width of 800 leave
     * 280; with a top padding of 10 the tile size is 260 and the width becomes 260*7 plus a left
     * padding of 20, or 1840. That exceeds 800, so the width is capped at 800 and the height
     * becomes (780/7 in integer math = 111) + 20 = 131.
     */
    private void attachSurface(final WordsSurfaceView surface) {
        View rackTopPadding = findViewById(R.id.rack_top_padding);

        if (com.meldelix.wfframework.ServiceLocator.isTablet() && !tabletWide) {
            // Resize rack container
            float availHeight = 752f;
            float availWidth;
            WindowManager wm = ((WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE));
            // Without a window manager, availHeight keeps its fixed default of 752.
            if ((wm != null)) {
                Display display = wm.getDefaultDisplay();
                DisplayMetrics output = new DisplayMetrics();
                display.getMetrics(output);
                availHeight = display.getHeight();
            }

            // The board width comes from a stored float named displayFragmentWidth, with the
            // dimension resource as the fallback when that value is missing.
            availWidth = ServiceLocator.getReporter().getFloat("displayFragmentWidth",
                    getContext().getResources().getDimension(R.dimen.wffwk_display_width));

            float footerHeight =
                    getContext().getResources().getDimension(
                            R.dimen.wffwk_tablet_default_footer_header_height);

            View container = findViewById(R.id.id_tablet_rack_container);
            ViewGroup.LayoutParams layout = container.getLayoutParams();
            int availRackHeight = (int) (availHeight - (2F * footerHeight + availWidth));

            int tileSize = availRackHeight - (rackTopPadding.getPaddingTop() * 2);
            layout.width = tileSize * 7 + rackTopPadding.getPaddingLeft();
            layout.height = availRackHeight;
            if (layout.width > availWidth) {
                layout.width = (int) availWidth;
                tileSize =
                        (int) (availWidth - rackTopPadding.getPaddingLeft()) / 7 +
                                (rackTopPadding.getPaddingTop() * 2);
                layout.height = tileSize;
            }

            container.setLayoutParams(layout);
        }

        // The rack's top and left padding become the surface's rack offset and margin. The model's
        // color scheme is both handed to the surface and kept in colorScheme for the status
        // background.
        surface.setListener(this);
        surface.setRackOffset(rackTopPadding.getPaddingTop());
        surface.setRackMargin(rackTopPadding.getPaddingLeft());
        colorScheme =
            getGameModel().getColorScheme();
        surface.setBoardConfig(colorScheme);
    }

    /**
     * Reapplies the listener, the rack geometry and the color scheme to the current surface, for
     * example after the model's scheme changes.
     */
    final void reattachSurface() {
        attachSurface(surfaceView);
    }

    public final void pauseRendering() {
        if (surfaceActive) {
            surfaceView.pauseRendering();
        }
    }

    /**
     * The posted task checks surfaceActive again, because recreateSurface may clear it before the
     * task runs. While chats or moves are pending on the server, the board stays disabled.
     */
    public final void scheduleRedraw() {
        if (surfaceActive) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (surfaceActive) {
                        surfaceView.setEnabled(!hasPendingChat());
                        updateTiles();
                    }
                }
            });
        }
    }

    /**
     * The rack tiles are always read fresh from the model. This does nothing while the surface is
     * not active.
     */
    public final void updateRack() {
        if (surfaceActive) {
            surfaceView.setRackTiles(getGameModel()
                    .getRackTiles());
        }
    }

    /**
     * Passes the model's current tile moves, board config, word and score together with the
     * caller's three flags. This does nothing until the surface is active.
     */
    public final void updateBoard(final boolean showScore, final boolean forceUpdate,
                                  final boolean forRecall) {
        if (surfaceActive) {
            surfaceView.updateBoard(getGameModel().getTileMoves(),
                    getGameModel().getMoveBoardConfig(),
                    getGameModel().getMoveWord(),
                    getGameModel().getMoveScore(), showScore, forceUpdate, forRecall);
        }
    }

    /**
     * Re-applies the rack tiles as placements. This is the step that scheduleRedraw runs on the UI
     * thread.
     */
    public final void updateTiles() {
        if (surfaceActive) {
            surfaceView.applyPlacements(getGameModel().getRackTiles());
        }
    }
    public final void clearSurface() {
        if (surfaceActive) {
            surfaceView.resetRack();
        }
    }

    /**
     * When the model has no status text, the bag count and its label are hidden. Otherwise the
     * count is shown with a trailing space, and the label comes from a plural string array.
     * Tablets and phones use different arrays, so a count of 1 can read differently on each.
     */
    private void updateBagCount() {
        if (getGameModel().getStatusText() == null) {
            bagCountText.setVisibility(INVISIBLE);
            lettersRemainingText.setVisibility(INVISIBLE);
        } else {
            bagCountText.setVisibility(VISIBLE);
            lettersRemainingText.setVisibility(VISIBLE);
            int bagCount = getGameModel().getBagCount();
            bagCountText.setText(bagCount + " ");
            if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
                lettersRemainingText.setText(LocaleUtils.getPluralString(getContext(),
                        bagCount, R.array.txt_letters_left));
            } else {
                lettersRemainingText.setText(LocaleUtils.getPluralString(getContext(),
                        bagCount, R.array.txt_letters_remaining));
            }
        }
    }

    /**
     * A null status text hides both players' names, scores and arrows. Otherwise, a finished game
     * shows both in white with no arrow, and a running game shows the player to move in the yellow
     * color with their arrow visible.
     */
    private void updatePlayers() {
        if (getGameModel().getStatusText() == null) {
            player1ScoreText.setVisibility(INVISIBLE);
            player1NameText.setVisibility(INVISIBLE);
            arrowPlayer1.setVisibility(INVISIBLE);
            player2ScoreText.setVisibility(INVISIBLE);
            player2NameText.setVisibility(INVISIBLE);
            arrowPlayer2.setVisibility(INVISIBLE);
        } else {
            player1ScoreText.setVisibility(VISIBLE);
            player1NameText.setVisibility(VISIBLE);
            arrowPlayer1.setVisibility(VISIBLE);
            player2ScoreText.setVisibility(VISIBLE);
            player2NameText.setVisibility(VISIBLE);
            arrowPlayer2.setVisibility(VISIBLE);

            if (getGameModel().isFinished()) {
                player1ScoreText.setTextColor(android.graphics.Color.WHITE);
                player1NameText.setTextColor(android.graphics.Color.WHITE);
                arrowPlayer1.setVisibility(INVISIBLE);
                player2ScoreText.setTextColor(android.graphics.Color.WHITE);
                player2NameText.setTextColor(android.graphics.Color.WHITE);
                arrowPlayer2.setVisibility(INVISIBLE);
            } else if (getGameModel().isPlayer1Turn()) {
                int active = getResources().getColor(R.drawable.yellow);
                int inactive = getResources().getColor(R.drawable.white);
                player1NameText.setTextColor(active);
                player1ScoreText.setTextColor(active);
                player2NameText.setTextColor(inactive);
                player2ScoreText.setTextColor(inactive);
                arrowPlayer1.setVisibility(VISIBLE);
                arrowPlayer2.setVisibility(INVISIBLE);
            } else {
                int active = getResources().getColor(R.drawable.yellow);
                int inactive = getResources().getColor(R.drawable.white);
                player1NameText.setTextColor(inactive);
                player1ScoreText.setTextColor(inactive);
                player2NameText.setTextColor(active);
                player2ScoreText.setTextColor(active);
                arrowPlayer1.setVisibility(INVISIBLE);
                arrowPlayer2.setVisibility(VISIBLE);
            }

            // The model receives each name view's layout width and paint, so it can fit the name
            // to that width.
            player1NameText.setText(getGameModel().getPlayer1Name(
                    player1NameText.getLayoutParams().width, player1NameText.getPaint()));
            player2NameText.setText(getGameModel().getPlayer2Name(
                    player2NameText.getLayoutParams().width, player2NameText.getPaint()));
            player1ScoreText.setText(String.valueOf(getGameModel().getPlayer1Score()));
            player2ScoreText.setText(String.valueOf(getGameModel().getPlayer2Score()));
        }
    }

    /**
     * On tablets, the status text starts from its original pixel size and loses 1 px per pass
     * while it is wider than the view. The loop stops early if the view is not visible, has no
     * width yet, the text is empty, or the size would drop below 0. For example, at 24 px, a text
     * measuring 330 in a 300 px view shrinks until it measures 300 or less. Phones render the text
     * as HTML and leave the previous text in place when it is null.
     */
    private void updateStatusText() {
        String statusText = getGameModel().getStatusText();
        if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
            gameStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSize);
            while (gameStatusText.getVisibility() == VISIBLE &&
                    statusText != null && statusText.length() > 0) {
                float curSize = gameStatusText.getTextSize();
                if (gameStatusText.getPaint().measureText(statusText) >
                        gameStatusText.getWidth() &&
                        gameStatusText.getWidth() > 0) {
                    float newSize = curSize - 1f;
                    if (newSize < 0) {
                        break;
                    }
                    // getTextSize returns pixels, so the reduced size is set in pixels as well.
                    gameStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                } else {
                    break;
                }
            }
            gameStatusText.setText(statusText);
        } else if (statusText != null) {
            gameStatusText.setText(Html.fromHtml(statusText));
        }
        // With a color scheme loaded, the text is transparent when it sits directly in the header
        // and takes the scheme's header color anywhere else. Without one, it gets its original
        // background back.
        if (colorScheme != null) {
            if (gameStatusText.getParent() == findViewById(R.id.layout_header)) {
                gameStatusText.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            } else {
                gameStatusText.setBackgroundColor(colorScheme.getHeaderColor());
            }
        } else {
            gameStatusText.setBackgroundDrawable(statusBackground);
        }
    }

    /**
     * The unread-chat badge appears only on phones and only for a count above zero; otherwise it
     * is removed from layout.
     */
    public final void updateChatBubble() {
        int chatCount = getGameModel().getUnreadChatCount();
        if (chatCount > 0 && !com.meldelix.wfframework.ServiceLocator.isTablet()) {
            chatBubbleImage.setVisibility(VISIBLE);
            unreadChatsText.setVisibility(VISIBLE);
            unreadChatsText.setText(Integer.toString(chatCount));
        } else {
            unreadChatsText.setVisibility(GONE);
            chatBubbleImage.setVisibility(GONE);
        }
    }

    /**
     * Each avatar gets the larger or smaller size, depending on whether networking is connected
     * and the model marks that avatar as flipped. Both sizes center the image in its parent.
     */
    private void updateAvatars() {
        if (getGameModel() == null || player1Avatar == null ||
                player2Avatar == null) {
            return;
        }

        int fbSize = getResources().getDimensionPixelSize(
                                        R.dimen.wwf_game_avatar_size_facebook);
        RelativeLayout.LayoutParams fbParams =
                new RelativeLayout.LayoutParams(fbSize, fbSize);
        fbParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        int gwfSize = getResources().getDimensionPixelSize(
                R.dimen.wwf_game_avatar_size_gwf);
        RelativeLayout.LayoutParams gwfParams =
                new RelativeLayout.LayoutParams(gwfSize, gwfSize);
        gwfParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        player1Avatar.setImageBitmap(getGameModel().getPlayer1Avatar());
        player2Avatar.setImageBitmap(getGameModel().getPlayer2Avatar());
        player1Avatar.setLayoutParams(
                ServiceLocator.getNetworking().isConnected() &&
                getGameModel().isPlayer1AvatarFlipped() ? fbParams : gwfParams);
        player2Avatar.setLayoutParams(
            (ServiceLocator.getNetworking().isConnected() &&
                getGameModel().isPlayer2AvatarFlipped()) ? fbParams :
                gwfParams);
    }

    /**
     * Recomputes every rack button from the model in a fixed order: play or pass, then swap, then
     * recall or shuffle, then more or rematch, then the after-turn footer. Last, it disables all
     * controls whenever something is waiting on the server or no move is pending, so that check
     * overrides everything set above it.
     */
    private void updateButtons() {
        // While not interactive, pass stays visible but disabled. When a play is ready, play
        // replaces pass. Otherwise pass can be tapped only while no drag is active.
        if (!isInteractive()) {
            playButton.setEnabled(false);
            playButton.setVisibility(INVISIBLE);
            passButton.setEnabled(false);
            passButton.setVisibility(VISIBLE);
        } else if (getGameModel().isPlayReady()) {
            playButton.setEnabled(true);
            playButton.setVisibility(VISIBLE);
            passButton.setEnabled(false);
            passButton.setVisibility(INVISIBLE);
        } else {
            playButton.setEnabled(false);
            playButton.setVisibility(INVISIBLE);
            passButton.setEnabled(!surfaceView.isDragActive());
            passButton.setVisibility(VISIBLE);
        }

        // Swap needs no play ready, a non-empty bag, an interactive view and a running game. With
        // a bag count of 0 it is disabled even on the player's turn.
        boolean swapEnabled =
                (!getGameModel().isPlayReady() &&
                        getGameModel().getBagCount() != 0) &&
                isInteractive() && !getGameModel().isFinished();
        if (swapEnabled) {
            swapButton.setEnabled(true);
        } else {
            swapButton.setEnabled(false);
        }

        // Recall takes shuffle's place whenever tiles form a ready play or the surface shows an
        // overlay.
        if (getGameModel().isPlayReady() || surfaceView.isOverlayShown()) {

            recallButton.setEnabled(true);
            recallButton.setVisibility(VISIBLE);
            shuffleButton.setEnabled(false);
            shuffleButton.setVisibility(INVISIBLE);
        } else {
            recallButton.setEnabled(false);
            recallButton.setVisibility(INVISIBLE);
            shuffleButton.setEnabled(
                            !getGameModel().isFinished() &&
                            !surfaceView.isDragActive());
            shuffleButton.setVisibility(VISIBLE);
        }

        final boolean showRematch;
        final boolean showMoreButton;
        if (getGameModel().isFinished()) {
            showRematch = true;
            showMoreButton = false;
        } else {
            com.meldelix.wfframework.ServiceLocator.getSettingsModel();
            showRematch = false;
            showMoreButton = true;
        }

        moreButton.setVisibility(showMoreButton ? VISIBLE : INVISIBLE);
        moreButton.setEnabled(showMoreButton && !surfaceView.isDragActive());

        legacyResignButton.setVisibility(INVISIBLE);
        legacyResignButton.setEnabled(false);

        rematchButton.setVisibility(showRematch ? VISIBLE : INVISIBLE);
        rematchButton.setEnabled(showRematch);

        // NextMove is offered when other games are waiting on the player's turn and the
        // three-to-six group is active. NewGame is offered when no such games exist, the
        // four-to-six group is active and more games may be added. Otherwise the action stays
        // null.
        NextGameAction nextGameAction = null;
        if (isTurnAvailable()) {
            if (hasLocalMoves()) {
                if (WordsAppConfig.isGroupThreeToSix()) {
                    nextGameAction = NextGameAction.NextMove;
                }
            } else if (WordsAppConfig.isGroupFourToSix() &&
                    WFApplication.canAddMoreGames()) {
                nextGameAction = NextGameAction.NewGame;
            }
        }

        boolean isPhoneWide = com.meldelix.wfframework.ServiceLocator.isTablet() &&
                tabletWide;
        boolean isTablet = com.meldelix.wfframework.ServiceLocator.isTablet() &&
                tabletWide;

        boolean isPhone = !com.meldelix.wfframework.ServiceLocator.isTablet();

        if (nextGameAction == NextGameAction.NewGame) {
            newGameButton.setVisibility(View.VISIBLE);
        } else {
            newGameButton.setVisibility(View.GONE);
        }

        if (nextGameAction == NextGameAction.NextMove) {
            nextMoveButton.setVisibility(View.VISIBLE);
        } else {
            nextMoveButton.setVisibility(View.GONE);
        }

        // With no action, phones get their four button wrappers and the rack footer back. Narrow
        // tablets change nothing here.
        if (nextGameAction == null) {
            if (isPhone) {
                playPassWrapper.setVisibility(VISIBLE);
                recallShuffleWrapper.setVisibility(VISIBLE);
                swapWrapper.setVisibility(VISIBLE);
                moreLessWrapper.setVisibility(VISIBLE);

                footerLayout.setBackgroundResource(R.drawable.wwf_rack_bottom);
            }
        } else if (isPhoneWide) {
            playButton.setVisibility(View.INVISIBLE);
            passButton.setVisibility(View.INVISIBLE);
            recallButton.setVisibility(View.INVISIBLE);
            shuffleButton.setVisibility(View.INVISIBLE);
        } else if (isPhone) {
            playPassWrapper.setVisibility(View.GONE);
            recallShuffleWrapper.setVisibility(View.GONE);
            swapWrapper.setVisibility(View.GONE);
            moreLessWrapper.setVisibility(View.GONE);

            footerLayout.setBackgroundResource(R.drawable.wwf_atux_footer);
        }

        if (isWaitingForRemote() || getGameModel().getPendingMove() == null) {
            setControlsEnabled(false);
        }
    }

    /**
     * Sets one enabled state on all seven action buttons, plus the more button, and always closes
     * the more menu, even when enabling.
     */
    public final void setControlsEnabled(final boolean enabled) {
        recallButton.setEnabled(enabled);
        shuffleButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        passButton.setEnabled(enabled);
        swapButton.setEnabled(enabled);
        resignButton.setEnabled(enabled);
        legacyResignButton.setEnabled(enabled);
        hideMoreMenu();
        moreButton.setEnabled(enabled);
    }

    /**
     * Resets rematch and resign for the game's finished state. While the model asks for the
     * first-run hint, the hint fades in on every call. Once the hint is no longer wanted and is
     * still visible, it fades out and is set to GONE only when the fade ends.
     */
    public final void updateMoreMenu() {
        if (getGameModel().isFinished()) {
            rematchButton.setVisibility(VISIBLE);
            rematchButton.setEnabled(true);
        } else {
            rematchButton.setVisibility(INVISIBLE);
            rematchButton.setEnabled(false);

            resignButton.setVisibility(VISIBLE);
            resignButton.setEnabled(true);
        }

        if (getGameModel().shouldShowFtue()) {
            com.meldelix.wfframework.ServiceLocator.getSettingsModel();
            moreMenuFtueView.setVisibility(View.VISIBLE);
            Animation fade = AnimationUtils.loadAnimation(
                    getContext(), android.R.anim.fade_in);
            moreMenuFtueView.startAnimation(fade);
        } else if (moreMenuFtueView.getVisibility() == VISIBLE) {
            Animation fade = AnimationUtils.loadAnimation(
                    getContext(), android.R.anim.fade_out);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {}

                @Override
                public void onAnimationRepeat(final Animation animation) {}

                @Override
                public void onAnimationEnd(final Animation animation) {
                    moreMenuFtueView.setVisibility(GONE);
                }
            });
            moreMenuFtueView.startAnimation(fade);
        }
    }

    /**
     * A turn counts as available when a move is pending and the model is neither loading nor
     * sending.
     */
    private boolean isTurnAvailable() {
        return getGameModel().getPendingMove() != null &&
               !getGameModel().isLoading() && !getGameModel().isSending();
    }

    /**
     * Acts only if a confirmation panel is visible, so repeated calls are harmless. It re-enables
     * the board, notes whether the phone play panel was the visible one, hides both panels, and
     * runs the slide-out on that panel. The buttons are recomputed when the slide-out ends.
     */
    public final void hideConfirmation() {
        if (confirmationLayout.getVisibility() == VISIBLE ||
                (!com.meldelix.wfframework.ServiceLocator.isTablet() &&
                        confirmationPlayLayout.getVisibility() == VISIBLE)) {
            surfaceView.setEnabled(true);
            confirmationShown = false;
            boolean isPlayLayout = false;
            if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
                if (confirmationPlayLayout.getVisibility() == VISIBLE) {
                    isPlayLayout = true;
                }
                confirmationPlayLayout.setVisibility(INVISIBLE);
            }
            confirmationLayout.setVisibility(INVISIBLE);
            Animation animation = createSlideAnimation(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    updateButtons();
                }
                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
                @Override
                public void onAnimationStart(final Animation animation) {
                }
            });
            if (!com.meldelix.wfframework.ServiceLocator.isTablet() && isPlayLayout) {
                confirmationPlayLayout.startAnimation(animation);
            } else {
                confirmationLayout.startAnimation(animation);
            }
            surfaceView.requestRedraw();
        }
    }

    public final boolean isFtueShowing() {
        return moreMenuFtueView != null &&
               moreMenuFtueView.getVisibility() == View.VISIBLE;
    }

    /**
     * Moves along Y only, by a fraction of the view's own height: from 1.0 to 0 to slide in, or
     * from 0 to 1.0 to slide out, over 150 ms. Slide-in decelerates and slide-out accelerates.
     */
    private static Animation createSlideAnimation(final boolean slideIn) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, slideIn ? 1.0f : 0f,
                Animation.RELATIVE_TO_SELF, slideIn ? 0.0f : 1f);
        animation.setDuration(150);
        animation.setInterpolator(slideIn ?
                new DecelerateInterpolator() : new AccelerateInterpolator());
        return animation;
    }

    /**
     * Does nothing when the panel is not visible, so the many callers below can call it freely.
     */
    public final void hideMoreMenu() {
        if (moreMenuLayout.getVisibility() == VISIBLE) {
            moreMenuLayout.setVisibility(GONE);
            moreButton.setVisibility(VISIBLE);
            lessButton.setVisibility(INVISIBLE);
            Animation animation = createSlideAnimation(false);
            moreMenuLayout.startAnimation(animation);
            surfaceView.requestRedraw();
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            hideMoreMenu();
            return false;
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (getGameController() != null) {
                getGameController().backToList();
            }
        }
    };

    private View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            getController().onShow();
        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
                if (getGameController() != null) {
                    getGameController().requestCommitMove();
                }
            } else {
                showConfirmation(null);
            }
        }
    };

    private View.OnClickListener passClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            getGameController().requestPass();
        }
    };

    private View.OnClickListener recallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (getGameController() != null) {
                getGameController().recallTiles();
            }
        }
    };

    private View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            getGameController().requestShuffle();
        }
    };

    /**
     * Closes the more menu and then calls the base controller's onRefresh.
     */
    private View.OnClickListener resignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideMoreMenu();
            getController().onRefresh();
        }
    };

    private final View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideMoreMenu();
            getGameController().selectTheme();
        }
    };

    private final View.OnClickListener wordStrengthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideMoreMenu();
            getGameController().onDynamicScoringToggled(moreMenuButton);
        }
    };

    private final View.OnClickListener bestMoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideMoreMenu();
            getGameController().findBestMove();
        }
    };

    private View.OnClickListener moreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideMoreMenu();
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            showMoreMenu();
        }
    };

    /**
     * Closes the menu and recomputes the buttons, because hideMoreMenu alone only restores the
     * more and less buttons.
     */
    private View.OnClickListener lessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideMoreMenu();
            updateButtons();
        }
    };

    /**
     * Closes the menu and then calls the base controller's onHide.
     */
    private View.OnClickListener rematchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideMoreMenu();
            getController().onHide();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        }
    };

    /**
     * The button is disabled only when the controller accepts the swap request. onSwapDialogClosed
     * enables it again.
     */
    private final View.OnClickListener swapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (getGameController().requestSwapTiles()) {
                swapButton.setEnabled(false);
            }
        }
    };

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideConfirmation();
        }
    };

    private final View.OnClickListener submitAltClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            showConfirmation(null);
        }
    };

    /**
     * The confirmation buttons are disabled first, so a second tap cannot submit twice. During a
     * tile exchange with no tiles selected, the swap is cancelled instead of submitting an empty
     * exchange.
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (getGameController() != null) {
                setConfirmationButtonsEnabled(false);
                if (getGameModel().isExchangeActive() &&
                        getGameModel().getTilesForExchange().length == 0) {
                    getGameController().cancelSwap();
                } else {
                    getGameController().confirmAndSubmitGameMove();
                }
            }
        }
    };

    private final View.OnClickListener newGameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (getGameController() != null) {
                getGameController().launchNextGame();
            }
        }
    };

    /**
     * Forces the request even if the toaster already holds items.
     */
    private final View.OnClickListener nextMoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            requestNextTurn(true);
        }
    };

    /**
     * Surface callbacks forward tile moves and drops to the controller and then ask the surface to
     * redraw.
     */
    @Override
    public final void onTileMoved(final int tile_id, final int tile_index) {
        getGameController().moveTile(tile_id, tile_index);
        surfaceView.requestRedraw();
    }

    @Override
    public final void onTileReturned() {
        super.getController();
        surfaceView.requestRedraw();
    }

    @Override
    public final void onTilePlaced(final int tile_id, final int tile_index,
                                 final int tile_value) {
        getGameController().dropTile(tile_id, tile_index, tile_value);
        surfaceView.requestRedraw();
    }

    @Override
    public final boolean isCellOpen(final int boardIndex, final int tileIndex) {
        return getGameModel().canPlaceTile(boardIndex, tileIndex);
    }

    @Override
    public final int getTileIdAt(final int tile_id, final int tile_index) {
        return getGameModel().getTileValue(tile_id, tile_index);
    }

    @Override
    public final void onRelayoutDone() {
        // From here on, the gated update methods reach the surface. The board is pushed with a
        // forced update and no score before any redraw is scheduled.
        surfaceActive = true;
        surfaceView.zoomOut();
        updateBoard(false, true, false);
        scheduleRedraw();
        // A relayout builds a new, empty rack: the player's tiles are dealt into it after the
        // redraw posted above (whose updateTiles would cut their settling short).
        post(new Runnable() {
            @Override
            public void run() {
                updateRack();
            }
        });
        surfaceView.setEnabled(!hasPendingChat());
        updateStatusText();
        surfaceView.requestRedraw();
        // Fires a tracking event, tagged once-per-session, each time a relayout completes.
        ServiceLocator.getStorage().dispatchEvent(getContext(), Tracking.ONCE_PER_SESSION);
    }

    /**
     * Reinitializes the surface only while it is active, and always stops the accelerometer.
     * startSensors must run again before shakes are detected.
     */
    public final void onPause() {
        if (surfaceActive) {
            surfaceView.setEnabled(false);
            surfaceView.reinitialize();
        }
        stopSensors();
    }

    final void clearSelection() {
        surfaceView.releaseBoard();
    }

    final void resetBoard() {
        surfaceView.loadBoardBitmap();
    }

    public final void recallTiles() {
        surfaceView.autoSelectTile();
    }

    /**
     * Shows the dynamic score of the given word, using the cache index, on the surface.
     */
    public final void placeTile(final Word word, final int cacheIndex) {
        surfaceView.showDynamicScore(word, cacheIndex);
    }

    public final void shuffleRack() {
        surfaceView.resetDynamicScore();
    }

    public final void startDrag() {
        surfaceView.stopHighlights();
    }

    public final void endDrag() {
        surfaceView.stopEffects();
    }

    public final void redrawBoard() {
        surfaceView.requestRedraw();
    }

    /**
     * Highlights the model's highlighted tiles on top of its current tile moves.
     */
    public final void updateTileMoves() {
        surfaceView.highlightTiles(getGameModel().getTileMoves(),
                                   getGameModel()
                                   .getHighlightedTiles());
    }

    /**
     * Rack bounds relative to the surface, cached by getRackBounds; null means they are recomputed
     * on the next call.
     */
    Rect rackBounds;

    @Override
    public final Rect getRackBounds() {
        View rackContainer = findViewById(R.id.id_tablet_rack_container);
        if (rackContainer == null) {
            rackContainer = findViewById(R.id.id_phone_rack_container);
        }
        if (rackContainer == null) {
            return null;
        }

        // The cached value is kept until onSizeChanged or onNookLayout resets it.
        if (rackBounds != null) {
            return rackBounds;
        }

        int[] loc = new int[2];
        rackContainer.getLocationOnScreen(loc);
        int[] rootLoc = new int[2];
        surfaceView.getLocationOnScreen(rootLoc);

        rackBounds = new Rect();
        rackBounds.top = loc[1] - rootLoc[1];
        rackBounds.left = loc[0] - rootLoc[0];
        rackBounds.bottom = rackBounds.top + rackContainer.getHeight();
        rackBounds.right = rackBounds.left + rackContainer.getWidth();
        return rackBounds;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cleared via post, so getRackBounds calls made while this size change is still being
        // handled see the previous bounds.
        post(new Runnable() {
            @Override
            public void run() {
                rackBounds = null;
            }
        });
    }

    @Override
    public final void swapTiles(final LetterTile[] tiles) {
        if (getGameController() != null) {
            getGameController().setRackTiles(tiles);
        }
    }

    /**
     * Registers the accelerometer only when it is not already registered, so repeated calls do not
     * add listeners. A zeroed lastSensorTime makes the first sample only seed the stored values.
     */
    public final void startSensors() {
        if (sensorManager == null) {
            sensorManager = (SensorManager)
                getContext().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            lastSensorValues = new float[3];
            lastSensorTime = 0;
        }
    }

    /**
     * Clearing lastSensorValues makes onSensorChanged ignore any event delivered after
     * unregistering.
     */
    public final void stopSensors() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            lastSensorValues = null;
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER &&
            System.currentTimeMillis() - lastShakeTime >= 1000 &&
                !surfaceView.isRackFilled() && !getGameModel().isPlayReady() &&
                !hasPendingChat() && lastSensorValues != null) {
            long curTime = System.currentTimeMillis();
            long diffTime = curTime - lastSensorTime;
            if (diffTime > 100) {
                lastSensorTime = curTime;
                float delta = 0f;
                for (int i = 0; i < 3; i++) {
                    delta += Math.abs(event.values[i] - lastSensorValues[i]);
                }
                float deviceSpeed = delta / diffTime;
                if (deviceSpeed > 0.15f && getGameController() != null) {
                    // Disables this view and records the shake time even when the lock screen
                    // blocks input, and in that case the controller is not told.
                    setEnabled(false);
                    if (!((KeyguardManager) getContext()
                            .getSystemService(Context.KEYGUARD_SERVICE)).
                            inKeyguardRestrictedInputMode()) {
                        getGameController().onShake(true);
                    }
                    lastShakeTime = curTime;
                }
                // Stored values are updated on every accepted sample, not just on shakes, so each
                // delta compares against the previous sample.
                System.arraycopy(event.values, 0, lastSensorValues, 0, lastSensorValues.length);
            }
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {}

    @Override
    public final void onDragStart() {
        hideMoreMenu();
        surfaceView.requestRedraw();
    }

    @Override
    public final void onDragEnd() {
        surfaceView.requestRedraw();
    }

    @Override
    public final void onTileGrabbed() {
        surfaceView.requestRedraw();
    }

    @Override
    public final boolean isWideLayout() {
        return tabletWide;
    }

    /** The rack's own container (tablets) is shown. */
    @Override
    public final boolean isRackVisible() {
        View rackContainer = findViewById(R.id.id_tablet_rack_container);
        return rackContainer != null && rackContainer.getVisibility() == VISIBLE;
    }

    /**
     * Without force, the model is asked for the next turn only while the toaster has no items, so
     * repeated refreshes do not re-request.
     */
    final void requestNextTurn(final boolean force) {
        if (force || afterTurnToaster.getItems() == null) {
            getGameModel().requestNextTurn();
        }
    }

    /**
     * Re-enables the four buttons directly, without consulting updateButtons.
     */
    @Override
    public final void onSwapDialogClosed() {
        moreButton.setEnabled(true);
        passButton.setEnabled(true);
        swapButton.setEnabled(true);
        shuffleButton.setEnabled(true);
    }

    /**
     * Recomputes buttons first, then asks the controller to refresh the tray.
     */
    public final void onTraySwapped() {
        updateButtons();
        getGameController().refreshTray();
    }

    @Override
    public final void onNookLayout() {
        rackBounds = null;
    }

    @Override
    public final void onGameEvent(final MoveStatus status) {
        if (status == MoveStatus.Sending) {
            gameStatusSendingText.setVisibility(View.VISIBLE);
            gameStatusText.setVisibility(View.GONE);
        } else if (status == MoveStatus.Sent) {
            gameStatusSendingText.setVisibility(View.GONE);
            gameStatusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always false when the cached_moves_chats event-bus flag is enabled; otherwise it mirrors the
     * model's pending moves.
     */
    private boolean hasPendingChat() {
        return ServiceLocator.getEventBus().isEnabled("cached_moves_chats") ?
                false : getGameModel().hasPendingMoves();
    }

    /**
     * With the cached_moves_chats flag enabled, the view never waits; otherwise it waits while any
     * move or chat is pending.
     */
    private boolean isWaitingForRemote() {
        return !ServiceLocator.getEventBus().isEnabled("cached_moves_chats")
                && (getGameModel().hasPendingMoves() || getGameModel().hasPendingChats());
    }

    /**
     * True when the tracker lists at least one game waiting on the local player's turn. It is
     * static, so it does not depend on this view's model.
     */
    private static boolean hasLocalMoves() {
        return com.meldelix.wfframework.ServiceLocator
                .getAnalyticsTracker()
                .findMyTurnGames().size() > 0;
    }

    @Override
    public final void onFinished() {
        if (getGameController() != null) {
            getGameController().finishGame();
        }
    }

    @Override
    public final void onTick(final long remainingTime) {
        if (getGameController() != null) {
            getGameController().tick(remainingTime);
        }
    }

    @Override
    public final void onWarning(final long remainingTime) {
        if (getGameController() != null) {
            getGameController().warn(remainingTime);
        }
    }

    @Override
    public final void onExpired(final long remainingTime) {
        if (getGameController() != null) {
            getGameController().expire(remainingTime);
        }
    }
}
