/*
 * Holds the text, size, typeface and colour, and re-renders into its bitmap through reDraw after
 * each setter; reDraw then notifies the inherited redraw listener. setRectF must run before any
 * text can show, because reDraw does nothing while there is no bitmap. Drags, rotation and scale
 * change the inherited matrix rather than redrawing. The "line width" members carry the text size
 * here, from 10 to 100 with 40 as the default, and the line and undo/redo callbacks all return
 * false.
 */
package com.obletia.mobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.obletia.mobile.R;
import com.obletia.mobile.widget.CustomSurfaceView;

/**
 * Text layer: draws one line of text, straight or along an arc, into its own bitmap, which the
 * surface places through the matrix.
 */
public class TextLayer extends Layer implements LayerOnGesture, LayerOnDraw {

	public enum TextType {
		Normal, Arc
	}

	/**
	 * The distance in touch-event pixels that a finger must travel from the down point before a
	 * touch counts as a drag rather than a tap.
	 */
	private static final int TOUCH_SLOP = 10;
	private TextType mType;
	private String mText;
	/**
	 * Starts at 40, the value getDefaultLineWidth reports.
	 */
	private int textSize = 40;
	private Typeface mTypeface = Typeface.DEFAULT;
	private Paint textPaint = new Paint();
	/**
	 * A single canvas is reused, bound again to each new bitmap in setRectF.
	 */
	Canvas mCanvas = new Canvas();
	private int canvasWidth;
	private int canvasHeight;

