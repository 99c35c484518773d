/*
 * Writes log lines through android.util.Log, choosing the method by reflection from the
 * single-letter name stored for each level, after checking a global switch and a per-level switch.
 * Each line names the class, method and source line of the first stack frame outside this logger,
 * so callers need not pass their location. The public methods replace null or empty text with a
 * fixed reminder before logging. Any failure in the reflective call is swallowed, so logging never
 * throws to the caller.
 */
package com.galvera.Galvera.device;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class GalveraLogger {
    /**
     * One channel per level, all with the same tag; a level with no channel logs nothing.
     */
    private static HashMap<LogLevel, LogChannel> channels = new HashMap();
    private static long lastLogTime = 0;
    /**
     * loggingEnabled gates everything; the per-level flags are consulted only when it is true.
     */
    public static boolean loggingEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean warningEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;

    public enum LogLevel
    {
        INFO,
        DEBUG,
        WARNING,
        ERROR
    }

    static {
        channels.put(LogLevel.INFO, new LogChannel(LogLevel.INFO, "ClipShare", "i"));
        channels.put(LogLevel.DEBUG, new LogChannel(LogLevel.DEBUG, "ClipShare", "d"));
        channels.put(LogLevel.WARNING, new LogChannel(LogLevel.WARNING, "ClipShare", "w"));
        channels.put(LogLevel.ERROR, new LogChannel(LogLevel.ERROR, "ClipShare", "e"));
    }

    private static void log(LogLevel logLevel, String str) {
        LogEntry entry;
        boolean enabled = loggingEnabled;
        if (enabled) {
            switch (logLevel) {
                case INFO: {
                    enabled = infoEnabled;
                    break;
                }
                case DEBUG: {
                    enabled = debugEnabled;
                    break;
                }
                case WARNING: {
                    enabled = warningEnabled;
                    break;
                }
                case ERROR: {
                    enabled = errorEnabled;
                }
                default:
            }
        }
        if (!enabled) {
            return;
        }
        // For a trace of getStackTrace, log, info and then CredentialsValidator.isConfigValid, the
        // loop below stops at isConfigValid.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        LogChannel logChannel = channels.get(logLevel);
        if (logChannel != null) {
            int i = 0;
            boolean insideLogger = false;
            // The caller is the first frame after the frames of this logger
            while (i < stackTrace.length) {
                StackTraceElement stackTraceElement = stackTrace[i];
                if (stackTraceElement.getClassName().equals(GalveraLogger.class.getName())) {
                    insideLogger = true;
                }
                if (!stackTraceElement.getClassName().equals(GalveraLogger.class.getName()) && insideLogger) break;
                ++i;
            }
            // If no frame follows the logger frames, i reaches the end and nothing is logged.
            StackTraceElement caller = i < stackTrace.length ? stackTrace[i] : null;
            if (caller != null) {
                entry = new LogEntry(logChannel, str, caller);
            } else {
                entry = null;
            }
        } else {
            entry = null;
        }
        if (entry == null) {
            return;
        }
        if (entry.channel == null) {
            return;
        }
        Method method = null;
        try {
            // The channel's name picks Log.i, Log.d, Log.w or Log.e, each of which takes a tag and
            // a message.
            method = Log.class.getMethod(entry.channel.methodName, String.class, String.class);
        }
        catch (Exception exception) {
        }
        if (method == null) {
            return;
        }
        try {
            String message = entry.message;
            String className = "UnknownClass";
            String methodName = "unknownMethod";
            int lineNumber = -1;
            if (entry.element != null) {
                className = entry.element.getClassName();
                methodName = entry.element.getMethodName();
                lineNumber = entry.element.getLineNumber();
            }
            // A call info("x") gives a line like "pkg.Class.method() (line:N) :: x" under the
            // channel tag; empty or null text drops the " :: " part.
            if (message != null && message.length() > 0) {
                message = " :: " + message;
            }
            String suffix = message == null ? "" : message;
            String line = " (line:" + lineNumber + ")";
            // invoke gets a null receiver because the Log methods are static.
            method.invoke(null, entry.channel.tag, className + "." + methodName + "()" + line + suffix);
        }
        catch (Exception exception) {
        }
    }

    public static void info(String str) {
        log(LogLevel.INFO, GalveraLogger.sanitizeMessage(str));
    }
    public static void warning(String str) {
        log(LogLevel.WARNING, GalveraLogger.sanitizeMessage(str));
    }
    public static void error(String str) {
        log(LogLevel.ERROR, GalveraLogger.sanitizeMessage(str));
    }

    /**
     * Null or empty text becomes a fixed non-empty reminder, so every line from the public methods
     * carries a " :: " suffix.
     */
    private static String sanitizeMessage(String str) {
        if (str == null || str.length() == 0) {
            return "DO NOT USE EMPTY MESSAGES, use GalveraDeviceLog.entered() instead";
        }
        return str;
    }
}
