package com.galvera.Galvera.device;

/**
 * One message on its way to a LogChannel, with the frame of the code that logged it.
 */
final class LogEntry {
    final LogChannel channel;
    final String message;
    final StackTraceElement element;

    LogEntry(LogChannel channel, String message, StackTraceElement element) {
        this.channel = channel;
        this.message = message;
        this.element = element;
    }
}
