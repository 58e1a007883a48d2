/*
 * Callbacks a login flow uses to report finishing or cancelling and to ask its host to show a view
 * or a login step.
 */
package com.meldelix.words_intl.ui.login;

public interface LoginCallbacks {
    
    public void onLoginFinished();
    
    public void onLoginCancelled();
    
    public void showTablet(UserLoginViewTablet tablet);
    
    public void showInteractable(LoginInteractable interactable);
    
    public void showInteractableWithText(LoginInteractable interactable, String text);
}
