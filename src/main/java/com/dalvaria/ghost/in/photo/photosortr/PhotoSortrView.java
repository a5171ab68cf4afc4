package com.dalvaria.ghost.in.photo.photosortr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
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

/**
 * Items later in the list draw on top and are hit-tested first.
 */
public class PhotoSortrView
  extends View
  implements ItemManipulator.ManipulatorCallbacks<PhotoItem>
{
  public ArrayList<PhotoItem> items = new ArrayList();
  private ItemManipulator<PhotoItem> manipulator = new ItemManipulator(this);
  TouchPoint touchPoint = new TouchPoint();
  
  /**
   * Read as bits 0x1 and 0x2 in renderItem. cycleMode keeps the value in 0..2, so both bits are
   * never set together.
   */
  private int mode = 1;
  
  private Paint highlightPaint = new Paint();
  
  private int screenWidth;
  private int screenHeight;
  
  /**
   * Only this constructor creates gestureDetector, and onTouchEvent relies on it.
   */
  public PhotoSortrView(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, 0);
    this.gestureDetector = new GestureDetector(paramContext, new GestureListener());
  }
  
  GestureDetector gestureDetector;
  
  public PhotoSortrView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    
    Resources res = paramContext.getResources();
    // -256 is 0xFFFFFF00, opaque yellow.
    this.highlightPaint.setColor(-256);
    this.highlightPaint.setStrokeWidth(5.0F);
    this.highlightPaint.setStyle(Paint.Style.STROKE);
    this.highlightPaint.setAntiAlias(true);
    DisplayMetrics dm = res.getDisplayMetrics();
    // Screen size in the current orientation (2 = landscape)
    this.screenWidth = 
        (res.getConfiguration().orientation == 2 ? Math.max(dm.widthPixels, 
            dm.heightPixels) : Math.min(dm.widthPixels, 
            dm.heightPixels));
    this.screenHeight = 
        (res.getConfiguration().orientation == 2 ? Math.min(dm.widthPixels, 
            dm.heightPixels) : Math.max(dm.widthPixels, 
            dm.heightPixels));
  }
  
  public PhotoItem findItemAt(TouchPoint paramTouchPoint)
  {
    float f1 = paramTouchPoint.getX();
    float f2 = paramTouchPoint.getY();
    // Topmost item first
    int i = this.items.size() - 1;
    while (i >= 0)
    {
      // Every item must be a BitmapPhotoItem, or this cast throws. onItemDragged makes the same
      // assumption.
      PhotoItem localPhotoItem = (BitmapPhotoItem)this.items.get(i);
      if (localPhotoItem.containsPoint(f1, f2)) {
        return localPhotoItem;
      }
      i--;
    }
    return null;
  }
  
  public void renderItem(Object paramPhotoItem, ItemManipulator.ItemRenderer paramItemRenderer)
  {
    PhotoItem localPhotoItem = (PhotoItem)paramPhotoItem;
    float f1 = localPhotoItem.getCenterX();
    float f2 = localPhotoItem.getCenterY();
    // bool1 and bool2 are always opposites, both taken from bit 0x2. bool3 comes from bit 0x1.
    // Mode 1 gives true, false, true; mode 2 gives false, true, false.
    boolean bool1 = (this.mode & 0x2) == 0;
    // The mean of the two scales, for example 1.0 and 2.0 give 1.5.
    float f4 = (localPhotoItem.getScaleX() + localPhotoItem.getScaleY()) / 2.0F;
    boolean bool2 = (this.mode & 0x2) != 0;
    float f5 = localPhotoItem.getScaleX();
    float f6 = localPhotoItem.getScaleY();
    boolean bool3 = (this.mode & 0x1) != 0;
    paramItemRenderer.set(f1, f2, bool1, f4, bool2, f5, f6, bool3, localPhotoItem.getAngle());
  }
  
  public void setItems(Context paramContext, ArrayList<PhotoItem> paramArrayList)
  {
    // The list is kept by reference, so the caller sees later reordering and deletions.
    this.items = paramArrayList;
    Log.d("PhotoSortrView", "Width: " + getWidth());
    Log.d("PhotoSortrView", "Height: " + getHeight());
    int i = this.items.size();
    // Positions come from the screen size taken in the constructor, not from getWidth or
    // getHeight.
    if (i == 1) {
      ((PhotoItem)this.items.get(0)).load(paramContext, this.screenWidth/2, this.screenHeight/2);
    }
    else {
      // Scatter items randomly, keeping a 100px margin from the screen edges
      for (int j = 0; j < i; j++) {
        // Example: a screenWidth of 1080 gives x in [100, 980).
        double d1 = Math.random();
        double d2 = this.screenWidth - 200.0F;
        float k = (float)(d1 * d2) + 100.0F;
        double d3 = Math.random();
        double d4 = this.screenHeight - 200.0F;
        float m = (float)(d3 * d4) + 100.0F;
        ((PhotoItem)this.items.get(j)).load(paramContext, k, m);
      }
    }
  }
  
  public void onItemReleased(Object paramObject, TouchPoint paramTouchPoint)
  {
    PhotoItem localPhotoItem = (PhotoItem)paramObject;
    // Stored even when no item is held, so DeleteClickListener can look up the item under the last
    // touch.
    this.touchPoint.set(paramTouchPoint);
    if (localPhotoItem != null) {
      // Move the item to the top of the drawing order
      this.items.remove(localPhotoItem);
      this.items.add(localPhotoItem);
    }
    invalidate();
  }
  
  public boolean onItemDragged(Object paramObject, ItemManipulator.ItemRenderer paramItemRenderer, TouchPoint paramTouchPoint)
  {
    PhotoItem localPhotoItem = (PhotoItem)paramObject;
    this.touchPoint.set(paramTouchPoint);
    BitmapPhotoItem localBitmapPhotoItem = (BitmapPhotoItem)localPhotoItem;
    localBitmapPhotoItem.applyTransform(paramItemRenderer);
    invalidate();
    return true;
  }
  
  public boolean isBusy()
  {
    return false;
  }
  
  public void cycleMode()
  {
    // Cycles 1, 2, 0, 1 and so on.
    this.mode = ((this.mode + 1) % 3);
    invalidate();
  }
  
  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    int i = this.items.size();
    for (int j = 0; j < i; j++) {
      ((PhotoItem)this.items.get(j)).draw(paramCanvas);
    }
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // A double tap asks whether to delete the last touched item
    if ( (this.gestureDetector.onTouchEvent(paramMotionEvent)) && (this.items.size() > 0)) {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(getContext());
      localBuilder.setTitle("Delete");
      localBuilder.setMessage("Are you sure you want to delete").setCancelable(true).setPositiveButton("Yes", new DeleteClickListener(this)).setNegativeButton("No", new CancelClickListener(this));
      AlertDialog localAlertDialog = localBuilder.create();
      localAlertDialog.show();
    }
    // Every event still reaches the manipulator, the double tap included.
    return this.manipulator.onTouchEvent(paramMotionEvent);
  }
  
  private class GestureListener
	  extends GestureDetector.SimpleOnGestureListener
	{
	  @Override
	  public boolean onDoubleTap(MotionEvent paramMotionEvent)
	  {
	    return true;
	  }
	}
}
