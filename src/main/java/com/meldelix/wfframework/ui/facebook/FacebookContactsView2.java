package com.meldelix.wfframework.ui.facebook;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * Extends DialogRegistrar, so implementers take on its methods as well.
 */
public interface FacebookContactsView2 extends DialogRegistrar
{
    /**
     * This method will be called when the activity has accomplished what it was supposed to do.
     */
    public void onDone();

    /**
     * Called by fragment to hide progress that is being indicated.
     */
    public void hideProgress3();
}
