/*
 * Holds one game as the client sees it: the opponent, timestamps, a display state, and a JSON
 * string of game data from which the nudge time and game language are read and written. Each
 * constructor assigns the fields that resolveState and the language helpers read before it calls
 * them. TURN_ORDER sorts game lists by state, using flags read once when the class loads, and
 * falls back on NEWEST_FIRST or OLDEST_FIRST for the final date order. formatElapsed turns the
 * time since the last update into a localized string from a resource array.
 */
package com.meldelix.wfframework.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.TimingState;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.wfframework.ui.general.LocaleUtils;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Game extends Entity {
	private long id;
	private Date createdAt = null;
	private Date updatedAt;
	private long createdByUserId;
	private long opponentId;
	private String opponentName = null;
	private long opponentFbUid;
	private String opponentFbName;
	private String opponentTrait;
	private String opponentZtrack;
	private boolean wasMatchmaking;
	private boolean isMatchmaking;
	/**
	 * Stays null when the no-argument constructor is used. The other constructors either resolve
	 * it or take it as given.
	 */
	private DisplayState state = null;
	private String displayString = null;
	private int unreadChats;
	private long randomSeed;
	private boolean acceptedInvite;
	/**
	 * Holds JSON object text. getGameDataValue and putGameDataValue parse it on every access, so
	 * no parsed copy has to be kept in sync.
	 */
	private String gameData;
	/**
	 * Holds the index of a Language, or -1 when gameData has no readable game_lang entry.
	 */
	private int gameLanguage;
	private Map<String,String> customData;

	public Game() {
	}

	/**
	 * The state is derived by resolveState only after the matchmaking flag and both user IDs are
	 * set. The language is read only after gameData is assigned. Moving those calls earlier would
	 * make them read default field values.
	 */
	public Game(long id, Date createdAt, long createdByUserId, long opponentId, String opponentName,
				long opponentFbUid, String opponentFbName, String opponentTrait, String opponentZtrack, boolean isMatchmaking, boolean wasMatchmaking,
				long randomSeed, String gameData) {
		this.id = id;
		this.createdAt = createdAt;
		this.createdByUserId = createdByUserId;
		this.opponentId = opponentId;
		this.opponentName = opponentName;
		this.opponentFbUid = opponentFbUid;
		this.opponentFbName = opponentFbName;
		this.opponentTrait = opponentTrait;
		this.opponentZtrack = opponentZtrack;
		this.wasMatchmaking = wasMatchmaking;
		this.isMatchmaking = isMatchmaking;
		// While TimingState is enabled, its start time replaces the given seed, here and in the
		// other two building constructors.
		this.randomSeed = TimingState.isEnabled() ? TimingState.getStartTimeMillis() : randomSeed;
		this.state = this.resolveState();
		this.displayString = null;
		this.acceptedInvite = false;
		this.gameData = gameData;
		this.gameLanguage = this.readGameLanguage();
		this.customData = null;
	}

	/**
	 * Restores a game with every field given, including the primary key passed to Entity. state
	 * and gameLanguage are taken as stored rather than derived, and isMatchmaking is not a
	 * parameter, so it keeps its default false.
	 */
	public Game(int primaryKey, long id, Date createdAt, Date updatedAt, long createdByUserId,
		long opponentId, String opponentName,
		long opponentFbUid, String opponentFbName, String opponentTrait, String opponentZtrack,
		DisplayState state, String displayString, int unreadChats,
		boolean wasMatchmaking, long randomSeed, boolean acceptedInvite, String gameData,
		int gameLanguage, Map<String,String> customData) {

		super(primaryKey);

		this.id = id;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.createdByUserId = createdByUserId;
		this.opponentId = opponentId;
		this.opponentName = opponentName;
		this.opponentFbUid = opponentFbUid;
		this.opponentFbName = opponentFbName;
		this.opponentTrait = opponentTrait;
		this.opponentZtrack = opponentZtrack;
		this.state = state;
		this.displayString = displayString;
		this.unreadChats = unreadChats;
		this.wasMatchmaking = wasMatchmaking;
		this.randomSeed = randomSeed;
		this.acceptedInvite = acceptedInvite;
		this.gameData = gameData;
		this.gameLanguage = gameLanguage;
		this.customData = customData;
	}

	// Constructor for a new game against the given user.
	public Game(User user, int systemGameLanguage) {
		// The opponent fields are copied from the given user, and the creator is the current user
		// of the main model. resolveState then gives YourMove unless both IDs match.
		this.id = 0x4000000000000001L;
		this.createdAt = new Date();
		this.createdByUserId = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getId();
		this.opponentId = user.getId();
		this.opponentName = user.getPreferredName();
		this.opponentFbUid = user.getFacebookId();
		this.opponentFbName = user.getFacebookName();
		this.opponentTrait = user.getFacebookBragFeed();
		this.opponentZtrack = user.getFacebookRequestFeed();
		this.wasMatchmaking = false;
		this.isMatchmaking = false;
		// The seed is 0 unless TimingState is enabled.
		this.randomSeed = TimingState.isEnabled() ? TimingState.getStartTimeMillis() : 0L;
		this.state = this.resolveState();
		this.displayString = null;
		this.acceptedInvite = false;
		this.gameData = null;
		this.gameLanguage = systemGameLanguage;
		this.customData = null;
		// gameData is null at this point, so a language that Language.fromIndex resolves becomes a
		// fresh JSON object holding only game_lang. If fromIndex gives null, gameData stays null.
		this.writeGameLanguage();
	}

	/**
	 * Builds a game whose opponent ID is 4, which makes isAutoMove true. The opponent has a
	 * Facebook UID of -1 and no Facebook name or other opponent fields. The ID also serves as the
	 * random seed unless TimingState is enabled.
	 */
	public Game(long id, Date createdAt, long createdByUserId, String opponentName, int systemGameLanguage) {
		this.id = id;
		this.createdAt = createdAt;
		this.createdByUserId = createdByUserId;
		this.opponentId = (long) 4;
		this.opponentName = opponentName;
		this.opponentFbUid = -1L;
		this.opponentFbName = null;
		this.opponentTrait = null;
		this.opponentZtrack = null;
		this.wasMatchmaking = false;
		this.isMatchmaking = false;
		this.randomSeed = TimingState.isEnabled() ? TimingState.getStartTimeMillis() : id;
		this.state = this.resolveState();
		this.displayString = null;
		this.acceptedInvite = false;
		this.gameData = null;
		this.gameLanguage = systemGameLanguage;
		this.customData = null;
		this.writeGameLanguage();
	}

	public final long getId() {
		return this.id;
	}

	public final Date getCreatedAt() {
		return this.createdAt;
	}

	public final long getCreatedByUserId() {
		return this.createdByUserId;
	}

	public final Date getUpdatedAt() {
		return this.updatedAt;
	}

	public final long getOpponentId() {
		return this.opponentId;
	}

	public final boolean hasOpponent() {
		return this.opponentId != -1;
	}

	public final DisplayState getState() {
		return this.state;
	}

	public final String getOpponentName() {
		return this.opponentName;
	}

	public final long getOpponentFbUid() {
		return this.opponentFbUid;
	}

	public final String getOpponentFbName() {
		return this.opponentFbName;
	}

	public final String getOpponentTrait() {
		return this.opponentTrait;
	}

	public final String getOpponentZtrack() {
		return this.opponentZtrack;
	}

	public final boolean isWasMatchmaking() {
		return this.wasMatchmaking;
	}

	public final String getDisplayString() {
		return this.displayString;
	}

	/**
	 * True for every game built by the constructor taking an opponent name and language, which
	 * fixes opponentId at 4.
	 */
	public final boolean isAutoMove() {
		return this.opponentId == 4L;
	}

	/**
	 * Both declined checks need the DeclinedInvite state. They split on whether the opponent ID
	 * equals the creator ID.
	 */
	public final boolean isInviteDeclined() {
		return this.state == DisplayState.DeclinedInvite && this.opponentId != createdByUserId;
	}

	public final boolean isDeclinedByMe() {
		return this.state == DisplayState.DeclinedInvite && this.opponentId == createdByUserId;
	}

	public final boolean isMatchmaking() {
		return this.isMatchmaking;
	}

	public final long getRandomSeed() {
		return this.randomSeed;
	}

	public final int getUnreadChats() {
		return this.unreadChats;
	}

	public final boolean isYourTurn() {
		return state == DisplayState.YourMove;
	}

	public final boolean isTheirTurn() {
		return state == DisplayState.TheirMove;
	}

	/**
	 * Matchmaking, YourMove, TheirMove, OutOfSync, Unknown and a null state all count as
	 * unfinished.
	 */
	public final boolean isFinished() {
		return state == DisplayState.TheyWon ||
				state == DisplayState.YouWon ||
				state == DisplayState.Draw ||
				state == DisplayState.DeclinedInvite ||
				state == DisplayState.Hidden;
	}

	public final boolean isOutOfSync() {
		return state == DisplayState.OutOfSync;
	}

	/**
	 * Matchmaking takes precedence. Otherwise a game whose creator ID equals the opponent ID is
	 * TheirMove, and any other game is YourMove.
	 */
	private DisplayState resolveState() {
		return isMatchmaking ? DisplayState.Matchmaking : (createdByUserId == opponentId ? DisplayState.TheirMove : DisplayState.YourMove);
	}

	/**
	 * Any negative ID counts as unsaved. Zero and positive IDs do not.
	 */
	public final boolean isUnsaved() {
		return this.id < 0;
	}

	public final boolean isAcceptedInvite() {
		return this.acceptedInvite;
	}

	/**
	 * Returns the same id as getId.
	 */
	public final long getGameId() {
		return this.id;
	}

	/**
	 * Reads the nudged entry from gameData as epoch milliseconds. A missing or unparsable entry,
	 * or unreadable gameData, gives null.
	 */
	public final Date getNudgedDate() {
		try {
			String value = this.getGameDataValue("nudged");

			if (value != null) {
				long time = Long.valueOf(value);
				return new Date(time);
			}
		} catch (NumberFormatException e) {
			// Just return null
		}

		return null;
	}

	/**
	 * Stores the time as a decimal string, so getNudgedDate can parse it back with Long.valueOf.
	 */
	public final void setNudged(long time) {
		this.putGameDataValue("nudged", String.valueOf(time));
	}

	public final String getGameData() {
		return this.gameData;
	}

	public final int getGameLanguage() {
		return this.gameLanguage;
	}

	/**
	 * Maps the game_lang code in gameData to a Language index. A missing entry, or any exception
	 * from the lookup, gives -1.
	 */
	private int readGameLanguage() {
		try {
			String code = this.getGameDataValue("game_lang");

			if (code != null) {
				Language lang = Language.fromLanguageCode(code);
				return lang.getIndex();
			}
		} catch (Exception e) {
			// Unknown or unreadable language
		}

		return -1;
	}

	/**
	 * Does nothing when Language.fromIndex gives null. Otherwise it adds or replaces game_lang
	 * while keeping the other entries.
	 */
	private void writeGameLanguage() {
		Language lang = Language.fromIndex(this.gameLanguage);

		if (lang != null) {
			this.putGameDataValue("game_lang", lang.getLanguageCode());
		}
	}

	public final Map<String,String> getCustomData() {
		return this.customData;
	}

	/**
	 * Sorts matchmaking games to the top and finished games to the bottom. Among the rest,
	 * your-turn games come first, then games with unread chats; the remaining order is by
	 * date and depends on the sort flags.
	 */
	public static final Comparator<Game> TURN_ORDER = new Comparator<Game>() {
		@Override
		public int compare(Game g1, Game g2) {
			boolean matchmaking1 = g1.getState() == DisplayState.Matchmaking;
			boolean matchmaking2 = g2.getState() == DisplayState.Matchmaking;

			// XOR is true only when exactly one game matches. Ties fall through to the next rule;
			// for example, Matchmaking against Draw returns -1 here.
			if (matchmaking1 ^ matchmaking2) {
				return matchmaking1 ? -1 : 1;
			}

			boolean finished1 = g1.isFinished();
			boolean finished2 = g2.isFinished();

			if (finished1 ^ finished2) {
				return finished1 ? 1 : -1;
			}

			Comparator<Game> ageComparator;

			// Finished pairs skip the turn and unread-chat rules and are ordered by date alone.
			if (finished1 && finished2) {
				ageComparator = (gameOverOldestFirst ? OLDEST_FIRST : NEWEST_FIRST);
			} else {
				boolean yourTurn1 = g1.isYourTurn();
				boolean yourTurn2 = g2.isYourTurn();

				// Your Turn games go to the top, Their Turn games go to the bottom
				if (yourTurn1 ^ yourTurn2) {
					return yourTurn1 ? -1 : 1;
				}

				boolean unreadChat1 = g1.getUnreadChats() != 0;
				boolean unreadChat2 = g2.getUnreadChats() != 0;

				// Unread messages go to the top of their respective group
				if (unreadChat1 ^ unreadChat2) {
					return unreadChat1 ? -1 : 1;
				}

				// yourTurn2 equals yourTurn1 here, so one check picks the group. Every game that
				// is not YourMove, including a pair of Matchmaking games, uses the their-turn
				// flag.
				if (yourTurn1) {
					// When both your-turn flags are set, newest-first wins. Every other
					// combination gives OLDEST_FIRST.
					if (yourTurnNewestFirst) {
						ageComparator = NEWEST_FIRST;
					} else if (yourTurnOldestFirst) {
						ageComparator = OLDEST_FIRST;
					} else {
						ageComparator = OLDEST_FIRST;  // default when neither flag is set
					}
				} else {
					ageComparator = theirTurnOldestFirst ? OLDEST_FIRST : NEWEST_FIRST;
				}
			}

			// NEWEST_FIRST and OLDEST_FIRST are declared below TURN_ORDER, but they are only read
			// when compare runs, after class initialization has assigned them.
			return ageComparator.compare(g1, g2);
		}
	};

	/**
	 * These flags are read once during class initialization. Changing these event bus settings
	 * afterwards does not change the ordering for the life of the loaded class.
	 */
	static boolean gameOverOldestFirst = ServiceLocator.getEventBus().isEnabled("game-over-oldest-first");
	static boolean yourTurnNewestFirst = ServiceLocator.getEventBus().isEnabled("your-turn-newest-first");
	static boolean yourTurnOldestFirst = ServiceLocator.getEventBus().isEnabled("your-turn-oldest-first");
	static boolean theirTurnOldestFirst = ServiceLocator.getEventBus().isEnabled("their-turn-oldest-first");

	public static final Comparator<Game> NEWEST_FIRST = new Comparator<Game>() {
		@Override
		public final int compare(Game g1, Game g2) {
			// A null updatedAt falls back to createdAt, so never-updated games sort by creation
			// time.
			Date updatedAt1 = g1.getUpdatedAt() == null ? g1.getCreatedAt() : g1.getUpdatedAt();
			Date updatedAt2 = g2.getUpdatedAt() == null ? g2.getCreatedAt() : g2.getUpdatedAt();
			// The arguments are reversed so the later date sorts first. For example, a game
			// updated at noon comes before one updated at nine.
			int compare = updatedAt2.compareTo(updatedAt1);

			// On a tie, a null createdAt on g2 puts g1 first. Otherwise the newer creation time
			// wins.
			if (compare == 0) {
				if (g2.getCreatedAt() == null) {
					compare = -1;
				} else {
					//noinspection ConstantConditions
					compare = g2.getCreatedAt().compareTo(g1.getCreatedAt());
				}
			}

			return compare;
		}
	};

	public static final Comparator<Game> OLDEST_FIRST = new Comparator<Game>() {
		@Override
		public final int compare(Game g1, Game g2) {
			Date updatedAt1 = g1.getUpdatedAt() == null ? g1.getCreatedAt() : g1.getUpdatedAt();
			Date updatedAt2 = g2.getUpdatedAt() == null ? g2.getCreatedAt() : g2.getUpdatedAt();
			// Puts the earlier date first, the mirror of NEWEST_FIRST.
			int compare = updatedAt1.compareTo(updatedAt2);

			// On a tie, a null createdAt on g1 puts g1 last. Otherwise the older creation time
			// wins.
			if (compare == 0) {
				if (g1.getCreatedAt() == null) {
					compare = 1;
				} else {
					//noinspection ConstantConditions
					compare = g1.getCreatedAt().compareTo(g2.getCreatedAt());
				}
			}

			return compare;
		}
	};

	/**
	 * Formats the time since the last update using the string array resId. Entry 0 is used when no
	 * time has passed; otherwise the entry is picked by unit and plural form, and the count is
	 * placed before args as the first format argument. An array too short for the index yields an
	 * empty string.
	 */
	@SuppressWarnings("unused")
	public final String formatElapsed(Context context, int resId, Object... args) {
		long elapsedMilliseconds;

		// updatedAt may be null, so fall back to createdAt
		if (this.updatedAt != null) {
			elapsedMilliseconds = this.updatedAt.getTime();
		} else if (this.createdAt != null) {
			elapsedMilliseconds = this.createdAt.getTime();
		} else {
			// With neither date set, the delta runs from the epoch, so the result is a count of
			// days.
			elapsedMilliseconds = 0;
		}

		final Calendar calendar = Calendar.getInstance();
		final long delta = calendar.getTimeInMillis() - elapsedMilliseconds;
		final Resources resources = context.getResources();
		int index = 0;
		// Index 0 is used when no time has passed; after it come groups of four entries
		// (seconds, minutes, hours, days), one group per plural form.
		int plural, time = 0;
		// A zero or negative delta, such as an update time in the future, keeps index 0.
		if (delta > 0) {
			// Integer division truncates at each step. For example, 119 seconds becomes 1 minute,
			// and 7,500,000 ms becomes 7500 s, then 125 min, then 2 hours with i = 2.
			time = (int) (delta / 1000L); // seconds
			int i = 0;
			if (time >= 60) {
				time /= 60; // minutes
				i = 1;
				if (time >= 60) {
					time /= 60; // hours
					i = 2;
					if (time >= 24) {
						time /= 24; // days
						i = 3;
					}
				}
			}

			// Each plural form owns four consecutive entries after entry 0. With a plural index of
			// 0, the 2-hour case above picks entry 1 + 2 = 3; with a plural index of 1 it picks
			// entry 7.
			plural = LocaleUtils.getPluralIndex(time) * 4 + 1;
			index = plural + i;
		}

		final String[] strings = resources.getStringArray(resId);
		final String result;
		if (index == 0) {
			result = String.format(strings[index], args);
		} else if (strings.length > index) {
			// The count goes first so the string's first placeholder receives it, followed by the
			// caller's args.
			Object[] localArgs = new Object[args.length + 1];
			localArgs[0] = time;
			System.arraycopy(args, 0, localArgs, 1, args.length);
			result = String.format(strings[index], localArgs);
		} else {
			result = "";
		}
		return result;
	}

	@Override
	public final String toString() {
		// Lists the primary key and every field, one labeled line each.
		StringBuilder builder = new StringBuilder();

		builder.append("GAME\n");
		builder.append("PK = ").append(getPrimaryKey()).append("\n");
		builder.append("ID = ").append(id).append("\n");
		builder.append("Created At = ").append(createdAt).append("\n");
		builder.append("Updated At = ").append(updatedAt).append("\n");
		builder.append("Created By User Id = ").append(createdByUserId).append("\n");
		builder.append("Opponent Id = ").append(opponentId).append("\n");
		builder.append("Opponent Name = ").append(opponentName).append("\n");
		builder.append("Opponent FBUid = ").append(opponentFbUid).append("\n");
		builder.append("Opponent FBName = ").append(opponentFbName).append("\n");
		builder.append("Opponent trait = ").append(opponentTrait).append("\n");
		builder.append("Opponent trait ztrack = ").append(opponentZtrack).append("\n");
		builder.append("Is Match Making = ").append(isMatchmaking).append("\n");
		builder.append("Display State = ").append(state).append("\n");
		builder.append("Display String = ").append(displayString).append("\n");
		builder.append("Unread Chats = ").append(unreadChats).append("\n");
		builder.append("Was Match Making = ").append(wasMatchmaking).append("\n");
		builder.append("Random Seed = ").append(randomSeed).append("\n");
		builder.append("Accepted Invite = ").append(acceptedInvite).append("\n");
		builder.append("Game Data = ").append(gameData).append("\n");
		builder.append("Game Language = ").append(gameLanguage).append("\n");
		builder.append("Custom Data = ").append(customData).append("\n");

		return builder.toString();
	}

	/**
	 * Returns null when gameData is null or empty, cannot be parsed as JSON, lacks the key, or
	 * getString throws.
	 */
	private String getGameDataValue(String key) {
		String value = null;

		if ((this.gameData != null) && (this.gameData.length() != 0)) {
			try {
				JSONObject jsonData = new JSONObject(this.gameData);

				if (jsonData.has(key)) {
					value = jsonData.getString(key);
				}
			} catch (JSONException e) {
				// Just return null
			}
		}

		return value;
	}

	/**
	 * Parses the current gameData, or starts an empty object when it is null or empty, then sets
	 * the key and reserializes. gameData is reassigned only after put succeeds, so a failure is
	 * logged and leaves gameData unchanged.
	 */
	private void putGameDataValue(String key, String value) {
		JSONObject jsonData = null;

		try {
			if ((this.gameData != null) && (this.gameData.length() > 0)) {
				jsonData = new JSONObject(gameData);
			} else {
				jsonData = new JSONObject();
			}

			jsonData.put(key, value);
			this.gameData = jsonData.toString();
		} catch (JSONException ex) {
			Log.w("WFGame", "Unable to update game data ", ex);
		}
	}

	/**
	 * Builds a JSON string holding only the game_lang entry, the same shape writeGameLanguage
	 * produces from a null gameData. Returns null if building the JSON fails.
	 */
	public static String toLanguageJson(Language language) {
		String json = null;

		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("game_lang", language.getLanguageCode());
			json = jsonData.toString();
		} catch (JSONException ex) {
			Log.w("WFGame", "Unable to create language JSON", ex);
		}

		return json;
	}
}
