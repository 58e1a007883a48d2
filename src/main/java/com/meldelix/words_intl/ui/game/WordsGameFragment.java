package com.meldelix.words_intl.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.sdk.mobileads.MobileAdManager;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.appmodel.topic.GameUpdateTopic;
import com.meldelix.wfframework.appmodel.topic.MoveErrorTopic;
import com.meldelix.wfframework.appmodel.topic.Topic;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.game.BaseGameFragment;
import com.meldelix.wfframework.ui.game.GameStateView;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.LetterBag;
import com.meldelix.words_intl.board.Move;
import com.meldelix.words_intl.board.MoveResult;
import com.meldelix.words_intl.board.MoveType;
import com.meldelix.words_intl.board.PlacedTile;
import com.meldelix.words_intl.board.TileRack;
import com.meldelix.words_intl.board.ValidationStatus;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.suggestions.GameStore;
import com.meldelix.words_intl.suggestions.MatchState;
import com.meldelix.words_intl.suggestions.ProductType;
import com.meldelix.words_intl.suggestions.ProfileState;
import com.meldelix.words_intl.theme.ThemeBoard;
import com.meldelix.words_intl.theme.ThemeBoardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game screen's fragment: controller (WordsGameView2) and model (WordsGameViewModel) of
 * WordsGameView and its WordsSurfaceView. The match itself (board, bag, racks, scores, replayed
 * moves) is the session's current MatchState; this fragment holds what the player does in the
 * current turn: the tiles laid on the board, the tiles picked for a swap, and the submit in
 * flight. Its callbacks and posted tasks are the WordsGameFragment$N classes, so it declares no
 * anonymous class of its own (their compiled names would clash).
 */
public class WordsGameFragment extends BaseGameFragment implements WordsGameView2, WordsGameViewModel {

    /**
     * Interstitial slot shown after a move: the slot of the interstitial config
     * (WordsApplication.buildSupportUrlParams), one of WordsApplication.getInterstitialSlots.
     */
    private static final String INTERSTITIAL_SLOT = "MOB_WWF_I12";

    WordsGameView gameView;
    /** An interstitial is up or loading; cleared by its listener. */
    boolean interstitialPending;
    /** While false, the activity's ad is removed and the next one precached after a close ($3$1). */
    boolean adsReady;
    /** Loads a game opened from this screen (rematch, next game, new game). */
    final Callback<GameModel> userListener = getGameStateListener();

    private final RetryHandler retryHandler = new RetryHandler(this);

    /** Tiles of the local player laid on the board this turn. */
    private final List<PlacedTile> placements = new ArrayList<PlacedTile>();
    /** A swap is being chosen, and the tiles picked for it. */
    private boolean exchangeActive;
    private LetterTile[] exchangeTiles = new LetterTile[0];
    /** A blank laid on the board waiting for its letter: tile id, cell. */
    private int blankTileId = -1;
    private int blankX;
    private int blankY;
    /** A move of this screen is being sent. */
    private boolean sending;
    private ThemeBoard theme;

