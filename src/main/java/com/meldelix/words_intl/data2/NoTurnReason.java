/*
 * Defines a closed set of GameSource values, each pairing a tag with a shorter name. The private
 * constructor makes these five constants the only instances, so they can be compared by reference.
 */
package com.meldelix.words_intl.data2;

import com.meldelix.wfframework.model.GameSource;

public final class NoTurnReason extends GameSource
{
	public static final NoTurnReason noTurnFindSomeoneNew = new NoTurnReason("NoTurnFindSomeoneNew", "NoTurnFSN");
	public static final NoTurnReason noTurnSuggested = new NoTurnReason("NoTurnSuggested", "NoTurnSuggested");
	public static final NoTurnReason noTurnPastOpponent = new NoTurnReason("NoTurnPastOpponent", "NoTurnPastOpp");
	public static final NoTurnReason noTurnRandom = new NoTurnReason("NoTurnRandom", "NoTurnRandom");
    public static final NoTurnReason findSomeoneNew = new NoTurnReason("FindSomeoneNew", "FSN");
    
    private NoTurnReason(String tag, String name)
	{
		super(tag,name);
	}

}
