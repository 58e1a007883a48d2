package com.meldelix.words_intl.dictionary;

import android.content.Context;

/**
 * Generic dictionary interface.
 */
public interface WordDictionary {
    /**
     * Initializes the dictionary loader.
     * 
     * @param context game context used to extract the string constants
     */
    void init(Context context);

    /**
     * Checks if the word is in the dictionary or not.
     * 
     * @param word the word to check
     * @return true if the word is present in the dictionary, otherwise false
     */
    boolean isValidWord(String word);
}
