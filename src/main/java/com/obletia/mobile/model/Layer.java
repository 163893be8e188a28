/*
 * Abstract base for a drawable layer, holding its bitmap, its bounds in double coordinates, a
 * transform matrix, a focus flag and two paints: a stroke paint and an eraser paint. Subclasses
 * supply the bitmap through getCanvasBitmap and may rebuild state by overriding setRectF. The
 * redraw and out-of-memory listeners are stored here for subclasses to call. Both constructors
 * call initPaint, so both paints exist before any subclass constructor body runs.
 */
package com.obletia.mobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public abstract class Layer {

	protected LayerRedrawListener mLayerRedrawListener;
	public Context mContext;
	protected OomListener oomListener;
	public Bitmap mBitmap;
	Paint paint;
	Paint erasurePaint;
	/**
	 * Eraser stroke width in pixels. Change it through setEarsureWidth so that erasurePaint picks
	 * up the new value.
	 */
	protected int earsureWidth = 10;
	protected int strokeWidth = 2;
	protected int strokeColor = Color.GREEN;
	public double mLeft;
	public double mTop;
	public double mRight;
	public double mBottom;
	public float mCanvasWidth;
	public float mCanvasHeight;
	public Bitmap mIconBitmap = null;
	/**
	 * Handed out by reference through getMatrix, and subclasses may replace the instance, so
	 * callers should not cache an old reference.
	 */
	public Matrix matrix = new Matrix();
	protected boolean isFouces = false;

	public Layer(Context context) {
		mContext = context;
		initPaint();
	}

	public Layer(Context context, double left, double top, double right,
			double bottom) {
		mContext = context;
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		initPaint();
	}

	public void setOomListener(OomListener listener) {
		oomListener = listener;
	}
	public void setLayerRedrawListener(LayerRedrawListener listener) {
		mLayerRedrawListener = listener;
	}
	public abstract Bitmap getCanvasBitmap(Canvas screen,float xoffest,float yoffest,boolean isprint);
	
	public int getEarsureWidth()
	{
		return earsureWidth;
	}
	public void setEarsureWidth(int width)
	{
		earsureWidth = width;
		erasurePaint.setStrokeWidth(earsureWidth);
	}
	/**
	 * The bounds 0 to 30 are only reported; setEarsureWidth does not clamp to them.
	 */
	public int getMaxEarsureWidth()
	{
		return 30;
	}
	public int getMinEarsureWidth()
	{
		return 0;
	}
	public Matrix getMatrix() {
		return matrix;
	}
	public void setFouces(boolean isfouces)
	{
		isFouces = isfouces;
	}
	public boolean isFouces()
	{
		return isFouces;
	}
	private void initPaint() {
		paint = new Paint();
		// 设置是否抗锯齿
		paint.setAntiAlias(true);
		// 设置颜色
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		erasurePaint = new Paint();
		erasurePaint.setAntiAlias(true);
		erasurePaint.setDither(true);
		erasurePaint.setColor(Color.TRANSPARENT);
		erasurePaint.setStyle(Paint.Style.STROKE);
		erasurePaint.setStrokeJoin(Join.ROUND);
		erasurePaint.setStrokeCap(Cap.ROUND);
		erasurePaint.setStrokeWidth(earsureWidth);
		// With CLEAR mode, strokes drawn with this paint set the covered pixels to fully
		// transparent, whatever colour is set above.
		erasurePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * Stores bounds and canvas size only; subclasses override this to rebuild their bitmap from
	 * the new size.
	 */
	public void setRectF(double left, double top, double right, double bottom,
			float canvaswidth, float canvasheight) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		mCanvasWidth = canvaswidth;
		mCanvasHeight = canvasheight;
	}

	/**
	 * Recycles the bitmap but keeps the reference, so mBitmap must not be drawn after this call.
	 */
	public void destoryBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	public Bitmap getIconBitmap() {
		return mIconBitmap;
	}

	/**
	 * Width and height come straight from the bounds; for example, left 10 and right 110 give a
	 * width of 100, and the result is negative if right is less than left.
	 */
	public double getWidth() {
		return mRight - mLeft;
	}

	public double getHeight() {
		return mBottom - mTop;
	}
}
