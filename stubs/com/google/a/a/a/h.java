/*
 * Stand-in for the licence checker of Google's Market licensing library (obfuscated name
 * com.google.a.a.a.h), which no registry serves. Not the real library: it holds no key and never
 * grants a licence; the only member the app calls is a(), the checker's teardown (toybox
 * BaseActivity.onDestroy).
 */
package com.google.a.a.a;

public class h {
    /** Tears the checker down (releases its service connection); nothing to release here. */
    public synchronized void a() {
    }
}