    /**
     * The tablet's game pane keeps this fragment while the games list makes another game current
     * (GameLoadTask's "message-topic-game-set"); onTopic shows that game. onDestroy unsubscribes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.meldelix.wfframework.appmodel.topic.EventBus.getInstance().subscribe(new String[] {"message-topic-game-set"}, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gameView = new WordsGameView(getActivity());
        gameView.setController(this);
        gameView.setState(this);
        return gameView;
    }

    @Override
    public void onResume() {
        super.onResume();
        gameView.startSensors();
        (new WordsGameFragment$10(this)).start();
        precacheAd();
    }

    @Override
    public void onPause() {
        gameView.onPause();
        retryHandler.stopRetrying();
        super.onPause();
    }

    @Override
    protected boolean loadGameState() {
        boolean loaded = super.loadGameState();
        placements.clear();
        exchangeActive = false;
        exchangeTiles = new LetterTile[0];
        sending = false;
        applyTheme(this);
        if (!isMyTurn()) {
            checkNudge();
        }
        return loaded;
    }

    @Override
    protected void clearDialogs() {
        dismissDialog(GameDialogType.SelectLetter.getTypeId());
        dismissDialog(GameDialogType.Calculating.getTypeId());
        dismissDialog(GameDialogType.SettingTheme.getTypeId());
        dismissDialog(com.meldelix.wfframework.ui.game.GameDialogType.Progress.ordinal());
    }

    @Override
    protected GameStateView getUiHandler() {
        return gameView;
    }

    @Override
    public DialogFragment createDialog(int dialogId) {
        if (dialogId == GameDialogType.SelectLetter.getTypeId()) {
            return SelectLetterDialog.newInstance(dialogId, blankTileId, blankX, blankY);
        }
        if (dialogId == GameDialogType.NudgeRequest.getTypeId()) {
            return UiHelper.showAlertDialog(dialogId, null, getString(R.string.txt_nudge_prompt), true,
                    getString(R.string.btn_nudge), getString(R.string.btn_cancel));
        }
        if (dialogId == GameDialogType.Calculating.getTypeId() || dialogId == GameDialogType.SettingTheme.getTypeId()) {
            return UiHelper.showProgressDialog(dialogId, getString(R.string.txt_please_wait));
        }
        return super.createDialog(dialogId);
    }

    /** The nudge offered by checkNudge is sent ($16); other dialogs are the base's. */
    @Override
    public void onPositiveClick(int dialogId) {
        if (dialogId == GameDialogType.NudgeRequest.getTypeId()) {
            showDialog(com.meldelix.wfframework.ui.game.GameDialogType.Progress.ordinal());
            ServiceLocator.getSessionModel().nudgeOpponent(getGameId(), new WordsGameFragment$16(this));
        } else {
            super.onPositiveClick(dialogId);
        }
    }

    /**
     * A changed game is shown on the UI thread ($15); the rest goes to the base, which has no branch
     * for it. A move sent or refused ends this screen's send and deals the rack again.
     */
    @Override
    public void onTopic(Topic message) {
        if (message instanceof GameUpdateTopic) {
            if (gameView != null) {
                gameView.post(new WordsGameFragment$15(this, (GameUpdateTopic) message));
            }
        } else {
            if ("message-topic-move-submitted".equals(message.getTopicName()) || message instanceof MoveErrorTopic) {
                sending = false;
                if (gameView != null) {
                    // The tiles drawn for a word or a swap are dealt into the board's rack.
                    gameView.post(this::refreshTray);
                }
            }
            super.onTopic(message);
        }
    }

    /** The session's current game, when it is a words match. */
    private static MatchState getMatch() {
        GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
        return model instanceof MatchState ? (MatchState) model : null;
    }

    private static GameStore getGameStore() {
        return (GameStore) ServiceLocator.getSessionModel();
    }

    /** The stored game this screen shows. */
    public static Game getGame() {
        return ServiceLocator.getSessionModel().getGame(getGameId());
    }

    /** Applies a move of the shown game to its model, animating it if it is still pending. */
    static void applyMove(long gameId, com.meldelix.wfframework.model.Move move) {
        GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
        if (move != null && model != null && gameId == getGameId()) {
            model.buildTopic(move, true);
        }
    }

    /**
     * Refreshes the screen once the moves up to turnNumber of the shown game are applied ($13 runs
     * this off the UI thread, so the refresh is posted, as $2's image callback posts it).
     */
    final void applyTurnNumber(long gameId, long turnNumber) {
        if (gameId == getGameId() && gameView != null) {
            gameView.post(new WordsGameFragment$2$1(new WordsGameFragment$2(this)));
        }
    }

    /** Takes the theme of the shown game (or the default one) into the view. */
    static void applyTheme(WordsGameFragment fragment) {
        ThemeBoard found = null;
        User user = ServiceLocator.getMainModel().getCurrentUser();
        if (user != null) {
            found = ThemeBoardManager.getInstance().findActiveTheme(user.getId(), getGameId());
        }
        if (found == null) {
            found = ThemeBoardManager.getInstance().listThemes().get(0);
        }
        fragment.theme = found;
        fragment.dismissDialog(GameDialogType.SettingTheme.getTypeId());
        if (fragment.gameView != null) {
            fragment.gameView.reattachSurface();
            fragment.gameView.refresh();
        }
    }

