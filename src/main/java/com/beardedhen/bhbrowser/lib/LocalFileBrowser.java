/*
 * Acts as the presenter for a DirectoryView. It holds the current folder and the browsing options,
 * pushes listings into the view, and, as the view's BrowserViewListener, turns the user's choices
 * into a File passed to the FileSelectedListener. The title and start folder can be set before a
 * view is attached; setDirectoryView then applies them. Listings skip dot-prefixed names unless
 * showHidden is set, list folders before files with each group sorted without regard to case, and
 * keep only files whose extension is in the filter.
 */
package com.beardedhen.bhbrowser.lib;

import android.util.Log;

import com.beardedhen.bhbrowser.views.FileSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the local filesystem and reports the user's choice to a FileSelectedListener
 */
public class LocalFileBrowser implements FileBrowser, FileBrowserView.BrowserViewListener
{
    /**
     * Case-insensitive order, e.g. "apple", "Banana", "cherry".
     */
    private static final Comparator<FolderItem> BY_NAME = new Comparator<FolderItem>()
    {
        @Override
        public int compare(FolderItem a, FolderItem b)
        {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    private final boolean showHidden;
    private final SelectMode selectMode;
    /**
     * A null list becomes an empty one, which lists every file and gives the SAVE spinner no
     * types.
     */
    private final List<String> fileExtensions;
    private final FileSelectedListener fileSelectedListener;

    private File currentDir;
    private String title;
    /**
     * Stays null until setDirectoryView; until then the setters only store state.
     */
    private DirectoryView directoryView;

    public LocalFileBrowser(String startDir, boolean showHidden, SelectMode selectMode,
                            List<String> fileExtensions, FileSelectedListener fileSelectedListener)
    {
        this.currentDir = new File(startDir);
        this.showHidden = showHidden;
        this.selectMode = selectMode;
        this.fileExtensions = fileExtensions != null ? fileExtensions : new ArrayList<String>();
        this.fileSelectedListener = fileSelectedListener;
    }

    @Override
    public void setDirectoryView(DirectoryView view)
    {
        directoryView = view;
        // The listener is registered first, then the title and mode are applied, and
        // changeDirectory fills in the path, the list and the up control.
        view.setFileBrowserListener(this);
        view.setBrowserTitle(title);
        view.setSelectControlMode(selectMode, fileExtensions);
        // Goes through the absolute path, so a relative start folder is resolved against the
        // working directory.
        changeDirectory(currentDir.getAbsolutePath());
    }

    @Override
    public void setBrowserTitle(String s)
    {
        title = s;
        if (directoryView != null)
        {
            directoryView.setBrowserTitle(s);
        }
    }

    @Override
    public void changeDirectory(String path)
    {
        // The path is not checked here; a folder that cannot be listed shows as empty because of
        // the fallback in listFolder.
        currentDir = new File(path);
        if (directoryView != null)
        {
            directoryView.setCurrentDirectory(currentDir.getAbsolutePath());
            directoryView.setDisplayedFolderItems(listFolder(currentDir));
            // Up is enabled everywhere except the root: "/sdcard" has the parent "/", but "/" has
            // none.
            directoryView.setUpControlEnabled(currentDir.getAbsoluteFile().getParentFile() != null);
        }
    }

    @Override
    public void loadDirectoryUp()
    {
        // Making the path absolute first lets a relative folder such as "docs" still find its
        // parent.
        File parent = currentDir.getAbsoluteFile().getParentFile();
        if (parent != null)
        {
            changeDirectory(parent.getAbsolutePath());
        }
    }

    private List<FolderItem> listFolder(File dir)
    {
        List<FolderItem> folders = new ArrayList<FolderItem>();
        List<FolderItem> files = new ArrayList<FolderItem>();
        File[] children = dir.listFiles();

        // listFiles returns null for something that is not a directory or cannot be read, so the
        // list falls back to empty instead of failing.
        if (children == null)
        {
            Log.w(Logger.TAG, "Cannot list " + dir.getAbsolutePath());
            children = new File[0];
        }
        for (File child : children)
        {
            FolderItem item = new FolderItem(child);

            if (!showHidden && item.getName().startsWith("."))
            {
                continue;
            }
            // Directories are never filtered by extension, so the user can still browse into every
            // visible folder.
            if (item.isDirectory())
            {
                folders.add(item);
            }
            else if (isListedType(item.getExtension()))
            {
                files.add(item);
            }
        }
        Collections.sort(folders, BY_NAME);
        Collections.sort(files, BY_NAME);
        // Files are appended after the folders, so every directory is listed before any file.
        folders.addAll(files);
        return folders;
    }

    private boolean isListedType(String extension)
    {
        // An empty filter keeps every file. With ["jpg", "PNG"], "a.png" and "b.JPG" are kept, but
        // "readme" (extension "") is dropped.
        if (fileExtensions.isEmpty())
        {
            return true;
        }
        for (String type : fileExtensions)
        {
            if (type.equalsIgnoreCase(extension))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFolderOpened(FolderItem item)
    {
        changeDirectory(item.getFile().getAbsolutePath());
    }

    @Override
    public void onUpClicked()
    {
        loadDirectoryUp();
    }

    @Override
    public void onFileSelected(FolderItem item)
    {
        fileSelectedListener.fileSelected(item.getFile().getAbsoluteFile(), item.getExtension());
    }

    @Override
    public void onDirectorySelected()
    {
        // A chosen directory has no file type, so null is passed.
        fileSelectedListener.fileSelected(currentDir.getAbsoluteFile(), null);
    }

    @Override
    public void onSaveClicked(String name, String fileType)
    {
        // The extension is appended to the typed name: "notes" with "txt" in /sdcard gives
        // /sdcard/notes.txt, while "notes.txt" would give notes.txt.txt.
        fileSelectedListener.fileSelected(new File(currentDir.getAbsoluteFile(), name + "." + fileType), fileType);
    }
}
