/*
 * Exercises the ghost layer's touch handling by dispatching synthetic MotionEvents to
 * editor.photoSorter. A one-finger drag moves a ghost, and two fingers scale, turn or stretch it
 * according to the mode. A double tap offers deletion, and touches reach the topmost ghost.
 * twoFingers also lifts the first finger mid-gesture, and containsPoint is checked directly on a
 * BitmapPhotoItem with a worked rotation.
 */
package com.dalvaria.ghost.in.photo;

import static com.dalvaria.ghost.in.photo.EditPhotoTest.pickGhost;
import static com.dalvaria.ghost.in.photo.EditPhotoTest.startEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalvaria.ghost.in.photo.photosortr.PhotoSortrView;
import com.dalvaria.ghost.in.photo.touch.BitmapPhotoItem;
import com.dalvaria.ghost.in.photo.touch.ItemManipulator.ItemRenderer;
import com.dalvaria.ghost.in.photo.touch.PhotoItem;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GhostTouchTest {

    /** Sends one event to the view; xy holds each finger's x and y, in pointer order. */
    static void touch(View view, int action, float... xy) {
        // Each pair of numbers is one finger. Pointer ids are 0, 1 and so on, so ids match
        // indices.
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
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same current uptime. The trailing arguments are
        // metaState 0, buttonState 0, x and y precision 1, deviceId 0, edgeFlags 0, source 0 and
        // flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A pointer-down action with index 1 packed into the action's index bits, as when a second
     * finger joins.
     */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    static void twoFingers(View view, float[] from, float[] to) {
        touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // The second-down event carries both fingers at their start points.
        touch(view, SECOND_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        // The first finger lifts; the item must not jump when the second one moves on alone.
        touch(view, MotionEvent.ACTION_POINTER_UP, to);
        touch(view, MotionEvent.ACTION_MOVE, to[2], to[3]);
        touch(view, MotionEvent.ACTION_UP, to[2], to[3]);
    }

    static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void fingersMoveScaleTurnAndStretchAGhost() throws IOException {
        EditPhoto editor = startEditor().get();
        pickGhost(editor, 0);
        PhotoSortrView view = editor.photoSorter;
        PhotoItem ghost = view.items.get(0);
        float x = ghost.getCenterX() + 30;
        float y = ghost.getCenterY() - 20;
        // The drag starts on the ghost's centre and moves by (+30, −20), so the centre should land
        // exactly on (x, y).
        drag(view, x - 30, y + 20, x, y);
        assertEquals(x, ghost.getCenterX(), 0.01F);
        assertEquals(y, ghost.getCenterY(), 0.01F);

        // Mode 1: the fingers twice as far apart and turned a quarter turn.
        twoFingers(view, new float[] {x - 20, y, x + 20, y}, new float[] {x, y - 40, x, y + 40});
        // The fingers go from 40 apart horizontally to 80 apart vertically: scale 80 / 40 = 2, and
        // atan2 goes from 0 to π/2. The midpoint stays at (x, y), so the centre does not move.
        assertEquals(2.0F, ghost.getScaleX(), 0.01F);
        assertEquals(2.0F, ghost.getScaleY(), 0.01F);
        assertEquals(Math.PI / 2, ghost.getAngle(), 0.01F);
        assertEquals(x, ghost.getCenterX(), 0.01F);

        // Mode 2: the horizontal span doubles and the vertical one triples; no turn.
        editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER));
        // After the D-pad centre key, mode 2 compares spans per axis. Width 40 → 80 gives ×2 and
        // height 20 → 60 gives ×3, on top of the earlier 2, hence 4 and 6. The line through the
        // fingers keeps its slope, so no turn could follow.
        twoFingers(view, new float[] {x - 20, y - 10, x + 20, y + 10},
                new float[] {x - 40, y - 30, x + 40, y + 30});
        assertEquals(4.0F, ghost.getScaleX(), 0.01F);
        assertEquals(6.0F, ghost.getScaleY(), 0.01F);
        assertEquals(Math.PI / 2, ghost.getAngle(), 0.01F);
    }

    /**
     * Two down-up pairs 100 ms apart, with the main looper's clock advanced after each so that
     * delayed work runs. The latest alert must be the "Delete" confirmation.
     */
    static AlertDialog doubleTap(View view, float x, float y) {
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** Two picked ghosts, the first centred on (x1, y1) and the second, on top, on (x2, y2). */
    static PhotoSortrView twoGhosts(float x1, float y1, float x2, float y2) throws IOException {
        // load recentres each picked ghost while keeping its scale and angle. Index 1 was added
        // last and is the one on top.
        EditPhoto editor = startEditor().get();
        pickGhost(editor, 0);
        pickGhost(editor, 1);
        editor.photoSorter.items.get(0).load(editor, x1, y1);
        editor.photoSorter.items.get(1).load(editor, x2, y2);
        return editor.photoSorter;
    }

    @Test
    public void doubleTapAsksAndYesDeletesTheGhostUnderTheTouch() throws IOException {
        PhotoSortrView view = twoGhosts(60, 60, 200, 200);
        PhotoItem second = view.items.get(1);

        // No keeps both ghosts. idle runs whatever the click left queued on the main looper.
        doubleTap(view, 60, 60).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, view.items.size());

        // Yes removes only the ghost under the touch, the one at (60, 60), which leaves the second
        // as the single item.
        doubleTap(view, 60, 60).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.items.size());
        assertSame(second, view.items.get(0));
    }

    @Test
    public void containsPointFollowsTheTurnAndTheScale() {
        BitmapPhotoItem item = new BitmapPhotoItem(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // Twice the size and turned 30 degrees clockwise, as the canvas turns it: the corner that
        // stood at (+64, +64) from the centre now stands at about (+23, +87).
        ItemRenderer renderer = new ItemRenderer();
        // Only the uniform scale and angle flags are set, so the scaleX and scaleY arguments of 0
        // are never applied.
        renderer.set(100, 100, true, 2, false, 0, 0, true, (float) Math.PI / 6);
        item.applyTransform(renderer);
        // (122, 184) is (22, 84) from the centre. Turned back by 30 degrees and halved, that is
        // about (30.5, 30.9), inside the half size of 32. (125, 192) gives u ≈ 33.8 and (160, 160)
        // gives u ≈ 41, both outside.
        assertTrue(item.containsPoint(122, 184));
        assertFalse(item.containsPoint(125, 192));
        assertFalse(item.containsPoint(160, 160));
    }

    @Test
    public void theTopmostGhostIsTouchedAndAReleaseRaisesIt() throws IOException {
        PhotoSortrView view = twoGhosts(100, 100, 140, 100);
        PhotoItem below = view.items.get(0);
        PhotoItem above = view.items.get(1);

        // (120, 100) lies midway between the two centres; only the upper ghost, index 1, may move.
        drag(view, 120, 100, 120, 110);
        assertEquals(110, above.getCenterY(), 0.01F);
        assertEquals(100, below.getCenterY(), 0.01F);

        // A motionless tap at (75, 100) reaches only the lower ghost. Its release must move it to
        // the end of the list, on top, so the next touch at (120, 100) moves it instead.
        drag(view, 75, 100, 75, 100);
        assertSame(below, view.items.get(1));
        drag(view, 120, 100, 120, 90);
        assertEquals(90, below.getCenterY(), 0.01F);
    }
}
