/*
 * Tests the pen, eraser and text tools on the main screen. Touch events go straight to the drawing
 * surface or to a seek bar, colours are chosen in the colour dialog, and the rendered page bitmap
 * is then sampled pixel by pixel. Each helper that acts idles the looper, so the next view or
 * pixel check sees its result. The frame layer sits at index 0, and a tool's new layer goes in at
 * 1. tap(10, 790) closes the left drawer before drawing, as the first test checks. Until a colour
 * is picked, the pen and the text draw green.
 */
package com.obletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletia.mobile.model.Layer;
import com.obletia.mobile.model.LineLayer;
import com.obletia.mobile.model.TextLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The pen and the text tools, and the rules of their layers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-mdpi")
public class DrawingTest {
    /** The colour dialog's swatch for red. */
    private static final int RED_SWATCH = 2;

    /**
     * A new MainScreen for each test, so no layers, panels or colours carry over between tests.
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
    public void penDrawsInThePanelsWidthAndColourUndoesRedoesAndErases() {
        // The pen tool adds a LineLayer at index 1 and opens the line panel.
        screen.tapTool(R.drawable.ic_pen);
        assertTrue(layer(1) instanceof LineLayer);
        assertEquals(View.VISIBLE, screen.view(R.id.linecontent).getVisibility());
        View widthBar = screen.view(R.id.id_seekBar);
        // Dragging to the right end of the width bar makes the label read 10.
        slide(widthBar, widthBar.getWidth(), widthBar.getHeight() / 2);
        assertEquals("10", ((TextView) screen.view(R.id.linewidthtv)).getText().toString());
        pickColour(RED_SWATCH);
        // A tap near the page's bottom-left corner closes the drawer and shows the line toolbar.
        tap(10, 790);
        assertEquals(View.GONE, screen.view(R.id.leftdrawer).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.linetoolbar).getVisibility());

        screen.stroke(100, 500, 300, 500, 500, 500);
        screen.stroke(100, 600, 300, 600, 500, 600);
        // At width 10 the line at y 500 still covers y 504, 4 px off its centre.
        assertTrue(pageShows(300, 504, Color.RED));
        assertTrue(pageShows(300, 604, Color.RED));

        // backbt undoes only the last stroke: y 500 stays red and y 600 goes back to the white
        // page.
        screen.click(R.id.backbt);
        assertTrue(pageShows(300, 500, Color.RED));
        assertTrue(pageShows(300, 600, Color.WHITE));
        screen.click(R.id.forwardbt);
        assertTrue(pageShows(300, 600, Color.RED));

        screen.click(R.id.erasurebt);
        // erasurebt opens a popup window with its own width bar, which eraserPopup reaches.
        View eraser = eraserPopup().findViewById(R.id.seekBar2);
        slide(eraser, eraser.getWidth() / 2, 0);
        assertEquals("30", ((TextView) eraserPopup().findViewById(R.id.widthtv)).getText().toString());
        screen.stroke(300, 450, 300, 550, 300, 650);
        // The eraser is 30 wide on x 300, so it clears 300 ± 15: x 312 turns white and x 250 stays
        // red.
        assertTrue(pageShows(312, 500, Color.WHITE));
        assertTrue(pageShows(300, 600, Color.WHITE));
        assertTrue(pageShows(250, 500, Color.RED));
    }

    @Test
    public void undoReplaysStrokesInTheirOwnColourAndANewStrokeDropsRedo() {
        screen.tapTool(R.drawable.ic_pen);
        tap(10, 790);
        // This stroke is drawn in the default green; the colour is picked after it.
        screen.stroke(100, 500, 500, 500);
        // The tool again opens the line panel, and once more closes it.
        screen.tapTool(R.drawable.ic_pen);
        pickColour(RED_SWATCH);
        screen.tapTool(R.drawable.ic_pen);
        screen.stroke(100, 600, 500, 600);

        screen.click(R.id.backbt);
        // Undo drops the red stroke and redraws the green one in its own colour, not in the
        // current red.
        assertTrue(pageShows(300, 500, Color.GREEN));
        assertTrue(pageShows(300, 600, Color.WHITE));
        // A new stroke after an undo discards the redo history, so forwardbt restores nothing: y
        // 600 stays white and the new line at y 700 is red.
        screen.stroke(100, 700, 500, 700);
        screen.click(R.id.forwardbt);
        assertTrue(pageShows(300, 600, Color.WHITE));
        assertTrue(pageShows(300, 700, Color.RED));
    }

    @Test
    public void redoReplaysAnErasureOnlyWhereItWent() {
        screen.tapTool(R.drawable.ic_pen);
        tap(10, 790);
        // The pen line runs along y 2 from x 0 to 100, at the page's top-left corner.
        screen.stroke(0, 2, 100, 2);
        screen.click(R.id.erasurebt);
        // The eraser stroke is vertical at x 300, far from that corner.
        screen.stroke(300, 450, 300, 550, 300, 650);
        screen.click(R.id.backbt);
        screen.click(R.id.forwardbt);
        // The round-capped eraser, replayed, leaves the pen line in the page's corner alone.
        assertTrue(pageShows(2, 2, Color.GREEN));
    }

    @Test
    public void liftingOneOfTwoFingersLeavesThePenDrawing() {
        screen.tapTool(R.drawable.ic_pen);
        tap(10, 790);
        // Shifting the pointer index by ACTION_POINTER_INDEX_SHIFT makes the POINTER_DOWN and
        // POINTER_UP below refer to the second finger, id 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(MotionEvent.ACTION_DOWN, 100, 500);
        fingers(MotionEvent.ACTION_POINTER_DOWN | second, 100, 500, 300, 500);
        fingers(MotionEvent.ACTION_POINTER_UP | second, 100, 500, 300, 500);
        // Only the first finger is left down; it moves and lifts.
        fingers(MotionEvent.ACTION_MOVE, 200, 500);
        fingers(MotionEvent.ACTION_UP, 200, 500);
        screen.stroke(100, 600, 500, 600);
        // A later one-finger stroke still draws green at y 600.
        assertTrue(pageShows(300, 600, Color.GREEN));
    }

    @Test
    public void eraserSliderTakesOnlyTheUsersChanges() {
        screen.tapTool(R.drawable.ic_pen);
        screen.click(R.id.erasurebt);
        View popup = eraserPopup();
        TextView label = (TextView) popup.findViewById(R.id.widthtv);
        SeekBar eraser = (SeekBar) popup.findViewById(R.id.seekBar2);
        // The eraser width starts at 10.
        assertEquals("10", label.getText().toString());
        slide(eraser, eraser.getWidth() / 2, eraser.getHeight());
        // The user's drag changes the label, here to 0.
        assertEquals("0", label.getText().toString());
        eraser.setProgress(20);
        // A change made in code through setProgress, not by the user, leaves the label at 0.
        assertEquals("0", label.getText().toString());
    }

    @Test
    public void textToolWritesTypedTextInThePanelsSizeColourAndBold() {
        screen.tapTool(R.drawable.ic_text1);
        // The first text tool adds a Normal TextLayer at 1 and shows the style panel.
        assertEquals(TextLayer.TextType.Normal, ((TextLayer) layer(1)).getType());
        assertEquals(View.VISIBLE, screen.view(R.id.painttypeview).getVisibility());
        tap(10, 790);
        // The first tap only closes the drawer and does not ask for the keyboard; the second tap,
        // at the page's centre, does.
        assertFalse(keyboardShown());
        tap(300, 400);
        assertTrue(keyboardShown());
        type("Frame");
        Rect plain = screen.ink(Color.GREEN);
        // The typed text is drawn over the page's centre, (300, 400).
        assertTrue(plain.contains(300, 400));

        // Opening the text panel again lets the size bar and the colour change the existing layer.
        screen.tapTool(R.drawable.ic_text1);
        View sizeBar = screen.view(R.id.id_seekBar);
        slide(sizeBar, sizeBar.getWidth(), sizeBar.getHeight() / 2);
        pickColour(RED_SWATCH);
        Rect large = screen.ink(Color.RED);
        // At the largest size the red text is more than twice as wide as the plain one.
        assertTrue(large.width() > 2 * plain.width());
        int thin = all(screen.page(), Color.RED);
        screen.click(R.id.bold);
        // Bold adds more than 10% more red pixels than the same text drawn thin.
        assertTrue(all(screen.page(), Color.RED) > thin * 1.1);
    }

    @Test
    public void focusingATextLayerSetsBoldAndItalicToItsOwnStyle() {
        screen.tapTool(R.drawable.ic_text1);
        screen.click(R.id.italiccb);
        TextLayer italic = (TextLayer) layer(1);
        // The arc tool adds a second text layer at 1, and bold is set on that layer.
        screen.tapTool(R.drawable.ic_text2);
        screen.click(R.id.bold);
        TextLayer bold = (TextLayer) layer(1);
        CheckBox boldBox = screen.view(R.id.bold);
        CheckBox italicBox = screen.view(R.id.italiccb);

        // New layers go in at 1, so the italic one is now at 2.
        focusLayer(2);
        // Focusing a layer sets the two checkboxes from its own typeface: italic alone here, bold
        // alone next.
        assertEquals(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC), italic.getPaintTypeface());
        assertFalse(boldBox.isChecked());
        assertTrue(italicBox.isChecked());
        focusLayer(1);
        assertEquals(Typeface.create(Typeface.DEFAULT, Typeface.BOLD), bold.getPaintTypeface());
        assertTrue(boldBox.isChecked());
        assertFalse(italicBox.isChecked());
    }

    @Test
    public void textMovesOnlyPastTheTouchSlopAndATapAsksForTheKeyboard() {
        screen.tapTool(R.drawable.ic_text1);
        tap(10, 790);
        type("Frame");
        Rect before = screen.ink(Color.GREEN);
        screen.stroke(300, 400, 340, 430);
        Rect moved = screen.ink(Color.GREEN);
        // A 40 px by 30 px drag moves the text by exactly that much and does not count as a tap.
        assertEquals(before.left + 40, moved.left);
        assertEquals(before.top + 30, moved.top);
        assertFalse(keyboardShown());

        // 6 px in each direction stays within the touch slop, so the text stays where it is and
        // the touch counts as a tap, which asks for the keyboard.
        screen.stroke(300, 400, 306, 406);
        assertEquals(moved, screen.ink(Color.GREEN));
        assertTrue(keyboardShown());
    }

    @Test
    public void theRestOfATouchThatClosedTheDrawerNeitherMovesTextNorDraws() {
        // Held past the drawer's slide, such a touch goes on to the surface without its down.
        screen.tapTool(R.drawable.ic_text1);
        // This touch closes the text panel; the text still lies over (300, 400) afterwards, so the
        // touch did not move it.
        screen.stroke(300, 700, 320, 710);
        type("Frame");
        screen.tapTool(R.drawable.ic_pen);
        tap(10, 790);
        screen.stroke(100, 500, 500, 500);
        screen.tapTool(R.drawable.ic_pen);
        // This touch closes the line panel and draws nothing: the green ink's bottom stays above
        // 505, well short of y 700.
        screen.stroke(300, 700, 320, 710);

        Rect ink = screen.ink(Color.GREEN);
        assertTrue(ink.contains(300, 400));
        assertTrue(ink.bottom < 505);
    }

    @Test
    public void arcToolWritesTextAlongAnArc() {
        screen.tapTool(R.drawable.ic_text2);
        // The second text tool adds an Arc-type layer.
        assertEquals(TextLayer.TextType.Arc, ((TextLayer) layer(1)).getType());
        tap(10, 790);
        // A long string makes the arc's rise large enough to measure.
        type("Frames for every picture");
        Rect ink = screen.ink(Color.GREEN);
        // Normal text sits on the centre line (y 400); the arc rises to y 200.
        assertTrue(ink.top < 250);
        assertTrue(ink.height() > 100);
    }

    private Layer layer(int index) {
        return screen.surface().getDrawLayers().get(index);
    }

    /** Taps a row of the layer list. */
    private void focusLayer(int index) {
        // The row index matches the layer index, and getChildAt reaches only rows the list has
        // laid out.
        screen.tapTool(R.drawable.ic_layer);
        ((RecyclerView) screen.view(R.id.layerrecyclerview)).getChildAt(index).performClick();
        screen.idle();
    }

