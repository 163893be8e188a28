/*
 * Tests how MainActivity turns a camera shot or a gallery pick into a PhotoLayer, how it fits that
 * picture onto the 600 x 800 page, and how touches move, turn and scale it. Each test taps the
 * camera tool and picks a dialog item through choose, answers any permission request through
 * MainActivity's own callback, then answers the started camera or pick intent by hand. Media,
 * registered under the media store authority before each test, serves the resolver calls those
 * intents lead to, using the file at its static path. Results are checked by locating blue ink on
 * the rendered page, exactly or within one pixel.
 */
package com.obletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.obletia.mobile.model.PhotoLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A photo from the camera or the gallery, and gestures on the focused layer. The test plays the
 * camera and the gallery: it answers their intents. The picture is 100 x 40 blue, so it sits
 * centred on the 600 x 800 page at (250, 380) to (350, 420).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-mdpi")
public class PhotoTest {
    private static final Rect CENTRED = new Rect(250, 380, 350, 420);

    private MainScreen screen;

    @Before
    public void start() {
        screen = new MainScreen();
        // Registered under MediaStore.AUTHORITY, so media store content Uris resolve to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void finish() {
        screen.finish();
    }

    @Test
    public void cameraAsksForItsPermissionThenItsPictureIsAddedAsAPhotoLayer() throws IOException {
        choose(0);
        // No permission is held at the start, so the camera choice first asks for CAMERA; only
        // once it is granted does the camera intent start.
        assertEquals(Manifest.permission.CAMERA, answerPermission(PackageManager.PERMISSION_GRANTED));

        Intent camera = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture goes through the content resolver to the Uri MainActivity gave the camera,
        // and Media.openFile opens the file at Media.path for that write.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.activity.getContentResolver().openOutputStream(output)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data intent, so MainActivity has to read the picture from
        // the output Uri.
        shadowOf(screen.activity).receiveResult(camera, Activity.RESULT_OK, null);
        screen.idle();

        assertTrue(screen.surface().getDrawLayers().get(1) instanceof PhotoLayer);
        assertEquals(CENTRED, screen.ink(Color.BLUE));
    }

    @Test
    public void galleryPickIsAddedAsAPhotoLayer() throws IOException {
        addFromGallery();
        assertTrue(screen.surface().getDrawLayers().get(1) instanceof PhotoLayer);
        assertEquals(CENTRED, screen.ink(Color.BLUE));
    }

    @Test
    public void aPictureWiderThanThePageIsShrunkToItsWidthAndCentred() throws IOException {
        // Scale 600 / 1200 = 0.5 gives 600 x 200, centred vertically from (800 - 200) / 2 = 300
        // down to 500.
        addFromGallery(picture(1200, 400));
        assertNear(new Rect(0, 300, 600, 500), screen.ink(Color.BLUE));
    }

    @Test
    public void aPictureLargerThanThePageBothWaysFitsInsideIt() throws IOException {
        // Width bounds the scale: 600 / 900 is less than 800 / 1000, so it shows 600 x 667.
        addFromGallery(picture(900, 1000));
        assertNear(new Rect(0, 67, 600, 733), screen.ink(Color.BLUE));
    }

    @Test
    public void refusedPermissionOpensNothing() {
        choose(1);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, answerPermission(PackageManager.PERMISSION_DENIED));

