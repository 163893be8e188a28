/*
 * Freehand drawing layer that draws strokes from onLineStart, onLine and onLineEnd segment by
 * segment into an offscreen square bitmap. Each stroke uses the stroke paint or the clearing
 * eraser paint, depending on the gesture mode. Each finished stroke is stored with a copy of its
 * paint in a history list. Undo moves the last stroke to a redo list and redo moves it back; both
 * clear the bitmap and replay every stored stroke. setRectF resizes from the bounds and rebuilds
 * the bitmap, discarding the drawn pixels.
 */
package com.obletia.mobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;

import com.obletia.mobile.R;

import java.util.ArrayList;

public class LineLayer extends Layer implements LayerOnGesture, LayerOnDraw {
	/**
	 * Points of the stroke in progress. It is null between strokes, so onLine and onLineEnd do
	 * nothing until onLineStart has run.
	 */
	private ArrayList<PointF> mLine;
	private float drawOffsetX = 0.0f;
	private float drawOffsetY = 0.0f;
	/**
	 * Finished strokes in draw order; replaying them onto a cleared bitmap reproduces the layer.
	 */
	private ArrayList<DrawEvent> mLineList = new ArrayList<DrawEvent>();
	/**
	 * Undone strokes, with the most recent undo at index 0. Any new stroke clears this list, so
	 * redo works only straight after undo.
	 */
	private ArrayList<DrawEvent> mBackList = new ArrayList<DrawEvent>();
	Canvas mCanvas = new Canvas();
	/**
	 * Bitmap side length: the larger of the bounds' width and height, truncated. For example,
	 * bounds of 300.7 by 200 give a 300 by 300 bitmap.
	 */
	private int canvasWidth;
	private int canvasHeight;

	/**
	 * Leaves the canvas size and bitmap unset; setRectF must run before this layer has a bitmap to
	 * draw into.
	 */
	public LineLayer(Context context) {
		super(context);
		paint.setColor(strokeColor);
	}

	public LineLayer(Context context, double left, double top, double right,
			double bottom) {
		super(context, left, top, right, bottom);
		canvasWidth = (int) (getWidth() > getHeight() ? getWidth() : getHeight());
		canvasHeight = canvasWidth;
		paint.setColor(strokeColor);
		init();
	}

	@Override
    public void setStrokeColor(int color)
    {
		strokeColor = color;
		paint.setColor(strokeColor);
    }
	@Override
    public int getStrokeColor()
    {
		return strokeColor;
    }
	@Override
	public void setRectF(double left, double top, double right, double bottom,
			float canvaswidth, float canvasheight) {
		super.setRectF(left, top, right, bottom, canvaswidth, canvasheight);
		canvasWidth = (int) (getWidth() > getHeight() ? getWidth() : getHeight());
		canvasHeight = canvasWidth;
		// Rebuilding recycles the old bitmap, so all drawn pixels are lost while both stroke lists
		// are kept.
		init();
	}

