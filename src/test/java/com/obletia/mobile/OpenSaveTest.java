/*
 * Plays the open and save flow end to end: a tap on a button of the open menu starts the file
 * browser for a result. The test builds that browser from the same intent, drives either its list
 * or its name field, spinner and button, and hands the browser's result code and intent back to
 * MainActivity. Fixture files go into external storage, which start creates before each test. The
 * .wex fixtures are laid out byte by byte by wex, so their paper section's address and length can
 * be set to valid or out-of-range values, and the last test passes those files straight to
 * readToSaveStFile.
 */
package com.obletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beardedhen.bhbrowser.views.FileBrowserActivity;
import com.obletia.mobile.model.PhotoLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Open and Save as: the menu starts the file browser, the browser runs on the folder
 * it was given, and its result goes back to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-mdpi")
public class OpenSaveTest {
    /** Version, three state words, 32 texture bytes and twelve ints; the paper section follows. */
    private static final int WEX_HEADER = 4 + 3 * 4 + 32 + 12 * 4;

    private MainScreen screen;
    private File folder;

    @Before
    public void start() {
        // Robolectric's external storage directory; mkdirs makes sure it exists, so fixture files
        // and saved pages have somewhere to go.
        folder = Environment.getExternalStorageDirectory();
        folder.mkdirs();
        screen = new MainScreen();
    }

    @After
    public void finish() {
        screen.finish();
    }

