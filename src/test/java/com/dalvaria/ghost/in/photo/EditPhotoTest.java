/*
 * Drives EditPhoto under Robolectric through its whole flow. A grey working JPEG is written to
 * emulated external storage and passed in as ImageUri. Ghosts are chosen through the real
 * GridLayoutActivity, and its result is fed back to the editor. The checks read pixels, files,
 * dialogs, toasts and started intents. The helpers are static so GhostTouchTest and StartTest can
 * reuse them: colourAt renders a view to a bitmap, and near tolerates JPEG drift.
 */
package com.dalvaria.ghost.in.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalvaria.ghost.in.photo.touch.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoTest {
    /**
     * The screen width, in pixels, that these checks expect. The photo area and the saved picture
     * must be this wide and, being square, this tall.
     */
    static final int SCREEN_WIDTH = 320;

    /** Starts the editor as ComConnectin does, on a grey 100 x 100 working copy. */
    static ActivityController<EditPhoto> startEditor() throws IOException {
        // The state is set to mounted first, because the working copy and later saves live under
        // the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "work.jpg");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A plain path, not a content Uri, goes in the ImageUri extra; StartTest checks that the
        // editor's tempFile equals that path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhoto.class)
                .putExtra("ImageUri", photo.getAbsolutePath());
        // setup() runs create, start, resume and visible. The views are therefore attached before
        // callers read sizes, and anything shown on launch, such as the help dialog, is already
        // up.
        return Robolectric.buildActivity(EditPhoto.class, intent).setup();
    }

    /** Ghost button, a tap on grid cell n, and the grid's result handed back to the editor. */
    static void pickGhost(EditPhoto editor, int n) {
        editor.findViewById(R.id.btn_body).performClick();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The ghost button must ask for request code 2 and pass a SelectObjectCode extra of 2;
        // both are pinned here.
        assertEquals(2, started.requestCode);
        assertEquals(2, started.intent.getIntExtra("SelectObjectCode", 0));
        GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, started.intent)
                .setup().get();
        GridView gridView = grid.findViewById(R.id.grid_view);
        // The grid is expected to offer 26 cells.
        assertEquals(26, gridView.getAdapter().getCount());
        // A null convertView builds a fresh cell. Its drawable must come from the ghost resource
        // at the same index, which ties a tapped position to gostImages.
        ImageView cell = (ImageView) gridView.getAdapter().getView(n, null, gridView);
        assertEquals((int) EditPhoto.gostImages[n], shadowOf(cell.getDrawable()).getCreatedFromResId());
        // The tap must finish the grid. Its result code and intent are then handed to the editor
        // as if the system had returned them.
        gridView.performItemClick(cell, n, n);
        assertTrue(grid.isFinishing());
        shadowOf(editor).receiveResult(started.intent, shadowOf(grid).getResultCode(),
                shadowOf(grid).getResultIntent());
    }

    static int colourAt(View view, float x, float y) {
        // The view is drawn into an off-screen bitmap of its own size, and the float point is
        // rounded to the nearest pixel; a point outside the view would make getPixel throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(Math.round(x), Math.round(y));
    }

    static int ghostColour(int n) {
        // Samples pixel (32, 32) of the decoded ghost resource, which the checks compare with what
        // appears at a ghost's centre.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                EditPhoto.gostImages[n]).getPixel(32, 32);
    }

    static boolean near(int expected, int actual) {
        // Each channel may differ by up to 29, so JPEG loss does not fail a check; alpha is not
        // compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 30
                && Math.abs(Color.green(expected) - Color.green(actual)) < 30
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 30;
    }

    @Test
    public void opensThePhotoInASquareAndHelpsOnTheFirstTwoLaunches() throws IOException {
        EditPhoto editor = startEditor().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.mainImgview))
                .getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());
        // The 100 x 100 photo is kept at its own size in the image view, while the frame holding
        // it must be a SCREEN_WIDTH square.
        assertTrue(near(Color.GRAY, shown.getPixel(50, 50)));
        assertEquals(SCREEN_WIDTH, editor.findViewById(R.id.mainPhoto).getWidth());
        assertEquals(SCREEN_WIDTH, editor.findViewById(R.id.mainPhoto).getHeight());
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Two more launches make three in all, yet only two dialogs may have been shown, so the
        // launch count must carry over between activity instances.
        startEditor();
        startEditor();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPickedGhostIsAddedToThePhoto() throws IOException {
        EditPhoto editor = startEditor().get();
        pickGhost(editor, 4);
        // Each pick adds one item. The new ghost is found by drawing the view and reading the
        // pixel at its centre, which must equal ghost 4's colour exactly, with no tolerance.
        assertEquals(1, editor.photoSorter.items.size());
        PhotoItem ghost = editor.photoSorter.items.get(0);
        assertEquals(ghostColour(4),
                colourAt(editor.photoSorter, ghost.getCenterX(), ghost.getCenterY()));

        pickGhost(editor, 7);
        assertEquals(2, editor.photoSorter.items.size());

        // A returned result with no data intent must leave the item count at two.
        shadowOf(editor).receiveResult(new Intent(editor, GridLayoutActivity.class),
                Activity.RESULT_OK, null);
        assertEquals(2, editor.photoSorter.items.size());
    }

    @Test
    public void theSeekBarSetsTheGhostsAlpha() throws IOException {
        EditPhoto editor = startEditor().get();
        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(500);
        assertEquals(0.5F, editor.photoSorter.getAlpha(), 0.0001F);
    }

    @Test
    public void saveWritesNumberedPicturesWithTheGhosts() throws IOException {
        EditPhoto editor = startEditor().get();
        pickGhost(editor, 0);
        PhotoItem ghost = editor.photoSorter.items.get(0);
        editor.findViewById(R.id.btn_save).performClick();

        // Saves go to a "Ghost in Photo" folder under external storage, with names numbered from
        // 1.
        File folder = new File(Environment.getExternalStorageDirectory(), "Ghost in Photo");
        File first = new File(folder, "Ghost_1.jpg");
        Bitmap saved = BitmapFactory.decodeFile(first.getAbsolutePath());
        // The saved picture is the square view area, SCREEN_WIDTH on each side, not the 100 px
        // source. The ghost's centre shows the ghost's colour, and a corner keeps the grey photo.
        assertEquals(SCREEN_WIDTH, saved.getWidth());
        assertEquals(SCREEN_WIDTH, saved.getHeight());
        assertTrue(near(ghostColour(0), saved.getPixel(Math.round(ghost.getCenterX()),
                Math.round(ghost.getCenterY()))));
        assertTrue(near(Color.GRAY, saved.getPixel(5, 5)));
        // The new file must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getAbsolutePath()));

        // A second save must not overwrite the first; it writes the next number, Ghost_2.jpg.
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(new File(folder, "Ghost_2.jpg").exists());
    }

    @Test
    public void shareSendsTheSavedPictureOnlyAfterASave() throws IOException {
        EditPhoto editor = startEditor().get();
        // Before any save, share only shows a toast and starts nothing.
        editor.findViewById(R.id.btn_share).performClick();
        assertEquals("Save image first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.findViewById(R.id.btn_save).performClick();
        editor.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // After a save, share wraps an ACTION_SEND in a chooser, and its stream is the file Uri of
        // editor.savedFile.
        assertEquals(Uri.fromFile(editor.savedFile),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backClosesTheEditorAndDestroyDeletesTheWorkingCopy() throws IOException {
        ActivityController<EditPhoto> controller = startEditor();
        EditPhoto editor = controller.get();
        // Back only finishes the editor. The working copy survives until the destroy step, which
        // deletes it.
        editor.findViewById(R.id.btn_back).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(editor.tempFile.exists());
        controller.pause().stop().destroy();
        assertFalse(editor.tempFile.exists());
    }
}
