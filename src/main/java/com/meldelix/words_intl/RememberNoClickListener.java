/*
 * Handles the No button of the crash-report dialog. It discards the crash files through
 * removeCrashFiles2(false), saves the remember choice with a no answer, closes the dialog and logs
 * both choices.
 */
package com.meldelix.words_intl;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.meldelix.core.util.Log;

final class RememberNoClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        reporter.removeCrashFiles2(false);
        // The first argument is whether remember was ticked, and the second records the answer:
        // false here, true in the Yes listener.
        reporter.savePreferences(rememberCheckBox.isChecked(), false);
        dialog.dismiss();
        Log.i("MobileReporter", (new StringBuilder("dialog choices: remember = ")).append(rememberCheckBox.isChecked()).append(", button selected = no").toString());
    }

    final Dialog dialog;
    final CrashReporter reporter;
    final CheckBox rememberCheckBox;

    RememberNoClickListener(CrashReporter crashreporter, CheckBox checkbox, Dialog dialogToDismiss)
    {
        reporter = crashreporter;
        rememberCheckBox = checkbox;
        dialog = dialogToDismiss;
    }
}
