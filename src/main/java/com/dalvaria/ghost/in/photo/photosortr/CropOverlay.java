/*
 * Draws a crop frame centered in the view: a dashed border around the crop rectangle and four
 * filled bands over everything outside it. Sizes and colors come from resources in initialize,
 * which both constructors call. The rectangles need the laid-out width and height, so onDraw
 * builds them once on its first call and reuses them on every later draw.
 */
package com.dalvaria.ghost.in.photo.photosortr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalvaria.ghost.in.photo.R;

public class CropOverlay
  extends View
{
  private Paint borderPaint;
  private int borderThickness;
  private float cropHeight;
  /**
   * Null until the first onDraw, which fills exteriorRects at the same time.
   */
  private Rect cropRect;
  private float cropWidth;
  private Rect[] exteriorRects;
  private Paint exteriorPaint;
  
  public CropOverlay(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize();
  }
  
  public CropOverlay(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initialize();
  }
  
  private void initialize() {
    Resources resources = getContext().getResources();
    cropWidth = resources.getDimension(R.dimen.crop_width);
    cropHeight = resources.getDimension(R.dimen.crop_height);
    // Rounded to whole pixels because it also sets the dash lengths and the stroke width.
    borderThickness = Math.round(resources
        .getDimension(R.dimen.crop_border_thickness));
    this.borderPaint = new Paint();
    this.borderPaint.setColor(resources.getColor(R.color.crop_border));
    this.borderPaint.setStyle(Paint.Style.STROKE);
    // Dashed border: dash as long as the border is thick, gap twice that
    this.borderPaint.setPathEffect(new DashPathEffect(
        new float[] {borderThickness, borderThickness * 2}, 0.0F));
    this.borderPaint.setStrokeWidth(this.borderThickness);
    this.exteriorPaint = new Paint();
    this.exteriorPaint.setColor(resources.getColor(R.color.crop_exterior));
    this.exteriorPaint.setStyle(Paint.Style.FILL);
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.cropRect == null)
    {
      this.cropRect = new Rect();
      // Example: a 1080x1920 view with a 600x400 crop gives left 240, top 760, right 840, bottom
      // 1160.
      this.cropRect.left = Math
          .round(getWidth() / 2.0F - this.cropWidth / 2.0F);
      this.cropRect.top = Math.round(getHeight() / 2.0F - this.cropHeight / 2.0F);
      this.cropRect.right = (this.cropRect.left + Math.round(this.cropWidth));
      this.cropRect.bottom = (this.cropRect.top + Math
          .round(this.cropHeight));
      // The four bands tile the area outside cropRect without overlap: above and below span the
      // full width, while the side bands cover only the crop's height between them.
      Rect above = new Rect();
      above.left = 0;
      above.top = 0;
      above.right = getWidth();
      above.bottom = this.cropRect.top;
      Rect leftSide = new Rect();
      leftSide.left = 0;
      leftSide.top = above.bottom;
      leftSide.right = this.cropRect.left;
      leftSide.bottom = this.cropRect.bottom;
      Rect rightSide = new Rect();
      rightSide.left = this.cropRect.right;
      rightSide.top = above.bottom;
      rightSide.right = getWidth();
      rightSide.bottom = this.cropRect.bottom;
      Rect below = new Rect();
      below.top = this.cropRect.bottom;
      below.left = 0;
      below.right = getWidth();
      below.bottom = getHeight();
      this.exteriorRects = new Rect[] { above, leftSide,
          rightSide, below };
    }
    // The exterior is drawn after the border, so the bands paint over the half of the stroke that
    // lies outside cropRect.
    canvas.drawRect(this.cropRect, this.borderPaint);
    for (Rect rect : this.exteriorRects)
    {
      canvas.drawRect(rect, this.exteriorPaint);
    }
  }
}
