/*
 * Tests a file browser activity by launching it on a temporary folder with the launch extras and
 * checking the folder it shows, the rows it lists and the result it returns. Every test must call
 * start first: it builds and resumes the activity and drains the main looper, and finish in the
 * @After step tears down that same controller. The rows, tapRow and clickText helpers find views
 * by id or by label, act on them, and idle the looper so that posted work has run before the next
 * assertion. resultPath checks that the activity is finishing with RESULT_OK before it reads the
 * selected path from the result intent.
 */
package com.beardedhen.bhbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beardedhen.bhbrowser.lib.SelectMode;
import com.beardedhen.bhbrowser.views.FileBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FileBrowserActivity started with the extras MainActivity gives, on a folder holding a png,
 * a jpg, a .wex, a .txt, a hidden png and a subfolder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-mdpi")
public class FileBrowserTest
{
    /**
     * The rule gives each test a fresh directory and deletes it afterwards, so no listing ever
     * sees another test's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File folder;
    private ActivityController<FileBrowserActivity> controller;
    private FileBrowserActivity activity;

    @Before
    public void makeFolder() throws Exception
    {
        folder = tmp.newFolder("pictures");
        // b.png is created before a.jpg, so the a-before-b row order asserted later does not come
        // from creation order; notes.txt has a type no test allows, and .hidden.png starts with a
        // dot.
        for (String name : new String[]{"b.png", "a.jpg", "c.wex", "notes.txt", ".hidden.png"})
        {
            new File(folder, name).createNewFile();
        }
        // The subfolder holds one png, so inner.png is the only row expected once the browser
        // enters it.
        new File(folder, "sub").mkdir();
        new File(folder, "sub/inner.png").createNewFile();
    }

    @After
    public void finish()
    {
        // Finishes the lifecycle that start began, so the controller must have been set by start.
        controller.pause().stop().destroy();
    }

    /**
     * An empty types array, as DIR mode passes, still goes in as an empty list rather than being
     * left out.
     */
    private void start(SelectMode mode, boolean showHidden, String... types)
    {
        Intent intent = new Intent();
        intent.putExtra("FB_START_DIR", folder.getAbsolutePath());
        intent.putExtra("FB_SHOW_HIDDEN_FILES", showHidden);
        intent.putExtra("FB_SELECT_MODE", mode);
        intent.putExtra("FB_FILE_EXTENSIONS", new ArrayList<String>(Arrays.asList(types)));
        intent.putExtra("FB_BROWSER_TITLE", "Pick one");
        // setup() runs create, start, postCreate, resume and visible in order, so the views exist
        // when it returns.
        controller = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void idle()
    {
        // Runs every task queued on the main looper up to now, so clicks and posted list updates
        // take effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The names the rows show, top to bottom. */
    private List<String> rows()
    {
        ListView list = (ListView) activity.findViewById(R.id.browser_list_view);
        List<String> names = new ArrayList<String>();
        // Each row is built through getView with no recycled view instead of being read from the
        // ListView's children, so every adapter item is seen even if the list has not laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.folder_item_name)).getText().toString());
        }
        return names;
    }

    private void tapRow(String name)
    {
        ListView list = (ListView) activity.findViewById(R.id.browser_list_view);
        // The name must be one the list shows; indexOf gives -1 for any other.
        int position = rows().indexOf(name);
        // The position is passed as both position and id, which reaches the list's item click
        // listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void clickText(String label)
    {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.select_container);
        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);
            // An EditText is also a TextView, so the name input is skipped and only a plain text
            // view whose label matches (for example Select or Save) is clicked.
            if (!(child instanceof EditText) && child instanceof TextView
                    && label.equals(((TextView) child).getText().toString()))
            {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private String resultPath()
    {
        // The finishing and result-code checks come first, so a cancelled result fails here
        // instead of producing a null path.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra(FileBrowserActivity.FB_RESULT_SELECTED_PATH);
    }

    @Test
    public void fileModeListsFoldersThenListedFilesEntersAndLeavesAFolderAndPicksAFile()
    {
        // Only png, jpg and wex are allowed, so notes.txt is left out, and with hidden files off
        // .hidden.png is left out as well.
        start(SelectMode.FILE, false, "png", "jpg", "wex");

        assertEquals("Pick one", text(R.id.browser_title));
        assertEquals(folder.getAbsolutePath(), text(R.id.current_directory));
        // Folders come first, then files in name order: a.jpg, b.png, c.wex.
        assertEquals(Arrays.asList("sub", "a.jpg", "b.png", "c.wex"), rows());

        tapRow("sub");
        assertEquals(new File(folder, "sub").getAbsolutePath(), text(R.id.current_directory));
        assertEquals(Arrays.asList("inner.png"), rows());
        // Back in a subfolder goes up one level instead of closing the browser, as the isFinishing
        // check confirms.
        activity.findViewById(R.id.back_button).performClick();
        idle();
        assertEquals(folder.getAbsolutePath(), text(R.id.current_directory));
        assertFalse(activity.isFinishing());

        // In FILE mode a tap on a file ends the activity at once with that file's absolute path.
        tapRow("b.png");
        assertEquals(new File(folder, "b.png").getAbsolutePath(), resultPath());
    }

    @Test
    public void hiddenFilesAreListedWhenAsked()
    {
        start(SelectMode.FILE, true, "png");

        // With hidden files shown, .hidden.png comes before b.png, since '.' orders before
        // letters.
        assertEquals(Arrays.asList("sub", ".hidden.png", "b.png"), rows());
    }

    @Test
    public void dirModeSelectReturnsTheShownFolder()
    {
        start(SelectMode.DIR, false);

        tapRow("sub");
        // In DIR mode a tap on a file does not finish the activity.
        tapRow("inner.png");
        assertFalse(activity.isFinishing());
        clickText("Select");
        // The result is the folder being shown, sub, not the folder the browser started in.
        assertEquals(new File(folder, "sub").getAbsolutePath(), resultPath());
    }

    @Test
    public void saveModeRefusesAnEmptyNameThenReturnsNameWithChosenType()
    {
        start(SelectMode.SAVE, false, "png", "jpg");

        // With an empty name, Save shows a toast and the browser stays open.
        clickText("Save");
        assertFalse(activity.isFinishing());
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.input)).setText("page");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // Selection 1 is the second type passed, jpg, so the name page becomes page.jpg in the
        // folder being shown.
        clickText("Save");
        assertEquals(new File(folder, "page.jpg").getAbsolutePath(), resultPath());
        // The chosen type is also returned under its own extra.
        assertEquals("jpg", shadowOf(activity).getResultIntent().getStringExtra(FileBrowserActivity.RS_FILE_EXTENSION));
    }

    @Test
    public void backCancels()
    {
        start(SelectMode.FILE, true, "png");

        // Back from the starting folder ends the activity with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
