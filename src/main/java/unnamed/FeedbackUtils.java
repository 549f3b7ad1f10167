package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares the feedback e-mail: its text with the app and device details, and the log file of
 * this process to attach.
 */
public class FeedbackUtils {

    private static String feedbackText = "";

    /**
     * Builds the text at once; a background thread writes this process's log (logcat) to the log
     * file, replacing the last one.
     */
    public static void prepareFeedback(Context context) {
        feedbackText = "\n\n--\nApp version: " + Diagnostics.getVersionName(context)
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        final File logFile = getLogFile(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time",
                            "--pid=" + Process.myPid()});
                    InputStream in = logcat.getInputStream();
                    OutputStream out = new FileOutputStream(logFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } catch (IOException e) {
                    Log.w("FeedbackUtils", "Cannot write the log: " + e.getMessage());
                }
            }
        }.start();
    }

    public static String getFeedbackText() {
        return feedbackText;
    }

    /**
     * In the app's external files folder, where the e-mail app can read it.
     */
    public static File getLogFile(Context context) {
        return new File(context.getExternalFilesDir(null), "log.txt");
    }
}
