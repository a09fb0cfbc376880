/*
 * Holds one shared handler, and init must run before a crash to store the Context and put this
 * handler in as the default for every thread. Once that is done, uncaughtException needs that
 * Context to reach the logger.
 */
package com.bellatra.android.appps.exception;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process-wide crash handler: writes an uncaught exception with its stack trace through
 * ExceptionLogger, then hands it on to the handler that was installed before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final ExceptionHandler handler = new ExceptionHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private ExceptionHandler() {
    }

    public static ExceptionHandler getInstance() {
        return handler;
    }

    public void init(Context context) {
        this.context = context;
        // Without this check, a second init would store this same object as defaultHandler, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        ExceptionLogger.getInstance(context).write("thread " + thread.getName() + ": " + trace, true);
        // This is null when no handler was installed before init, and then handling ends after the
        // log write.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
