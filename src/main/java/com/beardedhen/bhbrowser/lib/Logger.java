package com.beardedhen.bhbrowser.lib;

/**
 * Holds the log tag used across the lib
 */
public interface Logger
{
    /**
     * Every log call in the lib shares this tag, so filtering on it shows the lib's output
     * together.
     */
    public static final String TAG = "FileBrowser";
}
