package com.meldelix.json;

/**
 * A scope where a value section can be added.
 */
enum JsonScope {
    /**
     * Array, object and document each have separate empty and nonempty constants.
     */
    EMPTY_ARRAY,
    NONEMPTY_ARRAY,
    EMPTY_OBJECT,
    DANGLING_NAME,
    NONEMPTY_OBJECT,
    EMPTY_DOCUMENT,
    NONEMPTY_DOCUMENT,
    CLOSED
}
