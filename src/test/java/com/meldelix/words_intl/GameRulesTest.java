/*
 * Tests the word game's rules by building a DefaultWordsGameManager from a Game with a fixed seed
 * and a list of server-format moves, then reading back racks, bag, display state, scores and
 * placement or word checks. setUp sets English, initializes the tile list and saves both players
 * before any manager is built. AppDriver.endProcess runs once before the class and after every
 * test, so each test starts from a fresh application. Helpers build server moves, placed tiles and
 * Words from letters by looking up tile ids in LetterBag.instance. Some tests also load the
 * dictionary, switch the game language, or flip a private static sort flag on Game through
 * reflection.
 */
package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.MoveOutcome;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.LetterBag;
import com.meldelix.words_intl.board.Move;
import com.meldelix.words_intl.board.MoveResult;
import com.meldelix.words_intl.board.MoveType;
import com.meldelix.words_intl.board.PlacedTile;
import com.meldelix.words_intl.board.Tile;
import com.meldelix.words_intl.board.TileTypeList;
import com.meldelix.words_intl.board.ValidationStatus;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.board.WordTile;
import com.meldelix.words_intl.dictionary.DictionaryLoader;
import com.meldelix.words_intl.suggestions.DefaultWordsGameManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The word game's rules, through the board model and the game manager that replays a game's moves. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * ME is the local player and THEM the opponent in every game built here. SEED feeds the
     * manager's dealing, so two managers built with the same seed and moves deal the same tiles.
     */
    private static final long ME = 11L, THEM = 22L, SEED = 12345L;
    /** English letter points, as the game's tile list gives them (the blank scores 0). */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * POINTS[i] is the score of LETTERS.charAt(i). For example, C is index 2 and scores 4, so CAT
     * with no bonus squares scores 4 + 1 + 1 = 6.
     */
    private static final int[] POINTS = {1, 4, 4, 2, 1, 4, 3, 3, 1, 10, 5, 2, 4, 2, 1, 4, 10, 1, 1, 1, 2, 5, 4, 8, 3, 10};

    /**
     * Kept so tests can switch the game language and load the dictionary for it.
     */
    private WordsApplication app;

    @Before
    public void setUp() {
        // The language is set before TileTypeList.initialize, the same order the per-language test
        // uses for each case.
        app = (WordsApplication) RuntimeEnvironment.getApplication();
        app.setLanguage(Language.ENGLISH);
        TileTypeList.initialize();
        // Both players go into the config store before a Game naming ME and THEM is built.
        ServiceLocator.getConfigStore().saveUser(new User(ME, "me"), true);
        ServiceLocator.getConfigStore().saveUser(new User(THEM, "them"), false);
    }

    /** Each test gets a fresh application, as a new process would (see AppDriver.endProcess). */
    @BeforeClass
    public static void startClean() throws Exception {
        // Also runs before the first test, so state left by another test class in the same JVM
        // does not carry over.
        AppDriver.endProcess();
    }

    @After
    public void endProcess() throws Exception {
        // Runs after every test, so a language switch, a loaded dictionary or a replayed game does
        // not reach the next test.
        AppDriver.endProcess();
    }

    @Test
    public void bagAndRacksAreDealtFromTheSeedAndSwapsGoBackToTheBag() {
        // Two managers built from the same seed with no moves must deal identical racks to both
        // players.
        DefaultWordsGameManager game = game(SEED), again = game(SEED);
        assertEquals(values(game.getBoardView().getTiles()), values(again.getBoardView().getTiles()));
        assertEquals(values(game.getBoard2().getTiles()), values(again.getBoard2().getTiles()));
        assertEquals(7, game.getBoardView().getTileCount());
        assertEquals(7, game.getBoard2().getTileCount());
        // getBoardView and getBoard2 each hold seven tiles, and getAppliedMoves holds the rest of
        // the 104: 104 - 14 = 90.
        assertEquals(104 - 14, game.getAppliedMoves().size());
        // The union of the three id sets has 104 distinct values, so no tile id is dealt twice and
        // none goes missing.
        Set<Integer> all = new HashSet<Integer>(values(game.getAppliedMoves().getTiles()));
        all.addAll(values(game.getBoardView().getTiles()));
        all.addAll(values(game.getBoard2().getTiles()));
        assertEquals(104, all.size());
        assertEquals(104, LetterBag.instance.size());

        List<Integer> out = values(game.getBoardView().getTiles()).subList(0, 3);
        // x1 101 with the tile ids, each followed by a comma, is the swap. The rack stays at seven
        // and the bag at 90, since three tiles go back and three are drawn.
        DefaultWordsGameManager swapped = game(SEED, move(0, 101, 0, 0, 0, out.get(0) + "," + out.get(1) + "," + out.get(2) + ",", 0));
        assertEquals(DisplayState.TheirMove, swapped.getBoard());
        assertEquals(7, swapped.getBoardView().getTileCount());
        assertEquals(90, swapped.getAppliedMoves().size());
        for (int value : out) {
            assertNull(swapped.getBoardView().getTileById(value));
            assertTrue(values(swapped.getAppliedMoves().getTiles()).contains(value));
        }
    }

    @Test
    public void squareBonusesCountOnlyUnderNewTiles() {
        // Row 0: triple word at column 3, triple letters at 6 and 8; row 6: double letter at column 4.
        assertEquals((4 + 1 + 1) * 3, word(0, 3, true, "C", "A", "T").getScore());
        // The same squares with the bonus flag off count plainly: 6.
        assertEquals(4 + 1 + 1, word(0, 3, false, "C", "A", "T").getScore());
        // At column 6, C is on a triple letter (4 * 3), A at column 7 is plain, and T at column 8
        // is on a triple letter (1 * 3): 12 + 1 + 3 = 16.
        assertEquals(4 * 3 + 1 + 1 * 3, word(0, 6, true, "C", "A", "T").getScore());
        // Only C, at row 6 column 4, gets the double letter: 8 + 1 + 1 = 10.
        assertEquals(4 * 2 + 1 + 1, word(6, 4, true, "C", "A", "T").getScore());
    }

    @Test
    public void replayPlacesAllSevenTilesScoresThemWithTheBonusAndRefillsTheRack() {
        // The rack comes from a game with the same seed and no moves, so the replayed game below
        // deals these same seven tiles.
        List<Tile> rack = game(SEED).getBoardView().getTiles();
        List<PlacedTile> placed = new ArrayList<PlacedTile>();
        StringBuilder text = new StringBuilder();
        int points = 0;
        for (int i = 0; i < 7; i++) {
            Tile tile = rack.get(i);
            // The tiles go along row 7, columns 1 to 7. A blank is given the letter A.
            placed.add(new PlacedTile(tile.getValue(), 7, 1 + i, tile.isBlank() ? "A" : null));
            text.append(tile.getValue()).append(',');
            if (tile.isBlank()) {
                // In the move text, a blank's id is followed by its letter in lower case as its
                // own comma-ended entry.
                text.append("a,");
            } else {
                // A blank adds no points, so only lettered tiles are summed.
                points += POINTS[LETTERS.indexOf(tile.getLabel())];
            }
        }
        // The checksum is computed on an empty Board for the same placement. The replay compares
        // it with the move's checksum.
        int checksum = new Board().computeHash(new Move(MoveType.WordSubmit, placed));

        // This is row 7 as first and last row, and columns 1 to 7 as first and last column.
        DefaultWordsGameManager game = game(SEED, move(0, 7, 7, 1, 7, text.toString(), checksum));
        assertEquals(DisplayState.TheirMove, game.getBoard());
        assertFalse(game.isMyTurn2());
        for (int col = 1; col <= 7; col++) {
            assertTrue(game.getLastMove().hasTile(7, col));
        }
        // Column 3 of row 7 doubles the word; seven tiles add 35.
        assertEquals(points * 2 + 35, game.getMoveCount());
        // The rack refills to seven, so the bag drops from 90 to 83.
        assertEquals(7, game.getBoardView().getTileCount());
        assertEquals(90 - 7, game.getAppliedMoves().size());

        // Placement refused on that board: on a taken square, and away from every tile.
        assertEquals(ValidationStatus.InvalidPlacement, game.getTileState(play(at("A", 7, 1), at("T", 7, 8))).getStatus());
        assertEquals(ValidationStatus.InvalidPlacement, game.getTileState(play(at("A", 0, 0), at("T", 0, 1))).getStatus());

        // A checksum one off from the computed value makes the replay report OutOfSync instead of
        // applying the move.
        assertEquals(DisplayState.OutOfSync, game(SEED, move(0, 7, 7, 1, 7, text.toString(), checksum + 1)).getBoard());
    }

    @Test
    public void aCorrectedServerMoveReplacesTheOneAtItsIndex() {
        // After our skip at index 0 and THEM's skip at index 1, the turn is ours again.
        com.meldelix.wfframework.model.Move theirSkip = new com.meldelix.wfframework.model.Move(101L, 7L, new Date(), THEM, 1, 0, 0, 0, 0, 0, "", 0);
        DefaultWordsGameManager game = game(SEED, move(0, 0, 0, 0, 0, "", 0), theirSkip);
        assertEquals(DisplayState.YourMove, game.getBoard());

        // The server saved a different skip at index 1: it takes the old one's place, the turn stays ours.
        com.meldelix.wfframework.model.Move corrected = new com.meldelix.wfframework.model.Move(102L, 7L, new Date(), THEM, 1, 1, 1, 0, 0, 0, "", 0);
        assertEquals(MoveOutcome.ReplacesExistingMoves, game.buildTopic(corrected, false));
        assertEquals(DisplayState.YourMove, game.getBoard());
    }

    @Test
    public void aGameOverAfterADeclinedInviteKeepsItDeclined() {
        // Per the test's name, x1 97 at index 0 declines the invite and x1 100 at index 1 ends the
        // game; the later move must not replace DeclinedInvite.
        DefaultWordsGameManager game = game(SEED, move(0, 97, 0, 0, 0, "", 0), move(1, 100, 0, 0, 0, "", 0));
        assertEquals(DisplayState.DeclinedInvite, game.getBoard());
    }

    @Test
    public void firstWordMustCoverTheCentreInOneUnbrokenLine() {
        DefaultWordsGameManager game = game(SEED);
        // Row 6 never reaches the centre square (7, 7).
        assertEquals(ValidationStatus.InvalidPlacement, game.getTileState(play(at("C", 6, 0), at("A", 6, 1), at("T", 6, 2))).getStatus());
        // (7, 7) and (8, 8) share neither a row nor a column.
        assertEquals(ValidationStatus.InvalidPlacement, game.getTileState(play(at("A", 7, 7), at("T", 8, 8))).getStatus());
        // The tiles are in one row, but (7, 7) between them stays empty.
        assertEquals(ValidationStatus.InvalidPlacement, game.getTileState(play(at("A", 7, 6), at("T", 7, 8))).getStatus());
    }

    @Test
    public void wordsAreCheckedAgainstTheShippedDictionary() {
        // Only the dictionary tests load a dictionary; the other tests check placement without
        // one.
        DictionaryLoader.getInstance().init(app);
        DefaultWordsGameManager game = game(SEED);

        MoveResult cat = game.getTileState(play(at("C", 7, 6), at("A", 7, 7), at("T", 7, 8)));
        assertEquals(ValidationStatus.Valid, cat.getStatus());
        assertEquals("CAT", cat.getValidWords().get(0).getWordText());
        // No bonus square lies under row 7 columns 6 to 8, so CAT scores its plain 4 + 1 + 1.
        assertEquals(4 + 1 + 1, cat.getPoints());

        MoveResult cta = game.getTileState(play(at("C", 7, 6), at("T", 7, 7), at("A", 7, 8)));
        // The placement is legal, so the status is InvalidWord and not InvalidPlacement.
        assertEquals(ValidationStatus.InvalidWord, cta.getStatus());
        assertEquals("CTA", cta.getInvalidWords().get(0).getWordText());
    }

    @Test
    public void eachGameLanguageLoadsItsShippedPart() {
        // language, a word of its list, the same word cut short (made up)
        Object[][] cases = {{Language.SWEDISH, "päron", "päro"}, {Language.DANISH, "søster", "søste"},
                {Language.SPANISH, "mañana", "mañan"}, {Language.ITALIAN, "giardino", "giardin"},
                {Language.DUTCH, "sneeuw", "sneeu"}, {Language.PORTUGUESE, "cabeça", "cabeç"},
                {Language.RUSSIAN, "подъезд", "подъез"}};
        // Each case switches the app language, applies its locale, rebuilds the tile list and
        // reloads the dictionary. Then the listed word must be accepted and its shortened form
        // rejected.
        for (Object[] c : cases) {
            // as the launcher does with the stored language
            app.setLanguage((Language) c[0]);
            LocaleUtils.applyLocale((Language) c[0]);
            TileTypeList.initialize();
            DictionaryLoader.getInstance().init(app);
            assertTrue(c[1] + "", DictionaryLoader.getInstance().isValidWord((String) c[1]));
            assertFalse(c[2] + "", DictionaryLoader.getInstance().isValidWord((String) c[2]));
        }
    }

    @Test
    public void yourTurnNewestFirstFlagPutsTheNewerYourTurnGameFirst() throws Exception {
        Game older = yourTurn(1L, 1000L), newer = yourTurn(2L, 2000L);
        // yourTurnNewestFirst is a private static on Game, set through reflection for this one
        // sort only.
        java.lang.reflect.Field flag = Game.class.getDeclaredField("yourTurnNewestFirst");
        flag.setAccessible(true);
        flag.set(null, true);
        List<Game> games = new ArrayList<Game>(Arrays.asList(older, newer));
        Collections.sort(games, Game.TURN_ORDER);
        // The flag is reset before the assertion, so a failing comparison still leaves it off.
        flag.set(null, false);
        assertEquals(Arrays.asList(newer, older), games);
    }

    /**
     * The two games differ only in id and update time, so the flag alone decides their order.
     */
    private static Game yourTurn(long id, long updatedAt) {
        return new Game(0, id, new Date(0), new Date(updatedAt), ME, THEM, "them", 0L, null, null, null,
                DisplayState.YourMove, null, 0, false, SEED, true, "", 0, null);
    }

    private static DefaultWordsGameManager game(long seed, com.meldelix.wfframework.model.Move... moves) {
        // Game id 7 matches the game id the move helper gives every move.
        Game game = new Game(7L, new Date(), ME, THEM, "them", 0L, null, null, null, false, false, seed, "");
        return new DefaultWordsGameManager(RuntimeEnvironment.getApplication(), game, Arrays.asList(moves),
                Collections.<com.meldelix.wfframework.model.Move>emptyList());
    }

    /** A move as the server stores it: x1/x2 are the first and last row, y1/y2 the first and last column. */
    private static com.meldelix.wfframework.model.Move move(int index, int x1, int x2, int y1, int y2, String text, int checksum) {
        // Every move is made by ME. Move ids are 100 plus the index, so index 1 gets id 101.
        return new com.meldelix.wfframework.model.Move(100L + index, 7L, new Date(), ME, index, x1, x2, y1, y2, 0, text, checksum);
    }

    /**
     * Returns the first tile in the bag with that label, or fails the test if the current language
     * has no such letter.
     */
    private static int tileOf(String letter) {
        for (Tile tile : LetterBag.instance.getTiles()) {
            if (letter.equals(tile.getLabel())) {
                return tile.getValue();
            }
        }
        throw new AssertionError("no tile " + letter);
    }

    private static PlacedTile at(String letter, int row, int col) {
        // A null letter places the tile as a plain, non-blank tile.
        return new PlacedTile(tileOf(letter), row, col, null);
    }

    private static Move play(PlacedTile... tiles) {
        return new Move(MoveType.WordSubmit, Arrays.asList(tiles));
    }

    private static Word word(int row, int col, boolean bonus, String... letters) {
        List<WordTile> tiles = new ArrayList<WordTile>();
        for (int i = 0; i < letters.length; i++) {
            // Each letter goes one column to the right of the previous one, and all of them share
            // the same bonus flag.
            tiles.add(new WordTile(tileOf(letters[i]), row, col + i, bonus, null));
        }
        return new Word(tiles);
    }

    /**
     * Tile ids in rack or bag order, so deals can be compared as lists or gathered into sets.
     */
    private static List<Integer> values(List<Tile> tiles) {
        List<Integer> values = new ArrayList<Integer>();
        for (Tile tile : tiles) {
            values.add(tile.getValue());
        }
        return values;
    }
}
