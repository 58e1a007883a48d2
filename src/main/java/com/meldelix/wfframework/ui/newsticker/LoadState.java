/*
 * Three load stages declared in order: not loaded, then started, then loaded.
 */
package com.meldelix.wfframework.ui.newsticker;

enum LoadState {
  NotLoaded,
  Started,
  Loaded;
}
