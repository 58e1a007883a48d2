/*
 * Package-private enum of three sync reasons: Refresh, Attach, Login.
 */
package com.meldelix.wfframework.appmodel;

enum SyncReason {
    Refresh,
    Attach,
    Login
}