    /** A quick tap on the surface: down and up before the looper runs. */
    private void tap(float x, float y) {
        // Both events share one down time, with the up 50 ms later, and both go straight to the
        // surface.
        long t = SystemClock.uptimeMillis();
        screen.surface().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.surface().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        screen.idle();
    }

    /** One touch event with a finger at each (x, y) pair, the first with id 0. */
    private void fingers(int action, float... xy) {
        // The values are taken in x, y pairs.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The arguments after the coordinates are metaState, buttonState, xPrecision 1, yPrecision
        // 1, deviceId, edgeFlags, source and flags.
        screen.touch(MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A finger down in the middle of the view, moved to (x, y) on it and lifted. */
    private void slide(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down is at the view's centre, so for a seek bar only the final x of the move and up
        // decides the value.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        screen.idle();
    }

    private boolean pageShows(int x, int y, int color) {
        return MainScreen.near(screen.page().getPixel(x, y), color);
    }

    /** The line panel's colour button (the frame panel has one too), a swatch of the colour dialog, OK. */
    private void pickColour(int swatch) {
        screen.view(R.id.linecontent).findViewById(R.id.linecolorbt).performClick();
        // The swatch index counts the children of the dialog's first GridLayout, and OK applies
        // the choice.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        MainScreen.all(dialog.getWindow().getDecorView(), GridLayout.class).get(0).getChildAt(swatch).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.idle();
    }

    private View eraserPopup() {
        // The latest popup of the application, so this is valid only right after erasurebt has
        // opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Text as the keyboard commits it to the surface. */
    private void type(String text) {
        // The text reaches the surface through its own input connection, with newCursorPosition 1
        // as a keyboard would send it.
        screen.surface().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        screen.idle();
    }

    private boolean keyboardShown() {
        InputMethodManager keyboard = (InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The shadow reports whether the soft keyboard was last shown rather than hidden.
        return shadowOf(keyboard).isSoftInputVisible();
    }

    private static int all(Bitmap page, int color) {
        // Counts the pixels of the given colour over the whole page.
        return MainScreen.count(page, 0, 0, page.getWidth(), page.getHeight(), color);
    }
}
