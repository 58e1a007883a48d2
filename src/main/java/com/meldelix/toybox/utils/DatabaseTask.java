/*
 * Declares an abstract execute() hook that subclasses fill with their work.
 */
package com.meldelix.toybox.utils;

public abstract class DatabaseTask {
    public abstract void execute();
}
