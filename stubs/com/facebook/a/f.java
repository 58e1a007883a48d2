/*
 * Stand-in for a Facebook SDK listener type, known in this tree only by its obfuscated name
 * com.facebook.a.f. Its implementer (wfframework GameListFragment$26) declares no methods and
 * d.a(Activity, f) only takes it, so it has no members.
 */
package com.facebook.a;

public interface f {
}