    /**
     * Taps a button of the open menu and plays the browser it starts: tapping a row, or naming and
     * saving.
     */
    private void runBrowser(int menuButton, String row, String saveName, int typePosition) {
        // The open menu must already be showing, so each test clicks R.id.menu before calling
        // this.
        assertTrue(screen.view(menuButton).isShown());
        screen.click(menuButton);
        // The browser is built from the very intent MainActivity started, so it runs on whatever
        // folder and mode MainActivity put into that intent.
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        ActivityController<FileBrowserActivity> browser =
                Robolectric.buildActivity(FileBrowserActivity.class, started.intent).setup();
        FileBrowserActivity activity = browser.get();
        if (row != null) {
            ListView list = (ListView) activity.findViewById(com.beardedhen.bhbrowser.R.id.browser_list_view);
            // Each row's view is built through the adapter to read its name, and the matching row
            // is clicked; a name that matches no row clicks nothing, and the isFinishing check
            // below then fails.
            for (int i = 0; i < list.getCount(); i++) {
                TextView name = (TextView) list.getAdapter().getView(i, null, list)
                        .findViewById(com.beardedhen.bhbrowser.R.id.folder_item_name);
                if (row.equals(name.getText().toString())) {
                    list.performItemClick(name, i, i);
                }
            }
        } else {
            ((EditText) activity.findViewById(com.beardedhen.bhbrowser.R.id.input)).setText(saveName);
            ((Spinner) activity.findViewById(com.beardedhen.bhbrowser.R.id.spinner)).setSelection(typePosition);
            // The last child of the select container is taken as the save button.
            ViewGroup controls = (ViewGroup) activity.findViewById(com.beardedhen.bhbrowser.R.id.select_container);
            controls.getChildAt(controls.getChildCount() - 1).performClick();
        }
        // Either path must have finished the browser; its result code and intent are read before
        // it is destroyed, then delivered to MainActivity against the original request intent.
        assertTrue(activity.isFinishing());
        int resultCode = shadowOf(activity).getResultCode();
        Intent result = shadowOf(activity).getResultIntent();
        browser.pause().stop().destroy();
        shadowOf(screen.activity).receiveResult(started.intent, resultCode, result);
        screen.idle();
    }

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A .wex file as readToSaveStFile reads it, its paper section given by address and length. */
    private File wex(String name, byte[] paper, int paperAddr, int paperLength) throws Exception {
        // Written little-endian: version 1, three zero state words, 32 zero texture bytes, then
        // twelve ints whose seventh and eighth, at byte offsets 72 and 76, are the paper address
        // and length; the paper itself starts at offset 96, which is WEX_HEADER.
        ByteBuffer bytes = ByteBuffer.allocate(WEX_HEADER + paper.length).order(ByteOrder.LITTLE_ENDIAN);
        bytes.putInt(1).putInt(0).putInt(0).putInt(0);
        bytes.put(new byte[32]);
        bytes.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
        bytes.putInt(paperAddr).putInt(paperLength);
        bytes.putInt(0).putInt(0).putInt(0).putInt(0);
        bytes.put(paper);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.array());
        }
        return file;
    }

    @Test
    public void openAddsAPictureOrAWexPaperAsPhotoLayer() throws Exception {
        // A 300 x 300 red picture, which covers page pixel (300, 400) in the check below.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.png"))) {
            out.write(png(300, 300, Color.RED));
        }
        byte[] paper = png(100, 100, Color.BLUE);
        wex("saved.wex", paper, WEX_HEADER, paper.length);
        screen.click(R.id.menu);

        // The background layer plus the opened picture makes two layers.
        runBrowser(R.id.openbt, "photo.png", null, 0);
        assertEquals(2, screen.surface().getDrawLayers().size());
        assertTrue(screen.surface().getDrawLayers().get(1) instanceof PhotoLayer);
        assertEquals(Color.RED, screen.page().getPixel(300, 400));

        // The .wex paper, a 100 x 100 blue square, becomes a third layer above the red one: (300,
        // 400) now reads blue, while (300, 300), 100 pixels higher, still reads the red layer
        // beneath.
        runBrowser(R.id.openbt, "saved.wex", null, 0);
        assertEquals(3, screen.surface().getDrawLayers().size());
        Bitmap page = screen.page();
        assertEquals(Color.BLUE, page.getPixel(300, 400));
        assertEquals(Color.RED, page.getPixel(300, 300));
    }

    @Test
    public void saveAsWritesThePageAsJpgAndPng() {
        screen.click(R.id.menu);
        // Spinner position 1 gives the JPEG file and position 0 the PNG one, as the MIME types
        // checked below show; both saves use the name page.
        runBrowser(R.id.savebt, null, "page", 1);
        runBrowser(R.id.savebt, null, "page", 0);

        String[][] files = {{"page.jpg", "image/jpeg"}, {"page.png", "image/png"}};
        for (String[] file : files) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap saved = BitmapFactory.decodeFile(new File(folder, file[0]).getPath(), options);
            assertEquals(file[1], options.outMimeType);
            // Both files hold the whole 600 x 800 page.
            assertEquals(600, saved.getWidth());
            assertEquals(800, saved.getHeight());
        }
    }

    @Test
    public void saveAsIntoAMissingFolderSaysItCouldNotSave() {
        // delete succeeds only on an empty folder, so nothing may be written into it before this
        // line; the save then has no folder to write into.
        assertTrue(folder.delete());
        screen.click(R.id.menu);
        runBrowser(R.id.savebt, null, "page", 0);
        assertEquals("Could not save " + new File(folder, "page.png").getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wexWithPaperSectionOutsideTheFileAddsNoLayer() throws Exception {
        byte[] paper = png(100, 100, Color.BLUE);
        // The first section ends one byte past the file, the second has a negative address, and in
        // the third 0x7FFFFFF0 + 0x20 = 0x80000010 overflows int to a negative end.
        int[][] sections = {{WEX_HEADER, paper.length + 1}, {-1, 10}, {0x7FFFFFF0, 0x20}};
        for (int[] section : sections) {
            File file = wex("bad.wex", paper, section[0], section[1]);
            // Called directly, with no browser involved; each round overwrites bad.wex.
            screen.activity.readToSaveStFile(file.getPath());
            assertEquals(1, screen.surface().getDrawLayers().size());
        }
        assertEquals(600, screen.page().getWidth());
    }
}
