/*
 * Appends text to per-day log files in a logs_exception folder next to the app's external files
 * directory, through one shared instance obtained with getInstance. Both write overloads first
 * call checkMediaMounted, which resolves the folder path once from the stored Context, caches it
 * and creates the folder when it is absent. The boolean overload writes on the caller's thread
 * only when its flag is set, while the tag overload queues the write on a single background
 * thread. getFileName returns the path most recently built by either overload.
 */
package com.bellatra.android.appps.exception;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExceptionLogger {
    private static final String TAG = "ExceptionLogger";
    /**
     * Formatted with the default locale and time zone, so every write on one local calendar day
     * lands in the same file.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * Time of day to the millisecond, put in each entry's header.
     */
    private static final SimpleDateFormat LOG_PREFIX_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Rebuilt by every write, including queued background writes, and exposed through getFileName.
     */
    private String fileName;
    /**
     * Null until checkMediaMounted first resolves it; then kept for the life of the instance.
     */
    private String directoryPath = null;
    private File directory = null;
    private Context context = null;
    private static ExceptionLogger logger;
    /**
     * Device description for entry headers, such as brand, model, then "api:" and the SDK level.
     */
    private String phoneName = "";
    private static final boolean IS_PRODUCT = false;
    /**
     * One worker thread, so tagged writes run one at a time in the order they were submitted.
     */
    private ExecutorService mExecutors;
    /**
     * private constructor
     */
    private ExceptionLogger(Context context) {
        mExecutors = Executors.newSingleThreadExecutor();
        // On a new object this field is still null, so the Context and device description are
        // always set here.
        if (this.context == null) {
            this.context = context;
            phoneName = Build.BRAND + " " + Build.MODEL + " api:" + android.os.Build.VERSION.SDK_INT;
        }
    }


    /**
     * Only the Context passed on the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static ExceptionLogger getInstance(Context context) {
        if (logger == null) {
            synchronized (ExceptionLogger.class) {
                if (logger == null) {
                    logger = new ExceptionLogger(context);
                }
            }
        }
        return logger;
    }

    /**
     * write to disk, into a daily file in the logs_exception directory
     *
     * @param text
     * @param isNeedWrite
     */
    public void write(String text, boolean isNeedWrite) {
        // Returns silently when the flag is false or storage is unavailable, so callers get no
        // signal either way.
        if (!isNeedWrite) {
            return;
        }
        if (!checkMediaMounted()) {
            return;
        }
        Date date = new Date();
        fileName = null;
        // For example, the folder path plus a separator, eight date digits and ".txt".
        fileName = new StringBuilder(directoryPath).
                append(File.separator).
                append(FILE_NAME_FORMAT.format(date)).
                append(".txt").toString();
        System.out.println(" file name:"+fileName);
        File log_File = new File(fileName);

        FileWriter writer = null;
        try {
            // Append mode, so entries from one day accumulate in one file; the file is created if
            // missing.
            writer = new FileWriter(log_File, true);
            // Each entry is an asterisk rule, a header with time and device, then the text, each
            // ending in the platform line separator.
            writer.write("*****************************************************");
			writer.write(System.getProperty("line.separator"));
            writer.write(new StringBuilder(LOG_PREFIX_FORMAT.format(date)).
                    append(" (").append(phoneName).append(")").append(":").toString());
            writer.write(System.getProperty("line.separator"));
            writer.write(text);
            writer.write(System.getProperty("line.separator"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "write(log,tag)FileNotFoundException:" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "write(log,tag)IOException:" + e.toString());
        } finally {
            // Null when opening the file failed; closing here also flushes the buffered entry.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "writer.close() IOException:" + e.toString());
                }
            }
        }
    }

    /**
     * write to disk on a background thread, into a daily file prefixed with the tag
     * in the logs_exception directory
     *
     * @param log
     * @param tag
     */
    public void write(final String log, final String tag) {
        // The method returns before the write happens; failures are only logged on the worker
        // thread.
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                if (!checkMediaMounted()) {
                    return;
                }
                Date date = new Date();
                fileName = null;
                // The tag is joined to the date with no separator, so tag "net" gives a file named
                // net followed by the date digits and ".txt".
                fileName = new StringBuilder(directoryPath).append(File.separator).append(tag).
                        append(FILE_NAME_FORMAT.format(date)).
                        append(".txt").toString();
                File log_File = new File(fileName);

                FileWriter writer = null;
                try {
                    writer = new FileWriter(log_File, true);
                    Log.v(TAG, "write() ==> new FileWriter() ==> " + fileName);
                    // Single-line entry ending in "\n" rather than the platform separator used by
                    // the other overload.
                    writer.write(new StringBuilder(LOG_PREFIX_FORMAT.format(date)).
                            append(" (").append(phoneName).append(")").append(": ").append(log).append("\n").toString());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "write(log,tag)FileNotFoundException:" + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "write(log,tag)IOException:" + e.toString());
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "writer.close() IOException:" + e.toString());
                        }
                    }
                }
            }
        });
    }


    /**
     * check if sdcard is exist and mounted,then create file directory
     *
     * @return true if sdcard is exist and mounted. else false ;
     */
    private boolean checkMediaMounted() {
        boolean result = true;
        // Any external storage state other than mounted makes the check fail.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            System.out.println("=============check MediaMounted======false so retrun ======");
            result = false;
        } else {
            if (directoryPath == null) {
                // getExternalFilesDir can return null; the path then stays unresolved and is
                // retried on the next call.
                if (context.getExternalFilesDir(null) != null) {
                    directoryPath = new StringBuilder(context.getExternalFilesDir(null).getParent()).
                            append(File.separator).
                            append("logs_exception").
                            toString();
                } else {
                    return false;
                }
            }
            if (directory == null) {
                directory = new File(directoryPath);
            }
            // Existence is checked on every call, so a deleted folder is recreated; if mkdirs
            // fails the write is skipped.
            if (!directory.exists()) {
                boolean res = directory.mkdirs();
                if (!res) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Null before the first write; after a tagged write is queued it still holds the previous path
     * until the worker runs.
     */
    public String getFileName() {
        return fileName;
    }

}
