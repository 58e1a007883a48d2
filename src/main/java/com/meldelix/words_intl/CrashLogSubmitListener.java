/*
 * Handles the outcome of submitting crash logs for the CrashReporter it was built with. A
 * successful response whose result is Boolean true removes the crash files; a false or null result
 * only logs the status code. An error is logged. When the reporter is enabled, the absolute paths
 * of the crash files that still exist are then saved, one per line, to ignored_zcrash_files.config
 * in the cache directory.
 */
package com.meldelix.words_intl;

import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.FileUtils;
import com.meldelix.core.util.Log;

import java.io.File;

import org.apache.http.Header;

final class CrashLogSubmitListener
    implements ResponseListener
{

    @Override
    public final void onError(int statusCode, String message, Object data)
    {
        Log.e("MobileReporter", (new StringBuilder("error submitting crash logs (")).append(statusCode).append("): ").append(message).toString());
        if (reporter.enabled)
        {
            // remember the files that failed so they are not offered again
            StringBuilder builder = new StringBuilder();
            File[] files = reporter.allCrashFiles;
            int count = files.length;
            for (int index = 0; index < count; index++)
            {
                File file = files[index];
                // Null slots and files already deleted are skipped, so only files still on disk
                // are listed.
                if (file != null && file.exists())
                    builder.append((new StringBuilder()).append(file.getAbsolutePath()).append("\n").toString());
            }

            // When no listed file survives, nothing is written.
            if (builder.length() > 0)
            {
                Log.i("MobileReporter", (new StringBuilder("new ignore list: ")).append(builder).toString());
                FileUtils.saveTextFile(reporter.context.getCacheDir(), "ignored_zcrash_files.config", builder, false);
            }
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, Object result)
    {
        // The result must be a Boolean or null; any other type fails this cast with
        // ClassCastException.
        Boolean success = (Boolean)result;
        if (success != null && success.booleanValue())
        {
            Log.i("MobileReporter", "logs submit successful!");
            reporter.removeCrashFiles2(true);
            return;
        } else
        {
            Log.i("MobileReporter", (new StringBuilder("logs submit complete, but with errors: ")).append(statusCode).toString());
            return;
        }
    }

    final CrashReporter reporter;

    CrashLogSubmitListener(CrashReporter crashreporter)
    {
        reporter = crashreporter;
    }
}
