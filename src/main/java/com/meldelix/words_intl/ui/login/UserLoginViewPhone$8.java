package com.meldelix.words_intl.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Shows the panel of a login state (posted by setLayoutCallback). Panel states slide the current
 * panel out and the state's panel in, with its input's watcher attached; Connecting and
 * RemoveProgress show and hide the progress panel over the current one; HideAll hides both.
 */
final class UserLoginViewPhone$8
  implements Runnable
{
  final UserLoginViewPhone phone;

  final LoginState state;

  UserLoginViewPhone$8(final UserLoginViewPhone phone, LoginState state)
  {
    this.phone = phone;
    this.state = state;
  }

  public final void run()
  {
    switch (state)
    {
    case Options:
      showPanel(phone.selectLoginPanel, null, null, null);
      break;
    case GwfLogin:
      showPanel(phone.gwfLoginPanel, phone.loginInput, phone.loginWatcher, (Button)phone.findViewById(com.meldelix.words_intl.R.id.button_connect));
      break;
    case PickUsername:
      showPanel(phone.pickUsernamePanel, null, null, null);
      break;
    case EnterPassword:
    case IncorrectPassword:
      showPanel(phone.welcomeBackPanel, phone.welcomePasswordInput, phone.welcomeWatcher, (Button)phone.findViewById(com.meldelix.words_intl.R.id.btn_user_login_welcome_back_positive));
      break;
    case GwfSyncEmail:
      showPanel(phone.syncEmailPanel, phone.syncEmailInput, phone.syncEmailWatcher, (Button)phone.findViewById(com.meldelix.words_intl.R.id.btn_user_login_gwf_sync_email_positive));
      break;
    case GwfSyncPassword:
      showPanel(phone.syncPasswordPanel, phone.syncPasswordInput, phone.syncPasswordWatcher, (Button)phone.findViewById(com.meldelix.words_intl.R.id.btn_user_login_gwf_sync_password_positive));
      break;
    case Connecting:
      phone.progressPanel.setVisibility(View.VISIBLE);
      break;
    case RemoveProgress:
      phone.progressPanel.setVisibility(View.GONE);
      break;
    case HideAll:
      phone.progressPanel.setVisibility(View.GONE);
      phone.currentPanel.setVisibility(View.GONE);
      break;
    }
  }

  // The confirm button starts enabled only when the input already holds text, as the watcher keeps it.
  private void showPanel(View panel, EditText input, PhoneTextWatcher watcher, Button confirm)
  {
    phone.progressPanel.setVisibility(View.GONE);
    phone.removeTextWatchers();
    if (input != null)
    {
      input.addTextChangedListener(watcher);
      confirm.setEnabled(input.getText().toString().trim().length() != 0);
    }
    phone.nextPanel = null;
    panel.setVisibility(View.VISIBLE);
    if (panel != phone.currentPanel)
      phone.slidePanels(phone.currentPanel, panel);
  }
}
