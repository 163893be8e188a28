/*
 * Image layer that holds a photo bitmap, either loaded from a file path or given directly, and
 * places it inside the layer bounds using the transform matrix. Each setRectF reloads the image
 * and builds a fresh matrix that centres it, shrinking it to fit if it is larger than the bounds.
 * It then makes a 50 by 50 icon and asks the listener to redraw. Move, rotate and scale gestures
 * post further transforms onto that matrix, while stroke and undo gestures are ignored.
 */
package com.obletia.mobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public class PhotoLayer extends Layer implements LayerOnGesture {
	String imagePath;
	public PhotoLayer(Context context, String imagepath) {
		super(context);
		imagePath = imagepath;
	}

	public PhotoLayer(Context context,Bitmap bitmap) {
		super(context);
		mBitmap=bitmap;
	}
	
	public PhotoLayer(Context context, String imagepath, double left,
			double top, double right, double bottom) {
		super(context, left, top, right, bottom);
		imagePath = imagepath;
	}

	@Override
	public void setRectF(double left, double top, double right, double bottom,
			float canvaswidth, float canvasheight) {
		super.setRectF(left, top, right, bottom, canvaswidth, canvasheight);
		init();
	}

	int bitmapWidth;
	int bitmapHeight;

	private void init() {
		// With neither a path nor a bitmap there is nothing to place, so the matrix and icon are
		// left untouched.
		if (imagePath == null && mBitmap == null) {
			return;
		}
		if (imagePath != null) {
			try {
				// A path takes priority: the file is decoded again on every call, replacing any
				// bitmap passed in.
				mBitmap = BitmapFactory.decodeFile(imagePath);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if(oomListener!=null)
					oomListener.OutOfMemoryErrorCallBack(this);
				return;
			}
		}
		if (mBitmap != null) {
			float layerHeight = (float) (getHeight());

			float layerWidth = (float) (getWidth());

			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			bitmapWidth = width;
			bitmapHeight = height;
			matrix = new Matrix();
			// The smaller ratio is used so that both sides fit. For example, a 2000 by 1000 image
			// in 500 by 500 bounds scales by min(0.25, 0.5) = 0.25 to 500 by 250, then shifts down
			// 125 to centre it.
			if (width > layerWidth || height > layerHeight) {
				float scaleXY = 0;
				if (width > layerWidth && height > layerHeight) {
					if (layerWidth / width < layerHeight / height) {
						scaleXY = layerWidth / width;
					} else {
						scaleXY = layerHeight / height;
					}
				} else if (width > layerWidth) {

					scaleXY = layerWidth / width;
				} else {
					scaleXY = layerHeight / height;
				}
				float offsetx = (layerWidth - width * scaleXY) / 2;
				float offsety = (layerHeight - height * scaleXY) / 2;
				matrix.postScale(scaleXY, scaleXY);
				matrix.postTranslate(offsetx, offsety);

			} else {
				// An image that fits keeps its size and is only centred, so both offsets are zero
				// or positive.
				float offsetx = (layerWidth - width) / 2;
				float offsety = (layerHeight - height) / 2;
				matrix.postTranslate(offsetx, offsety);
			}
			if(mIconBitmap!=null)
			{
				mIconBitmap.recycle();
			}
			mIconBitmap = null;
			mIconBitmap = Bitmap.createScaledBitmap(mBitmap, 50, 50, false);
			if(mLayerRedrawListener!=null)
			{
				mLayerRedrawListener.onRedrawAction();
			}
		}
	}

	@Override
	public Bitmap getCanvasBitmap(Canvas screen, float xoffest, float yoffest,
			boolean isprint) {

		return mBitmap;
	}

	/**
	 * Selection is a flag set from outside; isSelected ignores the touch point.
	 */
	boolean isSelected = false;

	@Override
	public boolean isSelected(float x, float y) {
		return isSelected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}

	@Override
	public boolean onMoveed(float distanceX, float distanceY) {
		// Gestures post onto the matrix, so each one applies in screen space after the fit
		// transform, and a later setRectF discards them all.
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
		matrix.postScale(newScale, newScale, mid.x, mid.y);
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
}