        // answerPermission already removed the permission screen from the started list, so a
        // non-null result here would be a picker started after the denial.
        assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());
        assertEquals(screen.activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.surface().getDrawLayers().size());
    }

    @Test
    public void dragRotateAndSpreadMoveTurnAndScaleTheFocusedPhoto() throws IOException {
        addFromGallery();
        // Dragging from the photo's centre (300, 400) to (200, 350) moves it by (-100, -50), so
        // 250..350 x 380..420 becomes 150..250 x 330..370; the gestures below are held about the
        // new centre.
        screen.stroke(300, 400, 250, 375, 200, 350);
        assertEquals(new Rect(150, 330, 250, 370), screen.ink(Color.BLUE));

        // A quarter turn about the photo's centre: 100 x 40 becomes 40 x 100.
        twoFingers(200, 350, 0, 100, 90, 100, 9);
        assertNear(new Rect(180, 300, 220, 400), screen.ink(Color.BLUE));

        // Fingers spread to 1.5 times their spacing about the same centre: 60 x 150 there.
        twoFingers(200, 350, 0, 100, 0, 150, 2);
        assertNear(new Rect(170, 275, 230, 425), screen.ink(Color.BLUE));
    }

    /** Taps the camera tool and picks an item of its dialog: 0 camera, 1 gallery. */
    private void choose(int item) {
        screen.tapTool(R.drawable.ic_camera);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        screen.idle();
    }

    /**
     * Answers the permission the choice asked for (none is held at the start) through the
     * activity's result path; the system's permission screen it started is dropped. Returns the
     * permission asked for.
     */
    private String answerPermission(int result) {
        ShadowActivity activity = shadowOf(screen.activity);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        // Removes the permission screen's intent from the started list, so the next
        // getNextStartedActivityForResult returns the camera or picker intent, or null when
        // nothing else started.
        activity.getNextStartedActivityForResult();
        // A single result is passed, so this answers only the first requested permission, the one
        // returned.
        screen.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        screen.idle();
        return request.requestedPermissions[0];
    }

    private void addFromGallery() throws IOException {
        addFromGallery(picture());
    }

    /** The storage permission held, this picture picked in the gallery, its Uri answered with a path. */
    private void addFromGallery(Bitmap picture) throws IOException {
        // Granted up front, so choose(1) goes straight to the picker without a permission round.
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(screen.activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Media.query answers every Uri with this path in its _data column.
        Media.path = picked.getPath();
        choose(1);
        Intent pick = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen.activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        screen.idle();
    }

    private static Bitmap picture() {
        return picture(100, 40);
    }

    private static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        return picture;
    }

    /**
     * Two fingers about (cx, cy): down at angle a0 (degrees) and spacing d0, moved in equal steps
     * to a1 and d1, lifted.
     */
    private void twoFingers(float cx, float cy, float a0, float d0, float a1, float d1, int steps) {
        long t = SystemClock.uptimeMillis();
        screen.touch(fingers(t, MotionEvent.ACTION_DOWN, 1, cx, cy, a0, d0));
        screen.touch(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, a0, d0));
        for (int i = 1; i <= steps; i++) {
            // Linear interpolation: with a0 0, a1 90 and 9 steps, the angles are 10, 20 and so on
            // up to 90 degrees.
            screen.touch(fingers(t, MotionEvent.ACTION_MOVE, 2, cx, cy,
                    a0 + (a1 - a0) * i / steps, d0 + (d1 - d0) * i / steps));
        }
        screen.touch(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, a1, d1));
        screen.touch(fingers(t, MotionEvent.ACTION_UP, 1, cx, cy, a1, d1));
    }

    /** Finger 0 at angle a from (cx, cy), d / 2 away; finger 1 opposite it. */
    private static MotionEvent fingers(long downTime, int action, int count, float cx, float cy, float a, float d) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        // At a = 90 and d = 100, dx is about 0 and dy is 50, so finger 0 sits at (cx, cy + 50) and
        // finger 1 at (cx, cy - 50).
        double dx = Math.cos(Math.toRadians(a)) * d / 2;
        double dy = Math.sin(Math.toRadians(a)) * d / 2;
        // With count 1, only finger 0 is in the event, which is what DOWN and the final UP carry.
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = (float) (i == 0 ? cx + dx : cx - dx);
            coords[i].y = (float) (i == 0 ? cy + dy : cy - dy);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void assertNear(Rect expected, Rect actual) {
        // One pixel of slack for scaled or rotated edges that round either way, as a 666.7-pixel
        // height does.
        assertEquals(expected.left, actual.left, 1);
        assertEquals(expected.top, actual.top, 1);
        assertEquals(expected.right, actual.right, 1);
        assertEquals(expected.bottom, actual.bottom, 1);
    }

    /**
     * The media store as the camera and gallery meet it: a scanned file gets a content Uri whose
     * file it opens, and a picked Uri has a `_data` row with the picture's path.
     */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test sets it before the provider is reached and call can replace it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the Uri and projection: every query returns the one row _id 1 with _data
            // holding the current path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{1, path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Stores the argument as the file path and answers with a media Uri under
            // EXTRA_STREAM; openFile then opens that path.
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Whatever the Uri, this opens the file at path in the requested mode, so both reads
            // and the camera write land in that file.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
