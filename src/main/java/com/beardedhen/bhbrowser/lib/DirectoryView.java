package com.beardedhen.bhbrowser.lib;

import java.util.List;

/**
 * Communicates interactions between the FileBrowserView and underlying browser
 */
public interface DirectoryView
{
    /**
     * Sets the FileBrowserListener which will handle UI events
     *
     * @param listener The listener handling UI events from the view
     */
    void setFileBrowserListener(FileBrowserView.BrowserViewListener listener);


    /**
     * Sets the underlying browser title
     *
     * @param s The new browser title
     */
    void setBrowserTitle(String s);

    /**
     * List of FolderItems to display in the browser view
     *
     * @param folderItems The folder items which are displayed initially
     */
    void setDisplayedFolderItems(List<FolderItem> folderItems);

    /**
     * Enables/Disables the ability to navigate 'up' to browser parent
     *
     * @param isEnabled Whether the ability is enabled or disabled
     */
    void setUpControlEnabled(boolean isEnabled);

    /**
     * Sets the path to be navigated to
     *
     * @param path The path to be navigated to
     */
    void setCurrentDirectory(String path);

    /**
     * Sets the SelectMode for the browser
     *
     * @param selectMode         The Serialization selectMode - determines what action to take on select
     * @param fileTypeExceptions A list of file types which are not available for selection
     */
    void setSelectControlMode(SelectMode selectMode, List<String> fileTypeExceptions);
}
