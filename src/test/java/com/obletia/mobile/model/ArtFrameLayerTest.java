package com.obletia.mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The frame layers that the app does not create (it uses ArtFrameLayer), driven directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtFrameLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void layer2DrawsTheCentredFrameAndShapesWithoutInnerOrAnyBounds() {
        ArtFrameLayer2 layer = new ArtFrameLayer2(context, 0, 0, 300, 300);
        // The layer makes no bitmap of its own.
        layer.mBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The 200 x 200 square is centred at 50..250, and its right side is not clipped away.
        layer.setArtFrameShape(square("POLYLINE", 0, 200));
        // Column 249 is the last one inside the right edge at 250, and a non-transparent pixel
        // there shows something drew it.
        assertNotEquals(0, Color.alpha(layer.mBitmap.getPixel(249, 150)));
        // One outline gives no inner edge for the photo; a redraw still goes through.
        layer.setArtFramePhoto("photos/wood_1.png");
        layer.setFrameWidthIndex(1);
        // Nor does a shape of a type that gives no outline stop it.
        new ArtFrameLayer2(context, 0, 0, 300, 300).setArtFrameShape(square("ARC", 0, 200));
    }

    @Test
    public void layer3IconShowsTheFramePhotoInTheRing() throws Exception {
        ArtFrameLayer3 layer = new ArtFrameLayer3(context, 0, 0, 300, 300);
        Shape shape = square("POLYLINE", 0, 200);
        // The second outline, at 20..180, sits inside the first and gives the frame an inner edge,
        // leaving a ring 20 wide on every side.
        shape.mShapeObjs.add(square("POLYLINE", 20, 180).mShapeObjs.get(0));
        layer.setArtFrameShape(shape);
        layer.setArtFramePhoto("photos/wood_1.png");
        Bitmap wood = BitmapFactory.decodeStream(context.getAssets().open("photos/wood_1.png"));
        // The test expects icon point (10, 100) to fall in the ring and to show the photo's
        // top-left pixel.
        assertEquals(wood.getPixel(0, 0), layer.getIconBitmap().getPixel(10, 100));
    }

    @Test
    public void layer5IsSizedBeforeItHasAShape() {
        ArtFrameLayer5 layer = new ArtFrameLayer5(context, 0, 0, 100, 100);
        layer.setRectF(0, 0, 100, 100, 300, 300);
        // Its bitmap is three layers wide; the 60-wide square is drawn from 100 + 20 on.
        layer.setArtFrameShape(square("POLYLINE", 0, 60));
        // The square is centred in the middle layer's 100 width: (100 - 60) / 2 = 20, so x = 100 +
        // 20 = 120 is its left side.
        assertNotEquals(0, Color.alpha(layer.mBitmap.getPixel(120, 150)));
    }

    /** A square outline from (from, from) to (to, to), points as App reads them from the assets. */
    private static Shape square(String type, double from, double to) {
        ShapeObj obj = new ShapeObj();
        obj.mBoundRect = new RectF();
        obj.mBoundRect.left = from;
        obj.mBoundRect.top = from;
        obj.mBoundRect.right = to;
        obj.mBoundRect.bottom = to;
        // The fifth point repeats the first so that the outline closes.
        double[][] corners = {{from, from}, {to, from}, {to, to}, {from, to}, {from, from}};
        for (double[] corner : corners) {
            Point point = new Point();
            point.x = corner[0];
            point.y = corner[1];
            obj.mPoints.add(point);
        }
        Shape shape = new Shape();
        shape.type = type;
        shape.mShapeObjs.add(obj);
        return shape;
    }
}
