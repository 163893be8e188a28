package com.obletia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obletia.mobile.widget.CustomSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives MainActivity as a user would in the tests: taps tools and views, touches the surface and
 * reads the page it shows. Test classes use it with a wide screen, so every tool icon is laid out.
 */
class MainScreen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    MainScreen() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the first idle.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Runs what the main looper has due, animations included. */
    void idle() {
        // Advances the clock by one second, running every task posted for that span; an animation
        // longer than a second would still be running afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    CustomSurfaceView surface() {
        return (CustomSurfaceView) ((ViewGroup) view(R.id.contentview)).getChildAt(0);
    }

    /** Taps the toolbar icon that the toolbaric array gives for this drawable. */
    void tapTool(int drawableId) {
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.toolbaric);
        // Stays -1 when the drawable is not in the array, and findViewHolderForAdapterPosition
        // then gives null, so the click fails. If the drawable is listed twice, the last position
        // wins.
        int position = -1;
        for (int i = 0; i < icons.length(); i++) {
            if (icons.getResourceId(i, 0) == drawableId) {
                position = i;
            }
        }
        // Only position is needed after the loop, so the array can go back to the pool here.
        icons.recycle();
        RecyclerView tools = view(R.id.recyclerview);
        // The holder is null for a row that is not laid out, which is why the tests use a screen
        // wide enough to show every icon.
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The page as Save as writes it and Print sends it. */
    Bitmap page() {
        return surface().getPrintPaper(false);
    }

    /** Whether a pixel is this colour, each channel within 60 (the blended edges of a shape are not). */
    static boolean near(int pixel, int color) {
        // Alpha is not compared, only red, green and blue.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 60
                && Math.abs(Color.green(pixel) - Color.green(color)) < 60
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    /** How many pixels of the page's rectangle are this colour. */
    static int count(Bitmap page, int left, int top, int right, int bottom, int color) {
        int n = 0;
        // Right and bottom are exclusive, as in a Rect.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (near(page.getPixel(x, y), color)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The bounds of the page's pixels of this colour, or null when it has none. */
    Rect ink(int color) {
        Bitmap page = page();
        int width = page.getWidth();
        // One int per pixel: a 600 x 800 page gives 480000.
        int[] pixels = new int[width * page.getHeight()];
        page.getPixels(pixels, 0, width, 0, 0, width, page.getHeight());
        Rect bounds = null;
        for (int i = 0; i < pixels.length; i++) {
            if (near(pixels[i], color)) {
                // Row-major index: with width 600, i = 1205 is the pixel at x 5, y 2.
                Rect pixel = new Rect(i % width, i / width, i % width + 1, i / width + 1);
                if (bounds == null) {
                    bounds = pixel;
                }
                // Right and bottom end one past the last matching pixel, so a single pixel at (5,
                // 2) gives (5, 2, 6, 3).
                bounds.union(pixel);
            }
        }
        return bounds;
    }

    /** One finger down at the first point, through the others, up at the last. */
    void stroke(float... xy) {
        long t = SystemClock.uptimeMillis();
        // Index of the last x. Needs at least one point; with a single point the down, move and up
        // all land on it.
        int last = xy.length - 2;
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Stops before the last point, which gets its own move so the up lands where the finger
        // last moved. For three points the times are t, t + 2, t + 6 and t + 8, always increasing.
        for (int i = 2; i < last; i += 2) {
            touch(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        touch(MotionEvent.obtain(t, t + last + 2, MotionEvent.ACTION_MOVE, xy[last], xy[last + 1], 0));
        touch(MotionEvent.obtain(t, t + last + 4, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    void touch(MotionEvent event) {
        // Goes to the surface directly rather than through the activity. Idles after each event so
        // work posted by the handler runs before the next one.
        surface().dispatchTouchEvent(event);
        idle();
    }

    void finish() {
        controller.pause().stop().destroy();
    }

    /** The views of this type in the tree below root, root included, in drawing order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
