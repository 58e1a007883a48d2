package com.meldelix.words_intl.suggestions;

/**
 * Declares no members, and being final it cannot be subclassed.
 */
public final class ConstantsHolder {
}
