/*
 * Defines an open set of named game sources as constants, each with a label returned by toString
 * and a key that setKey can replace. Every source appends itself to a shared static list and takes
 * the next ordinal. Constants are numbered in declaration order, from 0 for UNKNOWN to 13 for
 * SOCIAL_LEADERBOARD, and the protected constructor lets subclasses add sources that continue the
 * count.
 */
package com.meldelix.wfframework.model;

import java.util.ArrayList;
import java.util.List;

public class GameSource {
	/**
	 * allSources and nextOrdinal must stay above the constants, because static initializers run in
	 * text order. The constructor adds to allSources, which would still be null if it were
	 * declared after them.
	 */
	private static List<GameSource> allSources = new ArrayList<GameSource>();
	private static int nextOrdinal = 0;

	public static final GameSource UNKNOWN = new GameSource("Unknown", "unknown");
	public static final GameSource CONTACT_LIST = new GameSource("ContactList", "AddressBook");
	public static final GameSource FACEBOOK = new GameSource("Facebook", "Facebook");
	public static final GameSource PASS_AND_PLAY = new GameSource("PassAndPlay", "PassAndPlay");
	public static final GameSource RANDOM = new GameSource("Random", "Matchmaking");
	public static final GameSource REMATCH = new GameSource("Rematch", "Rematch");
	public static final GameSource USER_NAME = new GameSource("UserName", "UserName");
	public static final GameSource SUGGESTED_FRIEND = new GameSource("SuggestedFriend", "Suggested");
	public static final GameSource SERVER_TYPE = new GameSource("ServerType", "Server");
	public static final GameSource LAPSED_USER = new GameSource("LapsedUser", "reactExp2");
	public static final GameSource LONELY_UX = new GameSource("LonelyUX", "GWFUser");
	public static final GameSource LAPSER_UX_V3 = new GameSource("LapserUXv3", "lapser_v3");
	public static final GameSource LAPSER_UX_V4 = new GameSource("LapserUXv4", "lapser_v4");
	public static final GameSource SOCIAL_LEADERBOARD = new GameSource("SocialLeaderboard", "SocialLeaderboard");

	private String label;
	private String key;
	private final int ordinal = nextOrdinal++;

	protected GameSource(String label, String key) {
		this.label = label;
		this.key = key;
		allSources.add(this);
	}

	public final String getKey() {
		return key;
	}

	/**
	 * The constants are shared, so changing the key of one changes it for every user of that
	 * constant.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public final void setKey(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return label;
	}
}
