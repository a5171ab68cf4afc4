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

/**
 * Dims everything outside a centred crop rectangle and outlines the rectangle with a dashed
 * border.
 */
public class CropOverlay
  extends View
{
  private Paint borderPaint;
  private int borderThickness;
  private float cropHeight;
  private Rect cropRect;
  private float cropWidth;
  private Rect[] exteriorRects;
  private Paint exteriorPaint;
  
  public CropOverlay(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initialize();
  }
  
  public CropOverlay(Context context, AttributeSet paramAttributeSet, int paramInt)
  {
    super(context, paramAttributeSet, paramInt);
    initialize();
  }
  
  private void initialize() {
    Resources resources = getContext().getResources();
    cropWidth = resources.getDimension(R.dimen.crop_width);
    cropHeight = resources.getDimension(R.dimen.crop_height);
    // Rounded once so the stroke width and both dash lengths use the same whole pixel value.
    borderThickness = Math.round(resources
        .getDimension(R.dimen.crop_border_thickness));
    Paint localPaint1 = new Paint();
    localPaint1.setColor(resources.getColor(R.color.crop_border));
    localPaint1.setStyle(Paint.Style.STROKE);
    // Dashed border: dash as long as the border is thick, gap twice that
    float [] intervals =  new float[2];
    intervals[0] = borderThickness;
    intervals[1] = borderThickness * 2;
    localPaint1.setPathEffect(new DashPathEffect(
        intervals, 0.0F));
    localPaint1.setStrokeWidth(this.borderThickness);
    this.borderPaint = localPaint1;
    Paint localPaint2 = new Paint();
    localPaint2.setColor(resources.getColor(R.color.crop_exterior));
    localPaint2.setStyle(Paint.Style.FILL);
    this.exteriorPaint = localPaint2;
  }
  
  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    // The geometry is built on the first draw, when the view size is known, and is never
    // recomputed after that.
    if (this.cropRect == null)
    {
      this.cropRect = new Rect();
      // Example: a 1080 px wide view with a 600 px crop width gives left 240 and right 840.
      this.cropRect.left = Math
          .round(getWidth() / 2.0F - this.cropWidth / 2.0F);
      this.cropRect.top = Math.round(getHeight() / 2.0F - this.cropHeight / 2.0F);
      this.cropRect.right = (this.cropRect.left + Math.round(this.cropWidth));
      this.cropRect.bottom = (this.cropRect.top + Math
          .round(this.cropHeight));
      // Four bands tile the view around the crop without overlapping it: a full-width strip above,
      // the left and right sides, and a full-width strip below.
      Rect localRect1 = new Rect();
      localRect1.left = 0;
      localRect1.top = 0;
      localRect1.right = getWidth();
      localRect1.bottom = this.cropRect.top;
      Rect localRect2 = new Rect();
      localRect2.left = 0;
      localRect2.top = localRect1.bottom;
      localRect2.right = this.cropRect.left;
      localRect2.bottom = this.cropRect.bottom;
      Rect localRect3 = new Rect();
      localRect3.left = this.cropRect.right;
      localRect3.top = localRect1.bottom;
      localRect3.right = getWidth();
      localRect3.bottom = this.cropRect.bottom;
      Rect localRect4 = new Rect();
      localRect4.top = this.cropRect.bottom;
      localRect4.left = 0;
      localRect4.right = getWidth();
      localRect4.bottom = getHeight();
      this.exteriorRects = new Rect[] { localRect1, localRect2,
          localRect3, localRect4 };
    }
    // The border is drawn first, so the outer half of the stroke is painted over by the exterior
    // fill.
    paramCanvas.drawRect(this.cropRect, this.borderPaint);
    Rect [] rects = this.exteriorRects;
    for (int i=0;i<rects.length;i++)
    {
      paramCanvas.drawRect(rects[i], this.exteriorPaint);
    }
  }
}
