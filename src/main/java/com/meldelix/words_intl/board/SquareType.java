/*
 * Lists the six premium kinds a square can have, each tied to an Android drawable resource id that
 * getResourceId returns for drawing that square.
 */
package com.meldelix.words_intl.board;

import com.meldelix.words_intl.R;

/**
 * The premium state of a square
 */
public enum SquareType {
    Normal(R.drawable.wwf_whitesquarehires),
    DoubleWord(R.drawable.wwf_doublewordsquarehires),
    TripleWord(R.drawable.wwf_triplewordsquarehires),
    DoubleLetter(R.drawable.wwf_doublelettersquarehires),
    TripleLetter(R.drawable.wwf_triplelettersquarehires),
    Center(R.drawable.wwf_doublelettercenterhires);

    /**
     * Counts from values(), so adding a constant changes the result without further edits.
     */
    static
    public int

    count() {
        return values().length;
    }

    private int resourceId;

    SquareType(int id) {
        resourceId = id;
    }
    final public int getResourceId() {
        return resourceId;
    }
}
