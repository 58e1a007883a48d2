/*
 * Handles the Yes button of the crash-report dialog. It submits the crash files, saves the
 * remember choice with a yes answer, closes the dialog and logs both choices.
 */
package com.meldelix.words_intl;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.meldelix.core.util.Log;

final class RememberYesClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        reporter.submitCrashFiles();
        // The first argument is whether remember was ticked, and the second records the answer:
        // true here, false in the No listener.
        reporter.savePreferences(rememberCheckBox.isChecked(), true);
        dialog.dismiss();
        Log.i("MobileReporter", (new StringBuilder("dialog choices: remember = ")).append(rememberCheckBox.isChecked()).append(", button selected = yes").toString());
    }

    final Dialog dialog;
    final CrashReporter reporter;
    final CheckBox rememberCheckBox;

    RememberYesClickListener(CrashReporter crashreporter, CheckBox checkbox, Dialog dialogToDismiss)
    {
        reporter = crashreporter;
        rememberCheckBox = checkbox;
        dialog = dialogToDismiss;
    }
}
