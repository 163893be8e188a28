/*
 * Checks that the App singleton's papers, art frames and frame photos match the resource arrays
 * item for item and in the same order. A paper entry is a comma-separated string whose first three
 * fields are a name, a width and a height. A frame joins a title, the second comma field of its
 * rectfiles entry, a place code and an index into the paper list. The test also checks that the
 * default paper and shape are the first entries, and traces curve.json's points to their offsets.
 */
package com.obletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.obletia.mobile.model.ArtFrame;
import com.obletia.mobile.model.BasePaper;
import com.obletia.mobile.model.ShapeObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Native graphics mode runs Android's graphics code for real instead of with stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    @Test
    public void readsPapersFramesAndPhotosFromTheResources() {
        App app = App.getInstance();
        Resources res = app.getResources();

        String[] papers = res.getStringArray(R.array.paperinfos);
        assertEquals(papers.length, app.mPapers.size());
        for (int i = 0; i < papers.length; i++) {
            // For an entry of the form name,w,h, fields[1] is parsed as the width and fields[2] as
            // the height.
            String[] fields = papers[i].split(",");
            BasePaper paper = app.mPapers.get(i);
            assertEquals(fields[0], paper.getName());
            assertEquals(Integer.parseInt(fields[1]), paper.getWidth());
            assertEquals(Integer.parseInt(fields[2]), paper.getHeight());
        }
        // assertSame requires getDefaultPapaer to return the first paper object itself, not merely
        // an equal one.
        assertSame(app.mPapers.get(0), app.getDefaultPapaer());

        String[] files = res.getStringArray(R.array.rectfiles);
        String[] titles = res.getStringArray(R.array.farmetitles);
        TypedArray places = res.obtainTypedArray(R.array.frameplace);
        TypedArray pagers = res.obtainTypedArray(R.array.iconpager);
        assertEquals(files.length, app.mArtFrames.size());
        for (int i = 0; i < files.length; i++) {
            ArtFrame frame = app.mArtFrames.get(i);
            assertEquals(titles[i], frame.title);
            assertEquals(files[i].split(",")[1], frame.icPart);
            // frameplace stores each place as an int, which Place.valueOf(int) maps to the enum; a
            // missing entry reads as 0.
            assertEquals(ArtFrame.Place.valueOf(places.getInt(i, 0)), frame.getPlace());
            // iconpager holds an index into mPapers, and a missing entry reads as -1, which get
            // rejects, failing the test.
            assertSame(app.mPapers.get(pagers.getInt(i, -1)), frame.getBasePaper());
        }
        // TypedArrays must be recycled once read.
        places.recycle();
        pagers.recycle();
        assertSame(app.mArtFrames.get(0).mShapes.get(0), app.getDefaultShape());

        // Points are made relative to the first shapeObj's rect top-left. In curve.json the first
        // shape's first object has rect (10, 10, 290, 290) and point (288, 150); the second has
        // rect (27, 27, 273, 273), kept as it is, and point (273, 150).
        ShapeObj first = app.mArtFrames.get(1).mShapes.get(0).mShapeObjs.get(0);
        ShapeObj second = app.mArtFrames.get(1).mShapes.get(0).mShapeObjs.get(1);
        // Both shapes take the first rect's top-left (10, 10) as their origin: 288 - 10 = 278, 150
        // - 10 = 140, and for the second 273 - 10 = 263, not 273 - 27.
        assertEquals(278, first.mPoints.get(0).x, 0);
        assertEquals(140, first.mPoints.get(0).y, 0);
        assertEquals(263, second.mPoints.get(0).x, 0);
        assertEquals(140, second.mPoints.get(0).y, 0);
        assertEquals(27, second.mBoundRect.left, 0);

        String[] photoTitles = res.getStringArray(R.array.framephototitles);
        // Photo title i pairs with the metal, wood and interest file arrays, in that order.
        int[] photoFiles = {R.array.metalfiles, R.array.woodfiles, R.array.interestfiles};
        assertEquals(photoTitles.length, app.mArtFramePhotos.size());
        for (int i = 0; i < photoTitles.length; i++) {
            assertEquals(photoTitles[i], app.mArtFramePhotos.get(i).title);
            assertEquals(Arrays.asList(res.getStringArray(photoFiles[i])), app.mArtFramePhotos.get(i).mPhotos);
        }
    }
}
