/*
 * Runs the main screen end to end. It covers the tool list and drawers, the frame list's groups,
 * and the frame effect's photo, width, text and colour. It also covers the paper spinner, copy,
 * paste and clip, the layer list, New, print, the app bar and the back key. Views are clicked
 * through MainScreen, and the 600 x 800 page bitmap is read back by counting black or cyan pixels
 * inside rectangles taken from each frame's geometry. Each action is followed by screen.idle, so
 * posted work and redraws are done before pixels are read.
 */
package com.obletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obletia.mobile.model.ArtFrameLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-mdpi")
public class MainActivityTest {
    /**
     * A new screen for each test, finished afterwards, so drawer, frame and layer state never leak
     * between tests.
     */
    private MainScreen screen;

    @Before
    public void start() {
        screen = new MainScreen();
    }

    @After
    public void finish() {
        screen.finish();
    }

    @Test
    public void startShowsToolsDefaultPaperFrameAndFrameList() {
        RecyclerView tools = screen.view(R.id.recyclerview);
        // The tool list holds eight tools.
        assertEquals(8, tools.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.view(R.id.leftdrawer).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.artcontent).getVisibility());
        // From the start the frame layer is the only layer, at index 0.
        assertTrue(screen.surface().getDrawLayers().get(0) instanceof ArtFrameLayer);

