/*
 * Deprecated no-argument change callback taken by GameRepository2.addLegacyListener.
 */
package com.meldelix.wfframework.appmodel;

@Deprecated
public interface LegacyListener {
    
    @Deprecated
    void onChanged();
}
