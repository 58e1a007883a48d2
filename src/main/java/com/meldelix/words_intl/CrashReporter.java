package com.meldelix.words_intl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.core.util.FileUtils;
import com.meldelix.core.util.Log;
import com.meldelix.sdk.crash.report.CrashReport;
import com.meldelix.sdk.crash.upload.CrashClient;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves every uncaught exception as a crash file in the cache directory, and on the next start
 * offers to send the saved crashes to the crash server (or, when the user asked to remember the
 * choice, sends or drops them without asking).
 */
public enum CrashReporter
{
    INSTANCE;

    private static final String CRASH_FILE_SUFFIX = ".zcrash";
    private static final String IGNORE_LIST_FILE = "ignored_zcrash_files.config";
    private static final String PREFERENCES = "MobileReporter";

    /** True once init has run. */
    boolean enabled;
    /** The crash files offered by the last promptForSubmit. */
    File[] allCrashFiles;
    Context context;

    private AppInfoReportHook reportHook;
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Installs the crash handler. The handler installed before it still gets every crash.
     */
    public final void init(Context appContext, AppInfoReportHook hook)
    {
        context = appContext;
        reportHook = hook;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandlerForwarder(this));
        enabled = true;
    }

    /**
     * Saves the crash (stack trace, then the hook's app info and log) to a new crash file, then
     * passes it on to the previous handler.
     */
    final void handleUncaughtException(Thread thread, Throwable throwable)
    {
        try
        {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            StringBuilder log = new StringBuilder(trace.toString());
            if (reportHook != null)
                log.append("\n").append(reportHook.collect());
            FileUtils.saveTextFile(context.getCacheDir(), "crash_" + System.currentTimeMillis() + CRASH_FILE_SUFFIX, log, false);
            Log.i("MobileReporter", "crash saved");
        }
        catch (Exception exception)
        {
            Log.e("MobileReporter", "could not save crash", exception);
        }
        if (previousHandler != null)
            previousHandler.uncaughtException(thread, throwable);
    }

    /**
     * Offers the saved crash files (those not on the ignore list) for sending. With a remembered
     * choice nothing is shown: the files are sent or removed as remembered.
     */
    public final void promptForSubmit(Activity activity)
    {
        if (!enabled)
            return;
        allCrashFiles = findCrashFiles();
        if (allCrashFiles.length == 0)
            return;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean("remember", false))
        {
            if (preferences.getBoolean("send", false))
                submitCrashFiles();
            else
                removeCrashFiles2(false);
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.crash_prompt_title);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText(R.string.crash_prompt_message);
        layout.addView(message);
        CheckBox remember = new CheckBox(activity);
        remember.setText(R.string.crash_prompt_remember);
        layout.addView(remember);
        Button yes = new Button(activity);
        yes.setText(R.string.crash_prompt_yes);
        yes.setOnClickListener(new RememberYesClickListener(this, remember, dialog));
        layout.addView(yes);
        Button no = new Button(activity);
        no.setText(R.string.crash_prompt_no);
        no.setOnClickListener(new RememberNoClickListener(this, remember, dialog));
        layout.addView(no);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Sends the offered crash files, each as one crash report, in one request to the crash server
     * at the game service's host.
     */
    final void submitCrashFiles()
    {
        List<String> crashes = new ArrayList<String>();
        for (File file : allCrashFiles)
        {
            String log = FileUtils.readTextFile(file);
            if (log != null)
                crashes.add(new CrashReport(context, log).toXml());
        }
        if (crashes.isEmpty())
            return;
        String serviceUrl = ((WordsApplication)context.getApplicationContext()).getServiceProperties().getProperty("SERVICE_URL");
        new CrashClient(context).sendCrashes(ServiceHost.resolve(serviceUrl), crashes, new CrashLogSubmitListener(this));
    }

    /**
     * Deletes the offered crash files: after they were sent (submitted true) or when the user
     * declined to send them (false).
     */
    final void removeCrashFiles2(boolean submitted)
    {
        for (File file : allCrashFiles)
        {
            if (file != null)
                file.delete();
        }
        Log.i("MobileReporter", (submitted ? "sent" : "declined") + " crash files removed");
    }

    /**
     * Stores whether the choice is to be remembered and which button was chosen.
     */
    final void savePreferences(boolean remember, boolean send)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean("remember", remember);
        editor.putBoolean("send", send);
        editor.commit();
    }

    private File[] findCrashFiles()
    {
        String ignored = FileUtils.readTextFile(new File(context.getCacheDir(), IGNORE_LIST_FILE));
        List<File> files = new ArrayList<File>();
        File[] cached = context.getCacheDir().listFiles();
        if (cached != null)
        {
            for (File file : cached)
            {
                if (file.getName().endsWith(CRASH_FILE_SUFFIX) && (ignored == null || !ignored.contains(file.getAbsolutePath() + "\n")))
                    files.add(file);
            }
        }
        return files.toArray(new File[files.size()]);
    }
}