	public TextLayer(Context context, TextType type) {
		super(context);
		mType = type;
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The toolbar icon depends on the type: ic_text2 for Arc, ic_text1 for Normal.
		mIconBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				type == TextType.Arc ? R.drawable.ic_text2 : R.drawable.ic_text1);
	}

	public TextType getType() {
		return mType;
	}

	@Override
	public void setRectF(double left, double top, double right, double bottom,
			float canvaswidth, float canvasheight) {
		super.setRectF(left, top, right, bottom, canvaswidth, canvasheight);
		// Square bitmap of the larger side, as LineLayer sizes its own.
		canvasWidth = (int) (getWidth() > getHeight() ? getWidth() : getHeight());
		canvasHeight = canvasWidth;
		if (mBitmap != null) {
			// The old bitmap is recycled before being replaced, so resizing does not hold two
			// bitmaps.
			mBitmap.recycle();
		}
		try {
			mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mBitmap = null;
			if (oomListener != null)
				oomListener.OutOfMemoryErrorCallBack(this);
			return;
		}
		// The canvas must be bound to the new bitmap before reDraw draws into it.
		mCanvas.setBitmap(mBitmap);
		reDraw();
	}

	/**
	 * Clears the bitmap and draws the text centred on the paper area: Normal on one line, Arc
	 * along the upper half of a circle. Empty text leaves the bitmap clear.
	 */
	private void reDraw() {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		// CLEAR mode wipes every pixel to fully transparent, so the old text does not show under
		// the new one.
		mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		if (mText != null && mText.length() > 0) {
			textPaint.setColor(strokeColor);
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(mTypeface);
			// The centre comes from the layer's rectangle, not the square bitmap: a 300 x 200 rect
			// gives a 300 x 300 bitmap with the text centred at (150, 100).
			float cx = (float) (getWidth() / 2);
			float cy = (float) (getHeight() / 2);
			if (mType == TextType.Arc) {
				// The radius is a third of the smaller side, so 200 gives a radius of about 66.
				float r = (float) (Math.min(getWidth(), getHeight()) / 3);
				Path path = new Path();
				// A sweep of 180 degrees starting at 180 runs from the left point over the top to
				// the right, so the text reads left to right across the upper half.
				path.addArc(new android.graphics.RectF(cx - r, cy - r, cx + r, cy + r), 180, 180);
				mCanvas.drawTextOnPath(mText, path, 0, 0, textPaint);
			} else {
				// Ascent is negative, so with ascent -37 and descent 9 the baseline is cy + 14,
				// which puts the glyphs' vertical middle on cy.
				float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2;
				mCanvas.drawText(mText, cx, baseline, textPaint);
			}
		}
		// The listener is also called when the text is empty, so a cleared bitmap is repainted
		// too.
		if (mLayerRedrawListener != null) {
			mLayerRedrawListener.onRedrawAction();
		}
	}

	@Override
	public Bitmap getCanvasBitmap(Canvas screen, float xoffest, float yoffest,
			boolean isprint) {
		return mBitmap;
	}

	@Override
	public Bitmap getIconBitmap() {
		return mIconBitmap;
	}

	private float x_down;
	private float y_down;
	private float lastX;
	private float lastY;
	private boolean isMoved = false;
	private boolean isDown = false;

	/**
	 * A drag beyond the slop moves the text; a tap (down and up in place) asks the surface for the
	 * keyboard, whose typed text comes back through setText. Moves and ups without a down of their
	 * own (the rest of a touch that closed a drawer) are ignored.
	 */
	public boolean onTouchEvent(MotionEvent event, CustomSurfaceView view) {
		// ACTION_MASK removes the pointer index; pointer-down and pointer-up match no case and
		// leave the state as it is.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				x_down = event.getX();
				y_down = event.getY();
				lastX = x_down;
				lastY = y_down;
				isMoved = false;
				isDown = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isDown) {
					break;
				}
				// The slop is measured from the down point. Once crossed, isMoved stays true until
				// the finger lifts.
				if (!isMoved && (Math.abs(event.getX() - x_down) > TOUCH_SLOP
						|| Math.abs(event.getY() - y_down) > TOUCH_SLOP)) {
					isMoved = true;
				}
				if (isMoved) {
					// Each move translates by the change since the previous event, not since the
					// down, so the offsets add up to the total drag.
					onMoveed(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap is a down with no drag before the up.
				if (isDown && !isMoved) {
					view.requestFocus();
					view.showInput();
				}
				isMoved = false;
				isDown = false;
				break;
		}
		// Every event is reported as consumed.
		return true;
	}

	boolean isSelected = false;

	@Override
	public boolean isSelected(float x, float y) {
		// The point is not consulted; the result is whatever setSelected last stored.
		return isSelected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}

	@Override
	public boolean onMoveed(float distanceX, float distanceY) {
		matrix.postTranslate(distanceX, distanceY);
		return false;
	}

	@Override
	public boolean onRatotion(float angle, PointF mid) {
		matrix.postRotate(angle, mid.x, mid.y);
		return false;
	}

	@Override
	public boolean onScale(float newScale, PointF mid) {
		matrix.postScale(newScale, newScale);
		return false;
	}

	@Override
	public boolean onLineStart(PointF mid, GestureEvent event) {
		return false;
	}

	@Override
	public boolean onLine(PointF mid, GestureEvent event) {
		return false;
	}

	@Override
	public boolean onLineEnd(PointF mid, GestureEvent event) {
		return false;
	}

	@Override
	public boolean onBackupAction() {
		return false;
	}

	@Override
	public boolean onForwardAction() {
		return false;
	}

	@Override
	public void setText(String text) {
		mText = text;
		reDraw();
	}

	@Override
	public String getText() {
		return mText;
	}

	@Override
	public void setPaintTypeface(Typeface typeface) {
		mTypeface = typeface;
		reDraw();
	}

	@Override
	public Typeface getPaintTypeface() {
		return mTypeface;
	}

	@Override
	public void setLineWidth(int width) {
		// The size is stored as given; callers keep it between getMinLineWidth and
		// getMaxLineWidth.
		textSize = width;
		reDraw();
	}

	@Override
	public int getDefaultLineWidth() {
		return 40;
	}

	@Override
	public int getMaxLineWidth() {
		return 100;
	}

	@Override
	public int getMinLineWidth() {
		return 10;
	}

	@Override
	public int getLineWidth() {
		return textSize;
	}

	@Override
	public void setStrokeColor(int color) {
		// strokeColor is inherited; the redraw applies the new colour to the text at once.
		strokeColor = color;
		reDraw();
	}

	@Override
	public int getStrokeColor() {
		return strokeColor;
	}
}
