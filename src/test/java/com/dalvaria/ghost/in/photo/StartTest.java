/*
 * Runs the entry activity, ComConnectin, through the permission grant, the system picker and
 * cropping, then opens the EditPhoto it starts. launch answers the storage permission request with
 * grants and returns the ACTION_GET_CONTENT request. startWithPicture feeds back a file Uri for a
 * blue JPEG with a red centre square, which the crop and overlay checks read by pixel colour.
 */
package com.dalvaria.ghost.in.photo;

import static com.dalvaria.ghost.in.photo.EditPhotoTest.colourAt;
import static com.dalvaria.ghost.in.photo.EditPhotoTest.near;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start as Android runs it: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches ComConnectin, answers its permission request and returns the picker's intent. */
    static IntentForResult launch(ComConnectin start) {
        // Request code 100 and both storage permissions are expected. Granting both must lead
        // straight to a picker for any image type.
        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The callback is called directly with both grants, as the system would call it after the
        // user allows.
        start.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        return pick;
    }

    /** Picks a 600 x 600 blue picture with a red 200 x 200 square in its centre. */
    static ComConnectin startWithPicture() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(200, 200, 400, 400);
        // clipRect limits drawColor to the centre, so red fills exactly (200, 200) to (400, 400).
        canvas.drawColor(Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ComConnectin start = Robolectric.buildActivity(ComConnectin.class).setup().get();
        // The picker's answer is an intent whose data is the file's Uri. idle then runs whatever
        // the result left queued on the main looper.
        shadowOf(start).receiveResult(launch(start).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    @Test
    public void aPickedPhotoIsCroppedToASquareAndOpenedInTheEditor() throws IOException {
        ComConnectin start = startWithPicture();
        start.findViewById(R.id.btn_crop).performClick();

        Intent edit = shadowOf(start).getNextStartedActivity();
        assertEquals(EditPhoto.class.getName(), edit.getComponent().getClassName());
        String path = edit.getStringExtra("ImageUri");
        Bitmap square = BitmapFactory.decodeFile(path);
        // The crop side is R.dimen.crop_width rounded to whole pixels, and the cropped file must
        // be that many pixels square.
        int side = Math.round(start.getResources().getDimension(R.dimen.crop_width));
        assertEquals(side, square.getWidth());
        assertEquals(side, square.getHeight());
        // Points 50 px either side of the middle, on both axes, must be red while the corner (3,
        // 3) is blue, so the crop keeps the centre with some surround.
        for (int d : new int[] {-50, 0, 50}) {
            assertTrue(near(Color.RED, square.getPixel(side / 2 + d, side / 2)));
            assertTrue(near(Color.RED, square.getPixel(side / 2, side / 2 + d)));
        }
        assertTrue(near(Color.BLUE, square.getPixel(3, 3)));

        EditPhoto editor = Robolectric.buildActivity(EditPhoto.class, edit).setup().get();
        assertNotNull(((ImageView) editor.findViewById(R.id.mainImgview)).getDrawable());
        // The editor's working copy must be the very cropped file passed as ImageUri.
        assertEquals(path, editor.tempFile.getAbsolutePath());
    }

    @Test
    public void aCancelledPickFinishes() {
        ComConnectin start = Robolectric.buildActivity(ComConnectin.class).setup().get();
        // A cancelled pick must finish ComConnectin.
        shadowOf(start).receiveResult(launch(start).intent, Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void theOverlayDimsAllButTheCropSquare() throws IOException {
        ComConnectin start = startWithPicture();
        View frame = (View) start.findViewById(R.id.crop_image).getParent();
        int exterior = start.getColor(R.color.crop_exterior);
        // keep is the share of the picture that shows through the overlay; for an alpha of 128 it
        // is about 0.5, so the corner should read near (0, 0, 128). The middle must stay undimmed
        // red.
        float keep = 1 - Color.alpha(exterior) / 255.0F;
        assertTrue(near(Color.RED, colourAt(frame, frame.getWidth() / 2, frame.getHeight() / 2)));
        assertTrue(near(Color.rgb(0, 0, Math.round(255 * keep)), colourAt(frame, 2, 2)));
    }
}
