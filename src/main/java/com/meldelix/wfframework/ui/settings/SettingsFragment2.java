package com.meldelix.wfframework.ui.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a set of configurable options the user can select at runtime that directly impact the application.
 * When the user is done, the {@link SettingsHost SettingsHost} is notified.
 */
public abstract class SettingsFragment2 extends DialogHostFragment implements SettingsDataSource, SettingsActionListener, AlertDialogListener {
	private OptionsMenuView optionsMenuView;
	/**
	 * Captured in onCreate and compared with the model's settings on back press. This is what
	 * saveSettings writes back to the model.
	 */
	private RetryState accountSnapshot;

	/**
	 * Take a snapshot of the current game settings.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountSnapshot = ServiceLocator.getMainModel().getSnapshot();
	}

	/**
	 * Inflates {@link OptionsMenuView}, which itself holds the meat of the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.optionsFragment, container, false);
		optionsMenuView = (OptionsMenuView)view.findViewById(ViewIds.optionsMenuView);
		// The fragment supplies both the data and the action handling for the menu view.
		optionsMenuView.bind(this);
		optionsMenuView.setListener(this);
		optionsMenuView.refresh();
		return view;
	}

	/**
	 * Decide whether to just close or confirm with the user first.
	 * <p>If there were any settings changed, the user will be prompted first whether to save the new settings or not.</p>
	 */
	@Override
	public final boolean handleBackPress() {
		// Any difference by RetryState.equals brings up the SaveOrClose dialog. With no difference
		// the host is told straight away.
		if (!accountSnapshot.equals(currentAccount())) {
			showDialog(DialogAction.SaveOrClose.ordinal());
		} else {
			notifyHost();
		}

		// The back press is always consumed, whether or not a dialog is shown.
		return true;
	}

	/**
	 * Builds the dialog for saving or closing the settings when it is requested.
	 */
	@Override
	public final DialogFragment createDialog(int dialogTag) {
		// Dialog tags are DialogAction ordinals. Any other tag goes to the base class.
		if (dialogTag == DialogAction.SaveOrClose.ordinal()) {
			return UiHelper.showAlertDialog(dialogTag, this.getStringResource(StringIds.saveOrCloseTitle),
					this.getStringResource(StringIds.saveOrCloseMessage),
					true,
					this.getStringResource(StringIds.saveOrCloseOption),
					this.getStringResource(StringIds.saveOrCloseTitle)
			);
		} else {
			return super.createDialog(dialogTag);
		}
	}

	/**
	 * Save all the options.
	 */
	@Override
	public final void onNegativeClick(int dialogTag) {
		// The negative button saves and the positive button closes without saving.
		if (dialogTag == DialogAction.SaveOrClose.ordinal()) {
			saveSettings();
		}
	}

	@Override
	public final void onPositiveClick(int dialogTag) {
		if (dialogTag == DialogAction.SaveOrClose.ordinal()) {
			notifyHost();
		}
	}

	public final RetryState getAccount() {
		return accountSnapshot;
	}

	@Override
	public final void onSaveOrClose() {
		saveSettings();
	}

	/**
	 * Gets the currently stored settings.
	 * @return the stored settings
	 */
	private static RetryState currentAccount() {
		return ServiceLocator.getMainModel().getSnapshot();
	}

	/**
	 * Save the settings.
	 *
	 */
	private void saveSettings() {
		String state;

		final RetryState current = currentAccount();
		final RetryState snapshot = this.accountSnapshot;

		// Analytics run only when both settings objects exist, but the model is updated either
		// way.
		if ((current != null) && (snapshot != null)) {
			if (snapshot.isPending() != current.isPending()) {
				final Map<String, String> params = new HashMap<String, String>();

				// Track whether the user has set the sound ON or OFF
				state = snapshot.isPending() ? "On" : "Off";
				params.put("sound", state);
				com.meldelix.toybox.ServiceLocator.getAnalytics();
				com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "sounds", state, null, "1", null);
			}

			if (snapshot.isEnabled() != current.isEnabled()) {
				final Map<String, String> params = new HashMap<String, String>();

				// Track whether the user has set the vibration ON or OFF
				state = snapshot.isEnabled() ? "On" : "Off";
				params.put("vibrate", state);
				com.meldelix.toybox.ServiceLocator.getAnalytics();
				com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "vibration", state, null, "1", null);
			}

			if (snapshot.getBackoffLevel() != current.getBackoffLevel()) {
				final Map<String, String> params = new HashMap<String, String>();

				// Track the value of the user-set notification setting
				state = "value: " + snapshot.getBackoffLevel();
				params.put("notification", state);

				com.meldelix.toybox.ServiceLocator.getAnalytics();
				// The tracked label is the bare level. Example: level 2 gives "2".
				com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "notification", "" + snapshot.getBackoffLevel(), null, "1", null);
			}
		}

		// The snapshot is written to the model before the host is told, so the host sees the saved
		// settings.
		ServiceLocator.getMainModel().saveSnapshot(accountSnapshot);
		notifyHost();
	}

	/**
	 * Notifies the host that the user finished with the settings.
	 */
	private void notifyHost() {
		// A host of another type throws ClassCastException here. A null host skips the
		// notification.
		SettingsHost host = (SettingsHost)super.getHost();
		if (host != null) {
			host.onSettingsClosed();
		}
	}
}
