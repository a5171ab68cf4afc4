/*
 * Shows a list of photo items, scatters them on load, and lets the user move them by touch through
 * an ItemManipulator that calls back into renderItem, onItemDragged and onItemReleased. The items
 * list is also the drawing order: onDraw paints it by index so later items cover earlier ones, a
 * released item is moved to the end, and findItemAt searches from the end. Each drag or release
 * stores its position in touchPoint, which the delete dialog raised by a double tap uses to pick
 * the item to remove.
 */
package com.dalvaria.ghost.in.photo.photosortr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalvaria.ghost.in.photo.touch.BitmapPhotoItem;
import com.dalvaria.ghost.in.photo.touch.ItemManipulator;
import com.dalvaria.ghost.in.photo.touch.ItemManipulator.TouchPoint;
import com.dalvaria.ghost.in.photo.touch.PhotoItem;

import java.util.ArrayList;

public class PhotoSortrView
  extends View
  implements ItemManipulator.ManipulatorCallbacks<PhotoItem>
{
  public ArrayList<PhotoItem> items = new ArrayList<>();
  private ItemManipulator<PhotoItem> manipulator = new ItemManipulator<>(this);
  /**
   * Last touch position from the manipulator callbacks; read by DeleteClickListener when the user
   * confirms a delete.
   */
  TouchPoint touchPoint = new TouchPoint();
  
  /**
   * Selects which transform parts renderItem lets the manipulator change; cycleMode steps it
   * through 1, 2, 0 and back to 1.
   */
  private int mode = 1;
  
  private Paint highlightPaint = new Paint();
  
  private int screenWidth;
  private int screenHeight;
  
  public PhotoSortrView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    this.gestureDetector = new GestureDetector(context, new GestureListener());
  }
  
  GestureDetector gestureDetector;
  
  public PhotoSortrView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    
    Resources res = context.getResources();
    this.highlightPaint.setColor(Color.YELLOW);
    this.highlightPaint.setStrokeWidth(5.0F);
    this.highlightPaint.setStyle(Paint.Style.STROKE);
    this.highlightPaint.setAntiAlias(true);
    DisplayMetrics dm = res.getDisplayMetrics();
    // Screen size in the current orientation
    this.screenWidth = 
        (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(dm.widthPixels, 
            dm.heightPixels) : Math.min(dm.widthPixels, 
            dm.heightPixels));
    this.screenHeight = 
        (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(dm.widthPixels, 
            dm.heightPixels) : Math.max(dm.widthPixels, 
            dm.heightPixels));
  }
  
  /**
   * Searches from the end of the list because onDraw paints the last item last; returns null when
   * no item contains the point.
   */
  public PhotoItem findItemAt(TouchPoint point)
  {
    float x = point.getX();
    float y = point.getY();
    // Topmost item first
    int i = this.items.size() - 1;
    while (i >= 0)
    {
      PhotoItem item = this.items.get(i);
      if (item.containsPoint(x, y)) {
        return item;
      }
      i--;
    }
    return null;
  }
  
  public void renderItem(Object object, ItemManipulator.ItemRenderer renderer)
  {
    PhotoItem item = (PhotoItem)object;
    // updateScale and updateScaleXY are always opposites, both taken from bit 0x2. updateAngle
    // comes from bit 0x1. Mode 1 gives true, false, true; mode 2 gives false, true, false.
    boolean updateScale = (this.mode & 0x2) == 0;
    // Uniform scale is the mean of the two axes, e.g. scaleX 1.2 and scaleY 0.8 give 1.0.
    float scale = (item.getScaleX() + item.getScaleY()) / 2.0F;
    boolean updateScaleXY = (this.mode & 0x2) != 0;
    // Mode 0 gives true, false, false: uniform scaling only, with no rotation.
    boolean updateAngle = (this.mode & 0x1) != 0;
    renderer.set(item.getCenterX(), item.getCenterY(), updateScale, scale, updateScaleXY,
        item.getScaleX(), item.getScaleY(), updateAngle, item.getAngle());
  }
  
  public void setItems(Context context, ArrayList<PhotoItem> items)
  {
    this.items = items;
    Log.d("PhotoSortrView", "Width: " + getWidth());
    Log.d("PhotoSortrView", "Height: " + getHeight());
    int count = this.items.size();
    // A single item goes to the screen center; an empty list loads nothing.
    if (count == 1) {
      this.items.get(0).load(context, this.screenWidth/2, this.screenHeight/2);
    }
    else {
      // Scatter items randomly, keeping a 100px margin from the screen edges
      for (int i = 0; i < count; i++) {
        // Example: screenWidth 1080 gives x in the range 100 to just under 980.
        float x = (float)(Math.random() * (this.screenWidth - 200.0F)) + 100.0F;
        float y = (float)(Math.random() * (this.screenHeight - 200.0F)) + 100.0F;
        this.items.get(i).load(context, x, y);
      }
    }
  }
  
  public void onItemReleased(Object object, TouchPoint point)
  {
    PhotoItem item = (PhotoItem)object;
    // Recorded even when no item was released, so a later delete looks at this position.
    this.touchPoint.set(point);
    if (item != null) {
      // Move the item to the top of the drawing order
      this.items.remove(item);
      this.items.add(item);
    }
    invalidate();
  }
  
  public boolean onItemDragged(Object object, ItemManipulator.ItemRenderer renderer, TouchPoint point)
  {
    BitmapPhotoItem item = (BitmapPhotoItem)object;
    this.touchPoint.set(point);
    // The item takes its new transform from the renderer, then the view redraws to show it.
    item.applyTransform(renderer);
    invalidate();
    return true;
  }
  
  public boolean isBusy()
  {
    return false;
  }
  
  public void cycleMode()
  {
    this.mode = ((this.mode + 1) % 3);
    invalidate();
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    int count = this.items.size();
    for (int i = 0; i < count; i++) {
      this.items.get(i).draw(canvas);
    }
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    // A double tap asks whether to delete the last touched item
    if ( (this.gestureDetector.onTouchEvent(event)) && (this.items.size() > 0)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle("Delete");
      // Yes removes the item at touchPoint through DeleteClickListener; No only dismisses the
      // dialog.
      builder.setMessage("Are you sure you want to delete").setCancelable(true).setPositiveButton("Yes", new DeleteClickListener(this)).setNegativeButton("No", new CancelClickListener(this));
      AlertDialog dialog = builder.create();
      dialog.show();
    }
    return this.manipulator.onTouchEvent(event);
  }
  
  private class GestureListener
	  extends GestureDetector.SimpleOnGestureListener
	{
	  @Override
	  public boolean onDoubleTap(MotionEvent event)
	  {
	    return true;
	  }
	}
}
