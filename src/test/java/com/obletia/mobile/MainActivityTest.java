package com.obletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obletia.mobile.model.ArtFrameLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-mdpi")
public class MainActivityTest {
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
        assertEquals(8, tools.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.view(R.id.leftdrawer).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.artcontent).getVisibility());
        assertTrue(screen.surface().getDrawLayers().get(0) instanceof ArtFrameLayer);

        Bitmap page = screen.page();
        assertEquals(600, page.getWidth());
        assertEquals(800, page.getHeight());
        // The default frame's dashed outline is drawn on the white page.
        int dark = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                if (Color.red(page.getPixel(x, y)) < 100) {
                    dark++;
                }
            }
        }
        assertNotEquals(0, dark);
    }
}
