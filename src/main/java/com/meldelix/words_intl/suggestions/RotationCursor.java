/*
 * Holds one mutable index that SuggestionManager's picker advances, so each suggestion list
 * resumes its rotation where the previous pick stopped.
 */
package com.meldelix.words_intl.suggestions;

final class RotationCursor {
    public int index;
    final SuggestionManager owner;
    
    private RotationCursor(SuggestionManager suggestionManager) {
        owner = suggestionManager;
    }
    @Override
    public String toString() {
        return String.valueOf(index);
    }
    RotationCursor(SuggestionManager suggestionManager, byte b) {
        this(suggestionManager);
    }
}
