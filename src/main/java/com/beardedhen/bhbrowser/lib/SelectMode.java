package com.beardedhen.bhbrowser.lib;

/**
 * Defines the states in which the FileBrowserView can be in
 */
public enum SelectMode
{
    /**
     * Select modes for the browser: pick a directory, pick a file, or save.
     */
    DIR,
    FILE,
    SAVE;

}
