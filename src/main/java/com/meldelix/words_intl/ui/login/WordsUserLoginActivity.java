/*
 * Login activity that adds a language-change flow on top of the base login activity.
 * onLanguageSelected stores the chosen language, which the handlers for dialogs 32832 and 32833
 * read. Accepting 32832 logs a yes event and opens the reboot dialog 32833. Accepting that shows a
 * progress dialog and asks the application to apply the locale and reboot, finishing this activity
 * in the callback. Any other dialog id goes to the base class.
 */
package com.meldelix.words_intl.ui.login;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.login.UserLoginActivity;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.WordsApplication;
import com.meldelix.words_intl.ui.settings.LanguageSelectorListener;
import com.meldelix.words_intl.ui.settings.WordsLanguageSelectorDialogFragment;

public class WordsUserLoginActivity extends UserLoginActivity implements LanguageSelectorListener {

    /**
     * Set only by onLanguageSelected; the 32832 handlers read its language code, so a selection
     * must arrive before that dialog is answered.
     */
    private Language loginContext;

    @Override
    public final void onOkClicked(WFAlertDialogFragment dialogFragment, int dialogId) {
        if (dialogId == 32832) {
            dialogFragment.dismiss();

            ServiceLocator.getAnalytics().countEvent(
                    "flows",
                    "lang_select",
                    this.loginContext.getLanguageCode(),
                    "yes",
                    null,
                    null,
                    null
            );

            // Dialog 32833 gets a null negative label and the reboot label as its button; its OK
            // click lands in the next branch.
            UiHelper.showAlertDialog(
                    32833,
                    getString(R.string.txt_app_reboot_title),
                    getString(R.string.txt_app_reboot_message),
                    false,
                    null,
                    getString(R.string.txt_btn_reboot),
                    false
            ).show(getSupportFragmentManager(), null);
        } else if (dialogId == 32833) {
            dialogFragment.dismiss();

            // The progress dialog stays up until setApplicationLocaleAndReboot runs the callback, which finishes
            // this activity.
            UiHelper.showProgressDialog(
                    32834,
                    getString(R.string.txt_btn_reboot)
            ).show(getSupportFragmentManager(), null);

            WordsApplication.getInstance().setApplicationLocaleAndReboot(this.loginContext, -1L, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            super.onOkClicked(dialogFragment, dialogId);
        }
    }

    @Override
    public final void onCancelClicked(WFAlertDialogFragment dialogFragment, int dialogId) {
        // Declining 32832 only logs a no event; the stored language stays set, but nothing is
        // applied.
        if (dialogId == 32832) {
            dialogFragment.dismiss();

            ServiceLocator.getAnalytics().countEvent(
                    "flows",
                    "lang_select",
                    this.loginContext.getLanguageCode(),
                    "no",
                    null,
                    null,
                    null
            );
        } else {
            super.onCancelClicked(dialogFragment, dialogId);
        }
    }

    @Override
    public final void onLanguageSelected(Language language) {
        this.loginContext = language;
    }

    @Override
    public final void onLanguageSelectorAttached(WordsLanguageSelectorDialogFragment languageDialog) {
    }
}
