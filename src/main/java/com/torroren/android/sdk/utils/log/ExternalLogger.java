package com.torroren.android.sdk.utils.log;

public interface ExternalLogger {

    /**
     * Add an (error)message to the logging stream.
     *
     * @param tag the custom TAG
     * @param msg the message
     * @param tr  the throwable
     */
    void error(final String tag, final String msg, final Throwable tr);

    /**
     * Add a user message to the logging stream.
     *
     * @param message the message to log
     */
    void log(final String message);
}