    /** The shown game changed: a new state replaces the turn's own tiles when the turn is over. */
    final void handleGameState(MatchState state) {
        if (state == null || gameView == null) {
            return;
        }
        if (!isMyTurn() || state.isFinished()) {
            placements.clear();
            exchangeActive = false;
        }
        sending = false;
        gameView.updateRack();
        gameView.updateBoard(true, true, false);
        gameView.refresh();
        if (state.isFinished()) {
            checkGameCompleted();
        }
    }

    /** The game ended: its result is shown. */
    final void onGameCompleted() {
        showGameResult();
    }

    /** Runs onGameCompleted through the handler once the game is out of matchmaking ($14). */
    final void checkGameCompleted() {
        new WordsGameFragment$14(this, new Handler()).run();
    }

    /** The More panel's board themes: the picker, shown the current theme, answers on request 2002. */
    @Override
    public final void selectTheme() {
        Intent intent = new Intent(getActivity(), SelectThemeActivity.class);
        intent.putExtra(CurrentThemeKey.CurrentThemeId.name(), theme == null ? null : ThemeBoard.previewAssetOf(theme));
        getActivity().startActivityForResult(intent, 2002);
    }

    /** The theme chosen in SelectThemeActivity (request 2002), named as the picker names themes: by preview asset. */
    public final void setThemeChange(int resultCode, String themeId) {
        if (resultCode == Activity.RESULT_OK && themeId != null) {
            for (ThemeBoard board : ThemeBoardManager.getInstance().listThemes()) {
                if (themeId.equals(ThemeBoard.previewAssetOf(board))) {
                    theme = board;
                }
            }
            if (gameView != null) {
                gameView.reattachSurface();
                gameView.refresh();
            }
        }
    }

    /** The board changed outside this screen (request 2003): the surface is reloaded, retried on OutOfMemoryError. */
    public final void redrawBoard() {
        if (gameView != null) {
            retryHandler.scheduleRetry();
            gameView.redrawBoard();
        }
    }

    /** A user picked on the no-turn screen (request 2006): a new game with them. */
    public final void onSelectUserOption(int resultCode, int selectedType, long selectedId) {
        if (resultCode == Activity.RESULT_OK && selectedId != -1) {
            ServiceLocator.getSessionModel().createGameWithFriends(
                    Collections.singletonList(String.valueOf(selectedId)), new ArrayList<String>(),
                    new WordsGameFragment$11(this));
        }
    }

    /** The letter chosen for a blank laid at (x, y). */
    public final void setPendingMove(int tileId, int x, int y, String letter) {
        for (int i = 0; i < placements.size(); i++) {
            PlacedTile tile = placements.get(i);
            if (tile.getValue() == tileId) {
                tile.setValueAndLetter(tileId, letter);
            }
        }
        blankTileId = -1;
        if (gameView != null) {
            gameView.updateTiles();
            gameView.refresh();
        }
    }

    /** The letter choice for a blank was cancelled: the blank goes back to the rack. */
    public final void onItemChosen(int tileId, int x, int y) {
        removePlacement(tileId);
        blankTileId = -1;
        if (gameView != null) {
            gameView.recallTiles();
            gameView.updateTiles();
            gameView.refresh();
        }
    }

    /**
     * The invite of the shown game is accepted: it is accepted by playing in it, so nothing is sent
     * (the session model's acceptInvite is the resign that BaseGameFragment.resignGame calls).
     */
    public final void handleAccept() {
    }

    final void exitToMain() {
        exitToMainMenu();
    }

    final void onInterstitialDismissed() {
        adsReady = false;
    }

    final void onInterstitialClosed() {
        if (gameView != null) {
            gameView.refresh();
        }
    }

    /** Asks for the next interstitial. */
    final void precacheAd() {
        if (MobileAdManager.isInitialized()) {
            MobileAdManager.getInstance().cacheAd(INTERSTITIAL_SLOT, null, null, getActivity());
        }
    }

