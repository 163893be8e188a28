package com.beardedhen.bhbrowser.lib;

import java.io.File;

/**
 * One file or folder listed by the browser
 */
public class FolderItem
{
    private final File file;

    public FolderItem(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    public String getName()
    {
        // Directories and files alike.
        return file.getName();
    }

    public boolean isDirectory()
    {
        return file.isDirectory();
    }

    /**
     * @return The text after the last '.' of the name, or "" if there is none
     */
    public String getExtension()
    {
        // Examples: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", "notes." gives "".
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
