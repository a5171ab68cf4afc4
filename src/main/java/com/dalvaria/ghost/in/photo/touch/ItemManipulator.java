package com.dalvaria.ghost.in.photo.touch;

import android.view.MotionEvent;

/**
 * Moves, scales and turns the item under the first finger. Every step is worked out from the
 * item's state and the fingers' places when the current set of fingers went down, so a finger
 * going down or up mid-gesture takes the start afresh and the item does not jump.
 */
public class ItemManipulator<T>
{
  public interface ManipulatorCallbacks<T>
  {
    T findItemAt(TouchPoint point);

    void renderItem(Object item, ItemRenderer renderer);

    boolean onItemDragged(Object item, ItemRenderer renderer, TouchPoint point);

    void onItemReleased(Object item, TouchPoint point);

    boolean isBusy();
  }

  /**
   * The first finger, and the second one; with a single finger both are the same point.
   */
  public static class TouchPoint
  {
    private float x;
    private float y;
    private float x2;
    private float y2;

    public float getX() { return x; }

    public float getY() { return y; }

    public void set(TouchPoint other)
    {
      x = other.x;
      y = other.y;
      x2 = other.x2;
      y2 = other.y2;
    }

    /**
     * Takes the event's first two fingers, leaving out the one at index skip (-1 for none).
     */
    void set(MotionEvent event, int skip)
    {
      int first = skip == 0 ? 1 : 0;
      int second = first + 1 == skip ? first + 2 : first + 1;
      x = event.getX(first);
      y = event.getY(first);
      boolean two = second < event.getPointerCount();
      x2 = two ? event.getX(second) : x;
      y2 = two ? event.getY(second) : y;
    }

    float midX() { return (x + x2) / 2.0F; }

    float midY() { return (y + y2) / 2.0F; }

    float distance() { return (float) Math.hypot(x2 - x, y2 - y); }

    float angle() { return (float) Math.atan2(y2 - y, x2 - x); }
  }

  /**
   * An item's centre, scales and angle (radians), with what of them a drag may change.
   */
  public static class ItemRenderer
  {
    float x;
    float y;
    boolean updateScale;
    float scale;
    boolean updateScaleXY;
    float scaleX;
    float scaleY;
    boolean updateAngle;
    float angle;

    public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
        float scaleX, float scaleY, boolean updateAngle, float angle)
    {
      this.x = x;
      this.y = y;
      this.updateScale = updateScale;
      this.scale = scale;
      this.updateScaleXY = updateScaleXY;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.updateAngle = updateAngle;
      this.angle = angle;
    }
  }

  private final ManipulatorCallbacks<T> callbacks;
  private final TouchPoint start = new TouchPoint();
  private final TouchPoint current = new TouchPoint();
  private final ItemRenderer startState = new ItemRenderer();
  private final ItemRenderer state = new ItemRenderer();
  private T item;

  public ItemManipulator(ManipulatorCallbacks<T> callbacks)
  {
    this.callbacks = callbacks;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    if (callbacks.isBusy()) {
      return false;
    }
    switch (event.getActionMasked())
    {
      case MotionEvent.ACTION_DOWN:
        current.set(event, -1);
        item = callbacks.findItemAt(current);
        begin();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        current.set(event, -1);
        begin();
        break;
      case MotionEvent.ACTION_POINTER_UP:
        current.set(event, event.getActionIndex());
        begin();
        break;
      case MotionEvent.ACTION_MOVE:
        current.set(event, -1);
        if (item != null) {
          drag();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        current.set(event, -1);
        callbacks.onItemReleased(item, current);
        item = null;
        break;
    }
    return true;
  }

  private void begin()
  {
    start.set(current);
    if (item != null) {
      callbacks.renderItem(item, startState);
    }
  }

  private void drag()
  {
    // With one finger the distance and the spans are 0, so every ratio is 1 and the angle stays.
    float scale = ratio(current.distance(), start.distance());
    float scaleX = ratio(Math.abs(current.x2 - current.x), Math.abs(start.x2 - start.x));
    float scaleY = ratio(Math.abs(current.y2 - current.y), Math.abs(start.y2 - start.y));
    state.set(startState.x + current.midX() - start.midX(),
        startState.y + current.midY() - start.midY(),
        startState.updateScale, startState.scale * scale,
        startState.updateScaleXY, startState.scaleX * scaleX, startState.scaleY * scaleY,
        startState.updateAngle, startState.angle + current.angle() - start.angle());
    callbacks.onItemDragged(item, state, current);
  }

  private static float ratio(float now, float then)
  {
    return then > 0 ? now / then : 1.0F;
  }
}
