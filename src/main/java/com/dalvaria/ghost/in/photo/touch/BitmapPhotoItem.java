/*
 * Keeps a bitmap's placement as a centre, two scales and an angle in radians. load moves only the
 * centre, and applyTransform copies whatever an ItemRenderer allows. draw and containsPoint both
 * read that same state, so a hit matches what is on screen.
 */
package com.dalvaria.ghost.in.photo.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A bitmap drawn centred on its centre, scaled by scaleX and scaleY and turned by its angle.
 */
public class BitmapPhotoItem
  implements PhotoItem
{
  private final Bitmap bitmap;
  private float centerX;
  private float centerY;
  private float scaleX = 1.0F;
  private float scaleY = 1.0F;
  private float angle;

  public BitmapPhotoItem(Bitmap bitmap)
  {
    this.bitmap = bitmap;
  }

  public float getCenterX() { return centerX; }

  public float getCenterY() { return centerY; }

  public float getScaleX() { return scaleX; }

  public float getScaleY() { return scaleY; }

  public float getAngle() { return angle; }

  public void load(Context context, float x, float y)
  {
    centerX = x;
    centerY = y;
  }

  public void applyTransform(ItemManipulator.ItemRenderer renderer)
  {
    // The centre is taken on every transform, while the scales and the angle change only when
    // their flags are set.
    centerX = renderer.x;
    centerY = renderer.y;
    if (renderer.updateScale) {
      scaleX = renderer.scale;
      scaleY = renderer.scale;
    }
    // This is checked after updateScale, so when both flags are set the separate x and y scales
    // win.
    if (renderer.updateScaleXY) {
      scaleX = renderer.scaleX;
      scaleY = renderer.scaleY;
    }
    if (renderer.updateAngle) {
      angle = renderer.angle;
    }
  }

  public boolean containsPoint(float x, float y)
  {
    // Undo the turn and the scale about the centre, then compare with the bitmap's half size.
    double dx = x - centerX;
    double dy = y - centerY;
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    // The offset is turned back by the angle and then divided by the scale. With angle 0 and scale
    // 2, a point 40 px right of the centre gives u = 20, which lies inside a 64-wide bitmap's half
    // width of 32.
    double u = (dx * cos + dy * sin) / scaleX;
    double v = (dy * cos - dx * sin) / scaleY;
    return Math.abs(u) <= bitmap.getWidth() / 2.0 && Math.abs(v) <= bitmap.getHeight() / 2.0;
  }

  public void draw(Canvas canvas)
  {
    canvas.save();
    canvas.translate(centerX, centerY);
    canvas.rotate((float) Math.toDegrees(angle));
    canvas.scale(scaleX, scaleY);
    canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2.0F, -bitmap.getHeight() / 2.0F, null);
    canvas.restore();
  }
}