    /**
     * Shows an interstitial after a move: the game board's Rentavik one ($1 hears it) when
     * buildSupportUrlParams gives a Rentavik config, else a ready one of the ad server ($3 takes it down).
     */
    private void showInterstitial() {
        com.meldelix.toybox.ads.AdConfig config = com.meldelix.words_intl.WordsApplication.buildSupportUrlParams();
        if (config instanceof com.meldelix.toybox.ads.rentavik.RentavikAdConfig) {
            showDialog(com.meldelix.wfframework.ui.game.GameDialogType.Progress.ordinal());
            com.meldelix.toybox.ServiceLocator.getAds().createAdView(getActivity(), config, new WordsGameFragment$1(this), true).load();
        } else if (MobileAdManager.isInitialized() && MobileAdManager.getInstance().hasReadyAd(INTERSTITIAL_SLOT)) {
            interstitialPending = true;
            showDialog(com.meldelix.wfframework.ui.game.GameDialogType.Progress.ordinal());
            MobileAdManager.getInstance().showCachedAd(INTERSTITIAL_SLOT, new WordsGameFragment$3(this), getActivity());
        }
    }

    final void refreshSubmitButton() {
        if (gameView != null) {
            gameView.refresh();
        }
    }

    /**
     * The More panel's word meter: Dynamic Scoring is switched once owned (as
     * ProfileState.isDynamicScoring counts it), else the store opens.
     */
    @Override
    public final void onDynamicScoringToggled(UIMoreMenuButtonView button) {
        ProfileState profile = (ProfileState) ServiceLocator.getSettingsModel();
        if (profile.hasUnlimitedPowerups() || profile.getCount(ProductType.DYNAMIC_SCORING.getProductId()) > 0) {
            profile.setDynamicScoring(!profile.isDynamicScoring());
        } else {
            openStore();
        }
    }

    /** Looks for the best move on the rack and shows it ($7), with an unlimited power-up owned; else the store opens. */
    @Override
    public final void findBestMove() {
        MatchState match = getMatch();
        if (!((ProfileState) ServiceLocator.getSettingsModel()).hasUnlimitedPowerups()) {
            openStore();
        } else if (match != null) {
            match.setListener(new WordsGameFragment$7(this));
        }
    }

    /** Offers a nudge when the opponent may be nudged ($12). */
    final void checkNudge() {
        (new WordsGameFragment$12(this)).start();
    }

    // ---- the turn's tiles

    /** The rack of the player on this device. */
    private static TileRack myRack(MatchState match) {
        if (match.isMyTurn()) {
            return match.isMyTurn2() ? match.getBoardView() : match.getBoard2();
        }
        return match.isSynced() ? match.getBoardView() : match.getBoard2();
    }

    private PlacedTile findPlacement(int x, int y) {
        for (PlacedTile tile : placements) {
            if (tile.getRow() == x && tile.getColumn() == y) {
                return tile;
            }
        }
        return null;
    }

