/*
 * One exit option; getCode offsets the ordinal by 2333, so ExitGame yields 2333.
 */
package com.meldelix.words_intl.ui.launch;

public enum MainExitOption {
    ExitGame;

    public final int getCode() {
        return 2333 + ordinal();
    }
}
