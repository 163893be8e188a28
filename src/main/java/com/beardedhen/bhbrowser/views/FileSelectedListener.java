package com.beardedhen.bhbrowser.views;

import java.io.File;

/**
 * Indicates that the user wishes to select a File, and to perform the necessary actions on it (e.g. Open the file)
 */
public interface FileSelectedListener
{
    /**
     * Informs the consumer which file has been selected
     *
     * @param file     The selected file
     * @param fileType The type of the selected file
     */
    void fileSelected(File file, String fileType);
}
