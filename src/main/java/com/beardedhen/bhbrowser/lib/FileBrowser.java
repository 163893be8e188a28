package com.beardedhen.bhbrowser.lib;

/**
 * Defines directory browsing methods, which are executed by BrowserView
 */
public interface FileBrowser
{
    /**
     * Changes the placed which the browser is navigated to
     *
     * @param path The new path
     */
    void changeDirectory(String path);

    /**
     * Causes the browser to go upward to the parent of the currently displayed directory
     */
    void loadDirectoryUp();

    /**
     * Sets the browser's title
     *
     * @param s The new title
     */
    void setBrowserTitle(String s);

    /**
     * Sets the DirectoryView - this should be a View capable of changing browser's state according to user input
     *
     * @param view The view which will handle browser state control
     */
    void setDirectoryView(DirectoryView view);
}