	/**
	 * Recycles any old bitmap before allocating, and resets offsets. On out-of-memory the listener
	 * is told and the layer is left without bitmap, icon or clear canvas.
	 */
	private void init() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		drawOffsetX = 0.0f;
		drawOffsetY = 0.0f;
		try {
			mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mBitmap = null;
			mCanvas.setBitmap(null);
			if(oomListener != null)
				oomListener.OutOfMemoryErrorCallBack(this);
			return;
		}
		initIconBitmap();
		resetCanvas();
	}

	@Override
	public Bitmap getIconBitmap() {

		return mIconBitmap;
	}

	private void initIconBitmap() {
		mIconBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_layer_line);
	}

	public void resetCanvas() {
		// Switches the shared paint to FILL; setLineWidth sets it back to STROKE.
		paint.setStyle(Style.FILL);
		mCanvas.setBitmap(mBitmap);
		// CLEAR mode wipes every pixel to transparent, regardless of the colour passed.
		mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		// 保存
		mCanvas.save();
		refreshIconBitmap();
	}

	public void refreshIconBitmap() {

	}

	@Override
	public Bitmap getCanvasBitmap(Canvas screen, float xoffest, float yoffest,
			boolean isprint) {
		return mBitmap;
	}

	@Override
	public boolean isSelected(float x, float y) {
		return false;
	}

	@Override
	public void setSelected(boolean selected) {
	}

	@Override
	public boolean onMoveed(float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onRatotion(float angle, PointF mid) {
		return false;
	}

	@Override
	public boolean onScale(float newScale, PointF mid) {
		return false;
	}

	/**
	 * Starts a new point list and drops any unfinished stroke; a single point draws nothing.
	 */
	@Override
	public boolean onLineStart(PointF mid, GestureEvent event) {
		mLine = new ArrayList<PointF>();
		mLine.add(mid);
		return false;
	}

	@Override
	public boolean onLine(PointF mid, GestureEvent event) {
		if (mLine != null) {
			mLine.add(mid);
			// Only the newest segment, from the previous point to this one, is drawn, so each call
			// costs one drawLine.
			drawLine(mLine, event);
		}
		return false;
	}

	@Override
	public boolean onLineEnd(PointF mid, GestureEvent event) {
		if (mLine != null) {
			mLine.add(mid);
			drawLine(mLine, event);
			// The point list and the paint are copied, so later width or colour changes do not
			// alter how this stroke is replayed.
			DrawEvent aDrawEvent = new DrawEvent();
			aDrawEvent.line.addAll(mLine);
			aDrawEvent.mode = event;
			// Any mode other than LINE is stored with the eraser paint.
			if (event == GestureEvent.LINE) {
				aDrawEvent.paint = new Paint(paint);
			} else {
				aDrawEvent.paint = new Paint(erasurePaint);
			}
			mLineList.add(aDrawEvent);
			// A new stroke invalidates the redo history.
			mBackList.clear();
			refreshIconBitmap();
			mLine = null;
		}
		return false;
	}

	@Override
	public boolean onBackupAction() {
		if (mLineList != null && mLineList.size() > 0) {
			int size = mLineList.size();
			// Inserting at index 0 makes onForwardAction restore the most recently undone stroke
			// first. For example, undoing C and then B gives [B, C], and redo takes B.
			mBackList.add(0, mLineList.get(size - 1));
			mLineList.remove(size - 1);
			// A single stroke cannot be removed from the pixels, so the bitmap is cleared and
			// every remaining stroke is replayed with its saved paint.
			mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			for (int N = 0; N < mLineList.size(); N++) {
				reDrawLine(mLineList.get(N).line, mLineList.get(N).mode,
						mLineList.get(N).paint);
			}
		}
		return false;
	}

	private void reDrawLine(ArrayList<PointF> line, GestureEvent event,
			Paint paint) {
		if (line != null && mCanvas != null) {
			int size = line.size();

			if (size > 1) {
				// 构建一个足够大的动态数组，存储需要绘制的点。
				float[] pts = new float[(size - 1) * 4];
				for (int N = 0; N <= size - 2; N++) {
					pts[N * 4] = drawOffsetX + line.get(N).x;
					pts[N * 4 + 1] = drawOffsetX + line.get(N).y;
					pts[N * 4 + 2] = drawOffsetX + line.get(N + 1).x;
					pts[N * 4 + 3] = drawOffsetX + line.get(N + 1).y;
				}
				mCanvas.drawLines(pts, paint);
			}
		}
	}

	@Override
	public boolean onForwardAction() {
		if (mBackList != null && mBackList.size() > 0) {
			// The stroke is appended at the end, so it is replayed last and lands on top, as when
			// it was first drawn.
			mLineList.add(mBackList.get(0));
			mBackList.remove(0);
			mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			for (int N = 0; N < mLineList.size(); N++) {
				reDrawLine(mLineList.get(N).line, mLineList.get(N).mode,
						mLineList.get(N).paint);
			}
		}
		return false;
	}

	private void drawLine(ArrayList<PointF> line, GestureEvent event) {
		// 若临时容器中的点个数大于1
		int size = mLine.size();
		if (size > 1) {
			// Modes other than LINE and ERASURE draw nothing here, although onLineEnd still stores
			// them with the eraser paint.
			if (event == GestureEvent.LINE) {
				mCanvas.drawLine(drawOffsetX
						+ mLine.get(size - 2).x, drawOffsetY
						+ mLine.get(size - 2).y, drawOffsetX
						+ mLine.get(size - 1).x, drawOffsetY
						+ mLine.get(size - 1).y, paint);
			} else if (event == GestureEvent.ERASURE) {
				mCanvas.drawLine(drawOffsetX
						+ mLine.get(size - 2).x, drawOffsetY
						+ mLine.get(size - 2).y, drawOffsetX
						+ mLine.get(size - 1).x, drawOffsetY
						+ mLine.get(size - 1).y, erasurePaint);
			}
		}
	}

	/**
	 * One finished stroke: its points, its gesture mode and a private copy of the paint it was
	 * drawn with.
	 */
	public class DrawEvent {
		public ArrayList<PointF> line = new ArrayList<PointF>();
		public GestureEvent mode;
		public Paint paint;
		public boolean isDraw = true;
	}
	@Override
	public void setLineWidth(int width) {
		strokeWidth = width;
		// Restores STROKE style, which resetCanvas changes to FILL.
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	/**
	 * These limits are only reported; setLineWidth does not clamp to them.
	 */
	@Override
	public int getDefaultLineWidth() {
		return 2;
	}

	@Override
	public int getMaxLineWidth() {
		return 10;
	}

	@Override
	public int getMinLineWidth() {
		return 0;
	}

	@Override
	public int getLineWidth() {
		return strokeWidth;
	}

	@Override
	public void setText(String text) {
		
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public void setPaintTypeface(Typeface typeface) {
		
	}

	@Override
	public Typeface getPaintTypeface() {
		return null;
	}
}