    private boolean removePlacement(int tileId) {
        for (int i = 0; i < placements.size(); i++) {
            if (placements.get(i).getValue() == tileId) {
                placements.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void dropTile(int tileId, int x, int y) {
        // A tile laid on the board ends a swap that was left open (its dialog cancelled).
        exchangeActive = false;
        removePlacement(tileId);
        placements.add(new PlacedTile(tileId, x, y, null));
        com.meldelix.words_intl.board.Tile tile = LetterBag.instance.findByValue(tileId);
        if (tile != null && tile.isBlank()) {
            blankTileId = tileId;
            blankX = x;
            blankY = y;
            showDialog(GameDialogType.SelectLetter.getTypeId());
        }
        showDynamicScore();
        if (gameView != null) {
            gameView.refresh();
        }
    }

    @Override
    public final void moveTile(int tileId, int index) {
        removePlacement(tileId);
        MatchState match = getMatch();
        if (match != null) {
            if (myRack(match) == match.getBoardView()) {
                match.setScores(tileId, index);
            } else {
                match.setCounts(tileId, index);
            }
        }
        showDynamicScore();
        if (gameView != null) {
            gameView.refresh();
        }
    }

    @Override
    public final void recallTiles() {
        placements.clear();
        showDynamicScore();
        if (gameView != null) {
            gameView.updateTiles();
            gameView.refresh();
        }
    }

    /**
     * With Dynamic Scoring on, the laid tiles' main word shows the move's points on the board while
     * they make a valid move (as submitWord checks it); otherwise the score goes.
     */
    private void showDynamicScore() {
        if (gameView == null) {
            return;
        }
        MatchState match = getMatch();
        MoveResult result = null;
        if (match != null && !placements.isEmpty() && ((ProfileState) ServiceLocator.getSettingsModel()).isDynamicScoring()) {
            result = match.getTileState(new Move(MoveType.WordSubmit, placements));
        }
        if (result != null && result.getStatus() == ValidationStatus.Valid) {
            gameView.placeTile(match.pickTile(result.getValidWords()), result.getPoints());
        } else {
            gameView.shuffleRack();
        }
    }

    @Override
    public final void requestShuffle() {
        MatchState match = getMatch();
        if (match != null && placements.isEmpty()) {
            match.checkLastMoveResign();
            if (gameView != null) {
                gameView.updateRack();
                gameView.refresh();
            }
        }
    }

    @Override
    public final void onShake(boolean flag) {
        requestShuffle();
    }

    @Override
    public final void refreshTray() {
        if (gameView != null) {
            gameView.updateRack();
        }
    }

    /** The swap dialog's Swap button: the picked tiles are swapped at once. */
    @Override
    public final void setRackTiles(LetterTile[] tiles) {
        // The dialog's slots hold null where no tile was put; only the picked tiles are kept.
        List<LetterTile> picked = new ArrayList<LetterTile>();
        for (int i = 0; tiles != null && i < tiles.length; i++) {
            if (tiles[i] != null) {
                picked.add(tiles[i]);
            }
        }
        exchangeTiles = picked.toArray(new LetterTile[picked.size()]);
        if (exchangeActive) {
            swapTiles();
        }
    }

    @Override
    public final boolean requestSwapTiles() {
        MatchState match = getMatch();
        if (match == null || !isMyTurn() || match.getAppliedMoves().size() == 0) {
            return false;
        }
        recallTiles();
        exchangeActive = true;
        exchangeTiles = new LetterTile[0];
        if (gameView != null) {
            gameView.surfaceView.beginSwapAnimation();
        }
        return true;
    }

    @Override
    public final void cancelSwap() {
        exchangeActive = false;
        exchangeTiles = new LetterTile[0];
        if (gameView != null) {
            gameView.onTraySwapped();
        }
    }

    /** Tablets play at once; phones come here from the confirmation. */
    @Override
    public final void requestCommitMove() {
        confirmAndSubmitGameMove();
    }

    @Override
    public final void confirmAndSubmitGameMove() {
        // The phone's confirmation is answered (its buttons were disabled by the submit): it goes.
        if (gameView != null) {
            gameView.hideConfirmation();
        }
        if (exchangeActive) {
            swapTiles();
        } else {
            submitWord();
        }
    }

    /** Checks the laid tiles (placement, then the dictionary) and sends the word with its score. */
    private void submitWord() {
        MatchState match = getMatch();
        if (match == null || placements.isEmpty() || sending) {
            return;
        }
        // A blank still waiting for its letter is asked for again before anything is checked.
        for (PlacedTile tile : placements) {
            com.meldelix.words_intl.board.Tile bagTile = LetterBag.instance.findByValue(tile.getValue());
            if (bagTile != null && bagTile.isBlank() && tile.getBlankLetter() == null) {
                blankTileId = tile.getValue();
                blankX = tile.getRow();
                blankY = tile.getColumn();
                showDialog(GameDialogType.SelectLetter.getTypeId());
                return;
            }
        }
        Move move = new Move(MoveType.WordSubmit, placements);
        MoveResult result = match.getTileState(move);
        if (result.getStatus() != ValidationStatus.Valid) {
            Toast.makeText(getSafeContext(), getRefusal(result), Toast.LENGTH_LONG).show();
            if (gameView != null) {
                gameView.refresh();
            }
            return;
        }
        sending = true;
        getGameStore().syncTileRacks(new ArrayList<PlacedTile>(move.getTiles()), result.getValidWords(),
                result.getPoints());
        placements.clear();
        if (gameView != null) {
            gameView.refresh();
        }
        showInterstitial();
    }

    /** The message of a refused move: the first word not in the dictionary, or the placement rule. */
    private String getRefusal(MoveResult result) {
        if (result.getStatus() == ValidationStatus.InvalidWord && result.getInvalidWords() != null
                && !result.getInvalidWords().isEmpty()) {
            return getString(R.string.txt_invalid_word, result.getInvalidWords().get(0).getWordText());
        }
        return getString(R.string.txt_invalid_placement);
    }

    /** Sends the swap of the picked tiles. */
    private void swapTiles() {
        List<PlacedTile> tiles = new ArrayList<PlacedTile>();
        for (LetterTile tile : exchangeTiles) {
            tiles.add(new PlacedTile(tile.getTileId(), -1, -1, null));
        }
        if (sending || tiles.isEmpty()) {
            return;
        }
        sending = true;
        exchangeActive = false;
        exchangeTiles = new LetterTile[0];
        getGameStore().saveTiles(tiles);
        if (gameView != null) {
            gameView.onTraySwapped();
        }
    }

    @Override
    public final void requestPass() {
        if (sending || !isMyTurn()) {
            return;
        }
        sending = true;
        placements.clear();
        getGameStore().clearCache();
        if (gameView != null) {
            gameView.refresh();
        }
    }

    @Override
    public final void backToList() {
        handleBackPress();
    }

    @Override
    public final void openStore() {
        startActivity(new Intent(getActivity(), ActivityRegistry.getInstance().getStoreActivity()));
    }

    /** New game with a random opponent ($8). */
    @Override
    public final void launchNextGame() {
        showDialog(com.meldelix.wfframework.ui.game.GameDialogType.CreatingGame.ordinal());
        ServiceLocator.getSessionModel().createGame(GameSource.RANDOM, new WordsGameFragment$8(this));
    }

    @Override
    public final void finishGame() {
        launchNextGame();
    }

    /** New game with a suggested user ($9). */
    @Override
    public final void tick(long userId) {
        ServiceLocator.getSessionModel().createGameWithFriends(
                Collections.singletonList(String.valueOf(userId)), new ArrayList<String>(),
                new WordsGameFragment$9(this));
    }

    /** New game with a past opponent ($9). */
    @Override
    public final void warn(long userId) {
        tick(userId);
    }

    /** Opens the next game waiting for a move. */
    @Override
    public final void expire(long gameId) {
        ServiceLocator.getSessionModel().loadGameModel(gameId, userListener);
    }

    // ---- model

    @Override
    public final Move getPendingMove() {
        MatchState match = getMatch();
        if (match == null || !isMyTurn() || match.isFinished()) {
            return null;
        }
        return new Move(MoveType.WordSubmit, placements);
    }

    @Override
    public final boolean isPlayReady() {
        return !placements.isEmpty() && !exchangeActive;
    }

    @Override
    public final List<PlacedTile> getHighlightedTiles() {
        return placements;
    }

    @Override
    public final Board getTileMoves() {
        MatchState match = getMatch();
        return match == null ? null : match.getLastMove();
    }

    @Override
    public final Move getMoveBoardConfig() {
        MatchState match = getMatch();
        return match == null ? null : match.getPlayer();
    }

    @Override
    public final Word getMoveWord() {
        MatchState match = getMatch();
        return match == null ? null : match.getCurrentTile();
    }

    @Override
    public final int getMoveScore() {
        MatchState match = getMatch();
        return match == null ? 0 : match.getScore();
    }

    @Override
    public final TileRack getRackTiles() {
        MatchState match = getMatch();
        return match == null ? null : myRack(match);
    }

    @Override
    public final boolean canPlaceTile(int x, int y) {
        MatchState match = getMatch();
        return match != null && !match.getLastMove().hasTile(x, y) && findPlacement(x, y) == null;
    }

    @Override
    public final int getTileValue(int x, int y) {
        PlacedTile placed = findPlacement(x, y);
        if (placed != null) {
            return placed.getValue();
        }
        MatchState match = getMatch();
        if (match != null && match.getLastMove().hasTile(x, y)) {
            return match.getLastMove().getSquare(x, y).getTile().getValue();
        }
        return -1;
    }

    @Override
    public final String getStatusText() {
        MatchState match = getMatch();
        return match == null ? null : match.getId();
    }

    @Override
    public final int getBagCount() {
        MatchState match = getMatch();
        return match == null ? 0 : match.getAppliedMoves().size();
    }

    /** The local player's score: the match keeps the first mover's ("local") and the other's. */
    @Override
    public final int getPlayer1Score() {
        MatchState match = getMatch();
        if (match == null) {
            return 0;
        }
        return myRack(match) == match.getBoardView() ? match.getMoveCount() : match.getTurnCount();
    }

    @Override
    public final int getPlayer2Score() {
        MatchState match = getMatch();
        if (match == null) {
            return 0;
        }
        return myRack(match) == match.getBoardView() ? match.getTurnCount() : match.getMoveCount();
    }

    private static String fitName(User user, int width, TextPaint paint) {
        if (user == null || user.getName() == null) {
            return "";
        }
        return width > 0 ? TextUtils.ellipsize(user.getName(), paint, width, TextUtils.TruncateAt.END).toString()
                : user.getName();
    }

    @Override
    public final String getPlayer1Name(int width, TextPaint paint) {
        return fitName(ServiceLocator.getMainModel().getCurrentUser(), width, paint);
    }

    @Override
    public final String getPlayer2Name(int width, TextPaint paint) {
        MatchState match = getMatch();
        return match == null ? "" : fitName(match.getOpponent(), width, paint);
    }

    @Override
    public final Bitmap getPlayer1Avatar() {
        return null;
    }

    @Override
    public final Bitmap getPlayer2Avatar() {
        return null;
    }

    @Override
    public final boolean isPlayer1AvatarFlipped() {
        return false;
    }

    @Override
    public final boolean isPlayer2AvatarFlipped() {
        return false;
    }

    @Override
    public final boolean isPlayer1Turn() {
        return isMyTurn();
    }

    @Override
    public final boolean isSending() {
        return sending || moveInFlight;
    }

    @Override
    public final boolean isLoading() {
        return getMatch() == null;
    }

    @Override
    public final ThemeBoard getColorScheme() {
        return theme;
    }

    @Override
    public final boolean shouldShowFtue() {
        // Until the first-time experience is completed (the stored FirstTimeUserExperienceCompleted).
        return !ServiceLocator.getMainModel().getSnapshot().isSuspended();
    }

    @Override
    public final boolean isFinished() {
        MatchState match = getMatch();
        return match != null && match.isFinished();
    }

    @Override
    public final boolean hasPendingMoves() {
        MatchState match = getMatch();
        return match != null && match.isActive();
    }

    /** A move or chat of this game is still being sent. */
    @Override
    public final boolean hasPendingChats() {
        return ServiceLocator.getSessionModel().isBlocked(getGameId());
    }

    @Override
    public final int getUnreadChatCount() {
        Game game = getGame();
        return game == null ? 0 : game.getUnreadChats();
    }

    @Override
    public final boolean isExchangeActive() {
        return exchangeActive;
    }

    @Override
    public final LetterTile[] getTilesForExchange() {
        return exchangeTiles;
    }

    /** Fills the after-turn rows (new game, friends, next move). */
    @Override
    public final void requestNextTurn() {
        if (gameView != null) {
            ((AfterTurnUXToasterView) gameView.findViewById(R.id.wwf_after_turn_ux_toaster)).updateItemViews();
        }
    }
}
