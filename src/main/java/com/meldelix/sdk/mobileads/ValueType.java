package com.meldelix.sdk.mobileads;

/**
 * The type of value of a <b>TargetingValue</b>. The publisher can provide
 *<ul>
 *  <li> a numeric type value like 1234578,
 *  <li> a decimal value like 0.1234578
 *  <li> a phrase
 *  <li> or a set of phrases like Action, Adventure, RPG, Puzzle
 *</ul>
 */
public enum ValueType
{
    /**
     * Undefined
     */
    UNKNOWN,

    /**
     * A list of values.
     */
    LIST,
	
	/**
	 * A phrase.
	 */
	STRING,
	
	/**
	 * A decimal like 12.345667
	 */
	DOUBLE,
	
	/**
	 * An numeric value like 1234567
	 */
	NUMERIC;
}
