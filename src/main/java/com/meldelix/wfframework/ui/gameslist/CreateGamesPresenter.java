/*
 * Contract for the create-games presenter: resume and pause hooks, attaching a CreateGamesFragment
 * with or without a LifecycleCallback, detaching it, and opening friend invites, along with the
 * dialog registration inherited from DialogRegistrar.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface CreateGamesPresenter extends DialogRegistrar
{
    void onResume2();

    void onPause2();

    void attachFragment(CreateGamesFragment fragment);

    void attachFragmentWithCallback(CreateGamesFragment fragment, LifecycleCallback callback);

    void detachFragment(CreateGamesFragment fragment);

    void openInviteFriends();
}
