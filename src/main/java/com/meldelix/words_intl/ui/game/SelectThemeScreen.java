package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
  * @description Screen to provide theme selection
  **/
public interface SelectThemeScreen extends DialogRegistrar {
    /**
     * Implementers must also provide the DialogRegistrar methods inherited here.
     */
    public void onDone();
    public void refresh();
    public void setStatusText(String status);
}
