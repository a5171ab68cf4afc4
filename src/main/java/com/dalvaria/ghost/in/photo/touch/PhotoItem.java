package com.dalvaria.ghost.in.photo.touch;

import android.content.Context;
import android.graphics.Canvas;

/**
 * An item that PhotoSortrView holds, draws and hit-tests. The angle is in radians.
 */
public interface PhotoItem
{
  float getCenterX();

  float getCenterY();

  float getScaleX();

  float getScaleY();

  float getAngle();

  boolean containsPoint(float x, float y);

  /**
   * Centres the item on (x, y), keeping its scale and angle.
   */
  void load(Context context, float x, float y);

  void draw(Canvas canvas);
}
