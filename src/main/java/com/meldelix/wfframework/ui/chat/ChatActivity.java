package com.meldelix.wfframework.ui.chat;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Indicates the Activity is an {@link ChatScreen}
 */
public class ChatActivity extends RootActivity implements ChatScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Volume control buttons should control only the music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(getLayoutId());

        ensureRootFragment();
    }

    /**
     * Final, so the activity always hosts the fragment that FragmentFactory creates.
     */
    @Override
    protected final DialogHostFragment createRootFragment() {
        return FragmentFactory.getInstance().createChatFragment();
    }

    /**
     * Close this chat activity without showing the next screen.
     */
    @Override
    public final void close() {
        // Starts nothing. Finishing returns to whatever activity is below this one in the task.
        this.finish();
    }

    /**
     * Opens the next screen.
     */
    @Override
    public final void openNextScreen() {
        // The next screen is started before finishing, so chat does not stay on the back stack
        // behind the game activity.
        startActivity(new Intent(this, ActivityRegistry.getInstance().getGameActivity()));
        this.finish();
    }
}
