package com.meldelix.wfframework.ui.store;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * Screen Interface.
 */
interface DebugStoreScreen extends DialogRegistrar {
}
