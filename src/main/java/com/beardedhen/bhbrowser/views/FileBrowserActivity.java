/*
 * Reads the browser options from the launching Intent's extras, builds a LocalFileBrowser with
 * itself as the FileSelectedListener, and attaches the layout's FileBrowserView. The result stays
 * cancelled until a selection arrives. It then returns the absolute path, plus the chosen type in
 * SAVE mode, with RESULT_OK and finishes.
 */
package com.beardedhen.bhbrowser.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.beardedhen.bhbrowser.R;
import com.beardedhen.bhbrowser.lib.FileBrowserView;
import com.beardedhen.bhbrowser.lib.LocalFileBrowser;
import com.beardedhen.bhbrowser.lib.SelectMode;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick a file, pick a folder or choose where to save, and returns the path as result
 */
public class FileBrowserActivity extends Activity implements FileSelectedListener
{
    /**
     * Callers use these keys as the extra names for the launching Intent and the result, so their
     * string values must not change.
     */
    public static final String FB_START_DIR = "FB_START_DIR";
    public static final String FB_SHOW_HIDDEN_FILES = "FB_SHOW_HIDDEN_FILES";
    public static final String FB_SELECT_MODE = "FB_SELECT_MODE";
    public static final String FB_FILE_EXTENSIONS = "FB_FILE_EXTENSIONS";
    public static final String FB_BROWSER_TITLE = "FB_BROWSER_TITLE";
    public static final String FB_RESULT_SELECTED_PATH = "FB_RESULT_SELECTED_PATH";
    public static final String RS_FILE_EXTENSION = "RS_FILE_EXTENSION";

    private SelectMode selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker);
        // Set up front so that leaving without a choice reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        String startDir = intent.getStringExtra(FB_START_DIR);
        if (startDir == null)
        {
            // With no start folder given, browsing begins at the root of external storage.
            startDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // The mode arrives as a Serializable extra; without one, file picking is used.
        selectMode = (SelectMode) intent.getSerializableExtra(FB_SELECT_MODE);
        if (selectMode == null)
        {
            selectMode = SelectMode.FILE;
        }
        boolean showHidden = intent.getBooleanExtra(FB_SHOW_HIDDEN_FILES, false);
        ArrayList<String> extensions = intent.getStringArrayListExtra(FB_FILE_EXTENSIONS);

        LocalFileBrowser browser = new LocalFileBrowser(startDir, showHidden, selectMode, extensions, this);
        // The title is set before the view is attached; setDirectoryView applies the stored value.
        browser.setBrowserTitle(intent.getStringExtra(FB_BROWSER_TITLE));
        browser.setDirectoryView((FileBrowserView) findViewById(R.id.file_browser));
    }

    @Override
    public void fileSelected(File file, String fileType)
    {
        Intent data = new Intent();
        data.putExtra(FB_RESULT_SELECTED_PATH, file.getAbsolutePath());
        if (selectMode == SelectMode.SAVE)
        {
            // Only SAVE mode returns the type, which the browser has also added to the path as the
            // extension.
            data.putExtra(RS_FILE_EXTENSION, fileType);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