        Bitmap page = screen.page();
        // The default paper gives a 600 x 800 page.
        assertEquals(600, page.getWidth());
        assertEquals(800, page.getHeight());
        // The default frame's dashed outline is drawn on the white page.
        int dark = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // A pixel counts as dark when its red channel is below 100; the top-left 300 x 300
                // area holds the default frame at (40, 10).
                if (Color.red(page.getPixel(x, y)) < 100) {
                    dark++;
                }
            }
        }
        assertNotEquals(0, dark);
    }

    @Test
    public void frameListFoldsGroupsAndSetsTheFrameShape() {
        View oval = grid("Oval");
        // Groups after the first start folded, as Oval shows, and a tap on a title toggles its
        // grid; Classic starts open, so tapping it folds it.
        assertEquals(View.GONE, oval.getVisibility());
        title("Oval").performClick();
        screen.idle();
        assertEquals(View.VISIBLE, oval.getVisibility());
        title("Classic").performClick();
        screen.idle();
        assertEquals(View.GONE, grid("Classic").getVisibility());

        // The circle (280 x 280) goes to the page's centre, at 160..440 x 260..540.
        tapShape("Oval", 0);
        Bitmap page = screen.page();
        // Nothing black is left near the old default frame, so the circle replaced that frame
        // rather than adding a second one.
        assertEquals(0, MainScreen.count(page, 0, 0, 300, 250, Color.BLACK));
        // The circle's left edge, x 160, crosses rows 380 to 420.
        assertNotEquals(0, MainScreen.count(page, 158, 380, 166, 420, Color.BLACK));
        // A rectangle would have its corner here; the circle leaves it blank.
        assertEquals(0, MainScreen.count(page, 160, 260, 200, 300, Color.BLACK));
        // Choosing a shape also closes the drawer.
        assertEquals(View.GONE, screen.view(R.id.leftdrawer).getVisibility());
    }

    @Test
    public void foldedPanelsShowAsTheyStartToUnfold() {
        // A device runs no animation on a GONE view, so one that waited for its end never shows.
        title("Oval").performClick();
        // No idle runs before this check, so the grid must be visible as soon as the title is
        // clicked.
        assertEquals(View.VISIBLE, grid("Oval").getVisibility());
        screen.tapTool(R.drawable.ic_rect);
        // The frame effect checkbox unfolds its panel at once in the same way.
        screen.view(R.id.isaddframeeffect).performClick();
        assertEquals(View.VISIBLE, screen.view(R.id.frameview).getVisibility());
    }

    @Test
    public void frameListsComeBackWhenTheirViewsAreMadeAgain() {
        // Detach and attach drop each list's view and make a new one, as the back stack does.
        FragmentManager fragments = screen.activity.getSupportFragmentManager();
        // Both lists, the frames and the photos, go through detach and attach.
        for (int container : new int[]{R.id.artcontent, R.id.photocontent}) {
            Fragment list = fragments.findFragmentById(container);
            fragments.beginTransaction().detach(list).commitNow();
            fragments.beginTransaction().attach(list).commitNow();
        }
        screen.idle();
        // After its view is made again, the frame list still sets the frame's shape.
        tapShape("Oval", 0);
        assertNotEquals(0, MainScreen.count(screen.page(), 158, 380, 166, 420, Color.BLACK));
        // The photo list shows its 12 images again.
        assertEquals(12, MainScreen.all(screen.view(R.id.photocontent), ImageView.class).size());
    }

    @Test
    public void frameEffectFillsTheRingWithPhotoWidthTextAndColour() throws Exception {
        // The second oval, wood, width 2, frame text. Its 220 x 280 bitmap sits
        // at (190, 260); on the row y = 400 the ring of width 1 ends at x = 212, of width 2 at 232.
        title("Oval").performClick();
        screen.idle();
        tapShape("Oval", 1);
        screen.tapTool(R.drawable.ic_rect);
        // Metal's three photos are padded to a row of four; the fifth cell is the first wood.
        MainScreen.all(screen.view(R.id.photocontent), ImageView.class).get(4).performClick();
        // The fifth cell is the first wood photo.
        screen.idle();
        Bitmap wood = BitmapFactory.decodeStream(screen.activity.getAssets().open("photos/wood_1.png"));
        Bitmap page = screen.page();
        // Page (200, 400) lies at (10, 140) in the bitmap placed at (190, 260), and the expected
        // photo pixel is taken at row 140 % 48 = 44.
        assertEquals(wood.getPixel(10, 140 % 48), page.getPixel(200, 400));
        // x 222 lies past the end of the width-1 ring at 212, so it stays white.
        assertEquals(Color.WHITE, page.getPixel(222, 400));

        screen.tapTool(R.drawable.ic_rect);
        Spinner widths = screen.view(R.id.spinner);
        // The spinner offers three widths; selection 1 is width 2, whose ring reaches x 232, so x
        // 222 (32 into the bitmap) now shows the photo.
        assertEquals(3, widths.getCount());
        widths.setSelection(1);
        screen.idle();
        assertEquals(wood.getPixel(32, 140 % 48), screen.page().getPixel(222, 400));

        // No cyan appears before frame text is turned on; the text is drawn in cyan.
        assertEquals(0, MainScreen.count(screen.page(), 190, 260, 410, 540, Color.CYAN));
        screen.click(R.id.isaddframetext);
        ((EditText) screen.view(R.id.addtext)).setText("ART");
        screen.idle();
        assertNotEquals(0, MainScreen.count(screen.page(), 190, 260, 410, 540, Color.CYAN));

        // This is the frame panel's colour button; swatch 2 fills the ring with red, and the frame
        // text stays cyan.
        screen.click(R.id.linecolorbt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        MainScreen.all(dialog.getWindow().getDecorView(), GridLayout.class).get(0).getChildAt(2).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.idle();
        page = screen.page();
        assertEquals(Color.RED, page.getPixel(200, 400));
        assertNotEquals(0, MainScreen.count(page, 190, 260, 410, 540, Color.CYAN));
    }

    @Test
    public void frameTextOnTwoRingsLeavesOutLettersThatWouldOverlap() {
        // The circle at width 3 writes on its rings 2 and then 1, 15 px apart. Ring 1 starts at
        // the right, beside ring 2's first A (at 380..402 x 430..450), and its letters there would
        // overlap that A, so none is drawn.
        title("Oval").performClick();
        screen.idle();
        tapShape("Oval", 0);
        screen.tapTool(R.drawable.ic_rect);
        MainScreen.all(screen.view(R.id.photocontent), ImageView.class).get(4).performClick();
        screen.idle();
        // Selection 2 is width 3, which gives the two text rings.
        screen.tapTool(R.drawable.ic_rect);
        ((Spinner) screen.view(R.id.spinner)).setSelection(2);
        screen.click(R.id.isaddframetext);
        ((EditText) screen.view(R.id.addtext)).setText("ART");
        screen.idle();
        Bitmap page = screen.page();
        // Ring 2's first A is drawn at 380..402, while the span 403..418 beside it stays free of
        // cyan.
        assertNotEquals(0, MainScreen.count(page, 380, 430, 402, 450, Color.CYAN));
        assertEquals(0, MainScreen.count(page, 403, 430, 418, 450, Color.CYAN));
    }

    @Test
    public void aFramePhotoThatFailsToLoadLeavesTheRingUnfilled() {
        // The default frame sits at (40, 10); its ring of width 1 crosses the row y = 150 at
        // x = 42..62. Without a photo the ring is left unfilled.
        screen.tapTool(R.drawable.ic_rect);
        // The wood photo fills the default ring, so x 50 on row 150 is not white.
        MainScreen.all(screen.view(R.id.photocontent), ImageView.class).get(4).performClick();
        screen.idle();
        assertNotEquals(Color.WHITE, screen.page().getPixel(50, 150));
        ArtFrameLayer layer = (ArtFrameLayer) screen.surface().getDrawLayers().get(0);
        // This path has no asset, and the width change below forces a redraw with it.
        layer.setArtFramePhoto("photos/none.png");
        screen.tapTool(R.drawable.ic_rect);
        ((Spinner) screen.view(R.id.spinner)).setSelection(1);
        screen.idle();
        // The photo fails to load and the ring is left white.
        assertEquals(Color.WHITE, screen.page().getPixel(50, 150));
    }

    @Test
    public void paperSpinnerSetsThePageSize() {
        ((Spinner) screen.view(R.id.paperspinner)).setSelection(1);
        // Paper 1 makes the page 500 x 500.
        screen.idle();
        Bitmap page = screen.page();
        assertEquals(500, page.getWidth());
        assertEquals(500, page.getHeight());
    }

    @Test
    public void copyThenPasteAddsTheFrameAreaAndClipWhitesItOut() {
        // The default frame is at (40, 10); its copy (218 x 278) is pasted at the page's centre.
        screen.tapTool(R.drawable.ic_content_copy_white_48dp);
        // The first tap copies the frame area and swaps the tool's icon for the paste icon,
        // without adding a layer.
        Bitmap paste = BitmapFactory.decodeResource(screen.activity.getResources(), R.drawable.ic_content_paste_white_48dp);
        // The copy tool is the seventh in toolbaric.
        assertTrue(((BitmapDrawable) toolIcon(6).getDrawable()).getBitmap().sameAs(paste));
        assertEquals(1, screen.surface().getDrawLayers().size());
        // The centre is empty before pasting; 300 - 218 / 2 = 191, so the copy's left edge lands
        // near x 190.
        assertEquals(0, MainScreen.count(screen.page(), 190, 292, 410, 540, Color.BLACK));

        screen.tapTool(R.drawable.ic_content_copy_white_48dp);
        // The second tap pastes, adding a layer.
        assertEquals(2, screen.surface().getDrawLayers().size());
        assertNotEquals(0, MainScreen.count(screen.page(), 190, 292, 194, 540, Color.BLACK));

        screen.click(R.id.isclip);
        Bitmap page = screen.page();
        // Clip whites out the pasted area, while the original frame's left edge at x 38..46 stays.
        assertEquals(0, MainScreen.count(page, 190, 292, 410, 540, Color.BLACK));
        assertNotEquals(0, MainScreen.count(page, 38, 10, 46, 290, Color.BLACK));
    }

    @Test
    public void layerListShowsLayersAndFocusesTheTappedOne() {
        screen.tapTool(R.drawable.ic_pen);
        screen.tapTool(R.drawable.ic_layer);
        assertEquals(View.GONE, screen.view(R.id.leftdrawer).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.rightdrawer).getVisibility());
        RecyclerView layers = screen.view(R.id.layerrecyclerview);
        // The frame layer and the new line layer give two rows.
        assertEquals(2, layers.getChildCount());
        assertNotNull(((ImageView) layers.getChildAt(0).findViewById(R.id.image)).getDrawable());
        assertNotNull(((ImageView) layers.getChildAt(1).findViewById(R.id.image)).getDrawable());
        // The new line layer (row 1) has the focus.
        int focused = background(layers.getChildAt(1));
        assertNotEquals(focused, background(layers.getChildAt(0)));

        // Tapping a row focuses that layer and closes the right drawer.
        layers.getChildAt(0).performClick();
        screen.idle();
        assertEquals(View.GONE, screen.view(R.id.rightdrawer).getVisibility());
        screen.tapTool(R.drawable.ic_layer);
        // Reopened, the list moves the focus background from row 1 to row 0.
        assertEquals(focused, background(layers.getChildAt(0)));
        assertNotEquals(focused, background(layers.getChildAt(1)));
    }

    @Test
    public void newResetsTheFrameAndDropsAddedLayers() {
        // The second Classic shape, copied and pasted, gives two layers.
        tapShape("Classic", 1);
        screen.tapTool(R.drawable.ic_content_copy_white_48dp);
        screen.tapTool(R.drawable.ic_content_copy_white_48dp);
        assertEquals(2, screen.surface().getDrawLayers().size());

        screen.click(R.id.menu);
        // New is in the menu.
        screen.click(R.id.newbt);
        screen.tapTool(R.drawable.ic_layer);
        assertEquals(1, screen.surface().getDrawLayers().size());
        assertEquals(1, ((RecyclerView) screen.view(R.id.layerrecyclerview)).getChildCount());
        // Only the default rectangle is left, now centred at 190..410 x 260..540: the octagon and
        // its pasted copy reached out to x = 160.
        Bitmap page = screen.page();
        int dark = MainScreen.count(page, 0, 0, 600, 800, Color.BLACK);
        assertNotEquals(0, MainScreen.count(page, 188, 260, 196, 540, Color.BLACK));
        // Every black pixel lies within 188..412 x 258..542, so nothing of the octagon or the
        // pasted copy is left.
        assertEquals(dark, MainScreen.count(page, 188, 258, 412, 542, Color.BLACK));

        // The copy outlives the pasted layer that New dropped, so it pastes again.
        screen.tapTool(R.drawable.ic_content_copy_white_48dp);
        assertNotEquals(0, MainScreen.count(screen.page(), 160, 260, 180, 540, Color.BLACK));
    }

    @Test
    public void printSendsThePageToThePrintFramework() {
        screen.click(R.id.menu);
        screen.click(R.id.printbt);
        // PrintHelper reached PrintManager.print, which finds no print service here.
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    @Test
    public void barHidesAndShowsAgain() {
        screen.click(R.id.back);
        // back hides the app bar and the drawer and shows the small bar whose showbt brings the
        // app bar back.
        assertEquals(View.GONE, screen.view(R.id.appbar).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.showtoolbar).getVisibility());
        assertEquals(View.GONE, screen.view(R.id.leftdrawer).getVisibility());
        screen.click(R.id.showbt);
        assertEquals(View.VISIBLE, screen.view(R.id.appbar).getVisibility());
        assertEquals(View.GONE, screen.view(R.id.showtoolbar).getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        // The first back only closes the open drawer, with no toast; the second shows the exit
        // hint and the third, well within two seconds, finishes.
        back();
        assertEquals(View.GONE, screen.view(R.id.leftdrawer).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
        back();
        assertEquals(screen.activity.getString(R.string.exitapphint), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.isFinishing());
        back();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void sameToolTwiceClosesTheDrawerAndAnotherSwitchesItsPage() {
        // Start showed the frame list (ic_graph).
        screen.tapTool(R.drawable.ic_graph);
        assertEquals(View.GONE, screen.view(R.id.leftdrawer).getVisibility());
        // Another tool keeps the drawer open and swaps its page: the photo list shows and the
        // frame list becomes INVISIBLE, not GONE.
        screen.tapTool(R.drawable.ic_rect);
        assertEquals(View.VISIBLE, screen.view(R.id.leftdrawer).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.photocontent).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.artcontent).getVisibility());
        screen.tapTool(R.drawable.ic_graph);
        assertEquals(View.VISIBLE, screen.view(R.id.leftdrawer).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.artcontent).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.photocontent).getVisibility());
    }

    private void back() {
        // onKeyDown is called directly, with only a key-down event.
        screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.idle();
    }

    /** A group title in the frame list. */
    private TextView title(String text) {
        for (TextView view : MainScreen.all(screen.view(R.id.artcontent), TextView.class)) {
            // contentEquals compares characters, so a title held as styled text still matches.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no title " + text);
    }

    /** The grid of shape icons that follows a group title. */
    private ViewGroup grid(String title) {
        TextView view = title(title);
        ViewGroup list = (ViewGroup) view.getParent();
        // The grid is the title's next sibling in the same parent.
        return (ViewGroup) list.getChildAt(list.indexOfChild(view) + 1);
    }

    private void tapShape(String group, int index) {
        // The index counts the ImageViews in the grid in view tree order.
        MainScreen.all(grid(group), ImageView.class).get(index).performClick();
        screen.idle();
    }

    private ImageView toolIcon(int position) {
        RecyclerView tools = screen.view(R.id.recyclerview);
        // findViewHolderForAdapterPosition finds only rows the list has laid out.
        return (ImageView) tools.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    /** The colour a row shows in its padding: its background. */
    private static int background(View row) {
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        // Pixel (1, 1) lies in the row's padding, so it shows the background and not the row's
        // content.
        return bitmap.getPixel(1, 1);
    }
}
