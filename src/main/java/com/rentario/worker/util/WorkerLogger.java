/*
 * One shared logger that writes through android.util.Log under the tag [Worker]. In front of each
 * message it puts a prefix, the thread name and the file, line and method of the calling code.
 * getInstance creates the instance on first use. Each logging method calls buildCallerTag, which
 * walks the current stack trace to find that caller.
 */
package com.rentario.worker.util;

import android.util.Log;

import java.util.Hashtable;

public class WorkerLogger {
    private String prefix;
    private static Hashtable<String, WorkerLogger> instances = new Hashtable<String, WorkerLogger>();
    private static WorkerLogger instance;

    private WorkerLogger(String prefix) {
        this.prefix = prefix;
    }

    public static WorkerLogger getInstance() {
        if (instance == null) {
            instance = new WorkerLogger("@jdoe@ ");
        }
        return instance;
    }

    /**
     * Walks the stack from the top and skips native frames, Thread frames such as getStackTrace,
     * and this class's own frames. The first frame left is the caller, formatted like prefix + "[
     * main: Foo.java:42 run ]". Returns null if every frame is skipped.
     */
    private String buildCallerTag() {
        String callerTag = null;
        StackTraceElement[] stackTrace = Thread.currentThread()
                .getStackTrace();
        if (stackTrace != null) {
            for (StackTraceElement logElement : stackTrace) {
                if (logElement.isNativeMethod()
                        || logElement.getClassName().equals(
                        Thread.class.getName())
                        || logElement.getClassName().equals(
                        getClass().getName())) {
                    continue;
                } else {
                    callerTag = prefix
                            + "[ "
                            + Thread.currentThread().getName()
                            + ": "
                            + logElement.getFileName()
                            + ":"
                            + logElement.getLineNumber()
                            + " "
                            + logElement.getMethodName()
                            + " ]";
                    break;
                }
            }
        }
        return callerTag;
    }

    /**
     * Without a caller tag only the message text is logged; debug, warn and error(Object) follow
     * the same rule.
     */
    public void info(Object message) {
        String tag = buildCallerTag();
        if (tag != null) {
            Log.i("[Worker]", tag + " - " + message);
        } else {
            Log.i("[Worker]", message.toString());
        }
    }

    /**
     * Passes the Throwable to Log.e so its stack trace is written after the message, which carries
     * the thread name and caller tag.
     */
    public void error(String message, Throwable error) {
        String tag = buildCallerTag();
        String emsg = "{Thread:" + Thread.currentThread().getName() + "}["
                + prefix + tag + ":] " + message + "\n";
        Log.e("[Worker]", emsg, error);
    }

    public void debug(Object message) {

        String tag = buildCallerTag();
        if (tag != null) {
            Log.d("[Worker]", tag + " - " + message);
        } else {
            Log.d("[Worker]", message.toString());
        }
    }

    public void warn(Object message) {
        String tag = buildCallerTag();
        if (tag != null) {
            Log.w("[Worker]", tag + " - " + message);
        } else {
            Log.w("[Worker]", message.toString());
        }
    }

    public void error(Object message) {
        String tag = buildCallerTag();
        if (tag != null) {
            Log.e("[Worker]", tag + " - " + message);
        } else {
            Log.e("[Worker]", message.toString());
        }
    }
}
