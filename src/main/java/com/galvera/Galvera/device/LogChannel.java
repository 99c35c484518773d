/*
 * Pairs a log level with the tag and the single-letter Log method name that GalveraLogger uses to
 * write a line.
 */
package com.galvera.Galvera.device;

public final class LogChannel {
    private GalveraLogger.LogLevel level = null;
    String methodName = null;
    String tag = null;


    public LogChannel(GalveraLogger.LogLevel level, String tag, String methodName) {
        this.level = level;
        this.tag = tag;
        this.methodName = methodName;
    }
}
