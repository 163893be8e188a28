/*
 * Draws a picture-frame layer from a Shape. initShape turns the shape's first object into an outer
 * outline `path`, made of cubic spline segments or straight polyline segments. When a frame photo
 * is loaded and the shape has more than one object, it also builds an inner outline `path2`,
 * centred inside the outer one. onDrawBitmap renders onto `mBitmap`, which is three times the
 * layer size, using `drawOffsetX`/`drawOffsetY` from initOffset. Without a photo the outline is
 * stroked; with one, the ring between the two outlines is filled with the tiled photo, and a small
 * icon bitmap is redrawn each time. setArtFrameShape runs initShape, initOffset and onDrawBitmap
 * in that order, because each step reads state the one before it sets.
 */
package com.obletia.mobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.TextUtils;

import java.io.InputStream;

public class ArtFrameLayer4 extends Layer implements LayerOnGesture {

	private Shape mShape;
	/**
	 * The outer and inner shape objects, and the bounds of the paths built from them in shape
	 * coordinates before any offset.
	 */
	ShapeObj shapeObj1, shapeObj2;
	android.graphics.RectF shapeRect1, shapeRect2;
	
	public ArtFrameLayer4(Context context) {
		// 构造函数
		super(context);
	}

	public ArtFrameLayer4(Context context, double left, double top, double right, double bottom) {
		// 构造函数
		super(context, left, top, right, bottom);
		// The cast applies to the ceiling before multiplying, e.g. a width of 100.4 gives 101 * 3
		// = 303.
		canvasWidth = (int)Math.ceil(right - left) * 3;
		canvasHeight = (int)Math.ceil(bottom - top) * 3;
	}

	// Rotation is not applied: the coordinate is returned unchanged
	private float getmRotationAngleX(float centerx, float centery, float x, float y, float angle) {
		return x;
	}

	private float getmRotationAngleY(float centerx, float centery, float x, float y, float angle) {
		return y;
	}
	
	public enum PhotoMode {
		TileMode, ScaleMode
	}

	/**
	 * Index into mShapeObjs of the object used as the inner outline; setArtFrameShape resets it to
	 * 1.
	 */
	private int mFrameWidthIndex = 1;
	private Bitmap mFramePhotoBitmap;
	private String mFramePhoto;
	/**
	 * Read only by the icon drawing in drawIconBitmap.
	 */
	private PhotoMode mPhotoMode = PhotoMode.TileMode;
	/**
	 * Repeats the frame photo in both directions, so any fill area is covered.
	 */
	private BitmapShader bitmapShader;

    /**
     * Shift from shape coordinates onto the enlarged canvas, set by initOffset and applied to the
     * paths in onDrawBitmap.
     */
    private float drawOffsetX = 0, drawOffsetY = 0;
	private float mRotationAngle = 0;
	/**
	 * When true, onDrawBitmap paints white over everything outside the outline, or over everything
	 * outside the inner outline when a photo is set.
	 */
	private boolean isClipContent = false;
	
	public void setIsClipContent(boolean isclip){
		isClipContent = isclip;
		onDrawBitmap();
	}

	/**
	 * Rebuilds path and path2 from scratch; with no shape objects it returns early and leaves the
	 * paths and mBitmap untouched.
	 */
	private void initShape() {
		if (mShape != null && mShape.mShapeObjs != null && mShape.mShapeObjs.size() > 0) {		
 			path.reset();
 			path2.reset();	
 			shapeObj1 = mShape.mShapeObjs.get(0);
			double frameWidth1 = shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left;
			double frameHeight1 = shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top;
			
			float xoffset = 0, yoffset = 0;
			float tempx, tempy;
			float center1x = (float) ((shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left) / 2);
			float center1y = (float) ((shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top) / 2);
			// A spline needs at least four points: moveTo point 0, then each full group of three
			// is control, control, end. With 8 points, i takes 3 and 6 (points 1–6), and point 7
			// is left unused.
			if (mShape.type.equals("SPLINE") && shapeObj1.mPoints != null && shapeObj1.mPoints.size() > 3) {
				tempx = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(0).x,
						(float) shapeObj1.mPoints.get(0).y, mRotationAngle);
				tempy = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(0).x,
						(float) shapeObj1.mPoints.get(0).y, mRotationAngle);

				path.moveTo(xoffset + tempx, yoffset + tempy);
				for (int i = 3; i < shapeObj1.mPoints.size(); i += 3) {
					float point1x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(i - 2).x,
							(float) shapeObj1.mPoints.get(i - 2).y, mRotationAngle);
					float point1y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(i - 2).x,
							(float) shapeObj1.mPoints.get(i - 2).y, mRotationAngle);
					
					float point2x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(i - 1).x,
							(float) shapeObj1.mPoints.get(i - 1).y, mRotationAngle);
					float point2y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(i - 1).x,
							(float) shapeObj1.mPoints.get(i - 1).y, mRotationAngle);
					
					float point3x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(i).x,
							(float) shapeObj1.mPoints.get(i).y, mRotationAngle);
					float point3y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(i).x,
							(float) shapeObj1.mPoints.get(i).y, mRotationAngle);
					
					path.cubicTo(xoffset + point1x, yoffset + point1y, xoffset + point2x, yoffset + point2y,
							xoffset + point3x, yoffset + point3y);
				}
				// Only the spline branch fills the regions; the bounds are rounded down to whole
				// pixels for the clip.
				shapeRect1 = new android.graphics.RectF();
				path.computeBounds(shapeRect1, true);
				region.setPath(path, new Region((int) shapeRect1.left, (int) shapeRect1.top, (int) shapeRect1.right,
					        (int) shapeRect1.bottom));
				// The inner outline is built only when a photo is loaded; mFrameWidthIndex must be
				// a valid index into mShapeObjs.
				if (mFramePhotoBitmap != null && mShape.mShapeObjs.size() > 1) // SPLINE
				{
					shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex);
					float center2x = (float) ((shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left) / 2);
					float center2y = (float) ((shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top) / 2);
					
					double frameWidth2 = shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left;
					double frameHeight2 = shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top;
					// Centres the inner object inside the outer one, e.g. outer width 200 and
					// inner width 160 shift the inner points by 20.
					float xoffset2 = (float) ((frameWidth1 - frameWidth2) / 2);
					float yoffset2 = (float) ((frameHeight1 - frameHeight2) / 2);
					
					tempx = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(0).x,
							(float) shapeObj2.mPoints.get(0).y, mRotationAngle);
					tempy = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(0).x,
							(float) shapeObj2.mPoints.get(0).y, mRotationAngle);
					
					path2.moveTo(xoffset2 + tempx, yoffset2 + tempy);
					for (int i = 3; i < shapeObj2.mPoints.size(); i += 3) {
						float point1x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(i - 2).x,
								(float) shapeObj2.mPoints.get(i - 2).y, mRotationAngle);
						float point1y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(i - 2).x,
								(float) shapeObj2.mPoints.get(i - 2).y, mRotationAngle);
						
						float point2x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(i - 1).x,
								(float) shapeObj2.mPoints.get(i - 1).y, mRotationAngle);
						float point2y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(i - 1).x,
								(float) shapeObj2.mPoints.get(i - 1).y, mRotationAngle);
						
						float point3x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(i).x,
								(float) shapeObj2.mPoints.get(i).y, mRotationAngle);
						float point3y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(i).x,
								(float) shapeObj2.mPoints.get(i).y, mRotationAngle);
						
						path2.cubicTo(xoffset2 + point1x, yoffset2 + point1y, xoffset2 + point2x, yoffset2 + point2y,
								xoffset2 + point3x, yoffset2 + point3y);
					}
					shapeRect2 = new android.graphics.RectF();
					path2.computeBounds(shapeRect2, true);
					region2.setPath(path2, new Region((int) shapeRect2.left, (int) shapeRect2.top, (int) shapeRect2.right,
					        (int) shapeRect2.bottom));
					// shapeRect1 was computed before this, so it keeps the outer bounds only,
					// while path now also holds the inner contour.
					path.addPath(path2);
				}				
			}

			// Straight segments through every point, needing at least two; the polyline branch
			// does not append path2 to path.
			if (mShape.type.equals("POLYLINE") && shapeObj1.mPoints != null && shapeObj1.mPoints.size() > 1) {
				tempx = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(0).x,
						(float) shapeObj1.mPoints.get(0).y, mRotationAngle);
				tempy = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(0).x,
						(float) shapeObj1.mPoints.get(0).y, mRotationAngle);

				path.moveTo(xoffset + tempx, yoffset + tempy);
				for (int i = 1; i < shapeObj1.mPoints.size(); i++) {
					tempx = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(i).x,
							(float) shapeObj1.mPoints.get(i).y, mRotationAngle);
					tempy = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(i).x,
							(float) shapeObj1.mPoints.get(i).y, mRotationAngle);
					path.lineTo(xoffset + tempx, yoffset + tempy);
				}
				shapeRect1 = new android.graphics.RectF();
				path.computeBounds(shapeRect1, true);

				if (mFramePhotoBitmap != null && mShape.mShapeObjs.size() > 1) // POLYLINE
				{
					shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex);
					float center2x = (float) ((shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left) / 2);
					float center2y = (float) ((shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top) / 2);
					
					double frameWidth2 = shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left;
					double frameHeight2 = shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top;
					float xoffset2 = (float) ((frameWidth1 - frameWidth2) / 2);
					float yoffset2 = (float) ((frameHeight1 - frameHeight2) / 2);

					tempx = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(0).x,
							(float) shapeObj2.mPoints.get(0).y, mRotationAngle);
					tempy = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(0).x,
							(float) shapeObj2.mPoints.get(0).y, mRotationAngle);

					path2.moveTo(xoffset2 + tempx, yoffset2 + tempy);
					for (int i = 1; i < shapeObj2.mPoints.size(); i++) {
						tempx = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(i).x,
								(float) shapeObj2.mPoints.get(i).y, mRotationAngle);
						tempy = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(i).x,
								(float) shapeObj2.mPoints.get(i).y, mRotationAngle);
						
						path2.lineTo(xoffset2 + tempx, yoffset2 + tempy);
					}
					shapeRect2 = new android.graphics.RectF();
					path2.computeBounds(shapeRect2, true);
				}
			}
			// The canvas bitmap is replaced on every rebuild, so its size follows the latest
			// canvasWidth and canvasHeight.
			if(mBitmap != null)
				mBitmap.recycle();
				
			mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
	    }
	}

	/**
	 * Needs shapeRect1 from initShape. The matrix is replaced by a shift of minus the layer size,
	 * and the draw offset is the layer size plus half the spare room. Example: layer width 100 and
	 * shape width 60 give drawOffsetX 100 + 20 = 120, so a path starting at x 0 spans 120–180 on
	 * the 300-wide canvas.
	 */
	private void initOffset() {
		matrix = new Matrix();
		float width = (float) getWidth();
		float height = (float) getHeight();
		drawOffsetX = width;
		drawOffsetY = height;
		matrix.postTranslate(-width, -height);

		float h = (float) getHeight();
		float w = (float) getWidth();
		float xxx = (w - shapeRect1.width()) / 2;
		float yyy = (h - shapeRect1.height()) / 2;
		drawOffsetX += xxx;
		drawOffsetY += yyy;
	}
	
	@Override
	public void setRectF(double left, double top, double right, double bottom, float canvaswidth, float canvasheight){
		// Only the size fields change here; mBitmap keeps its old size until initShape runs again.
		super.setRectF(left, top, right, bottom, canvaswidth, canvasheight);
		canvasWidth = (int)Math.ceil(right - left) * 3;
		canvasHeight = (int)Math.ceil(bottom - top) * 3;
	}

	/**
	 * Loads the photo from the app assets; the old bitmap is recycled and dropped first, so an
	 * empty name leaves no photo. Load failures are printed and also leave no photo.
	 */
	public void setArtFramePhoto(String photo) {
		mFramePhoto = photo;		
		if (mFramePhotoBitmap != null)
			mFramePhotoBitmap.recycle();		
		mFramePhotoBitmap = null;
		if (!TextUtils.isEmpty(mFramePhoto)) {
			try (InputStream is = mContext.getAssets().open(photo)) {
				mFramePhotoBitmap = BitmapFactory.decodeStream(is);
				bitmapShader = new BitmapShader(mFramePhotoBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				mRotationAngle = 0;
				// The photo enables the inner outline, so the paths are rebuilt before the redraw.
				initShape();
				onDrawBitmap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks which shape object becomes the inner outline, then rebuilds and redraws.
	 */
	public void setFrameWidthIndex(int index) {
		mFrameWidthIndex = index;
		initShape();
		onDrawBitmap();
	}

	public void setArtFrameShape(Shape shape) {
		mShape = shape;
		mRotationAngle = 0;
		mFrameWidthIndex = 1;
		initShape();
		initOffset();
		onDrawBitmap();
	}

	public Shape getArtFrameShape() {
		return mShape;
	}
	
	/**
	 * Returns the bitmap cached by the last onDrawBitmap; the arguments are ignored.
	 */
	@Override
	public Bitmap getCanvasBitmap(Canvas screen, float xoffest, float yoffest, boolean isprint){
		return mBitmap;
	}

	/**
	 * Expects initShape to have run, so that mBitmap and shapeRect1 exist. The offset copies are
	 * written to drawPath1 and drawPath2, so path and path2 stay in shape coordinates for the icon
	 * drawing.
	 */
	public synchronized Bitmap onDrawBitmap() {
		if (mShape != null && mShape.mShapeObjs != null && mShape.mShapeObjs.size() > 0) {
			Canvas mCanvas = new Canvas();
			
			mCanvas.setBitmap(mBitmap);
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawPath1.reset();
			drawPath2.reset();
			double tempwidth = shapeRect1.width();
			double tempheight = shapeRect1.height();

			path.offset(drawOffsetX, drawOffsetY, drawPath1);	
			path2.offset(drawOffsetX, drawOffsetY, drawPath2);
			
			// paint is shared across calls, so colour, style and shader are reset before each
			// branch.
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);
			// With clipping on, everything outside the outline is filled white first, and the
			// outline is then stroked in black.
			if (mFramePhotoBitmap == null) {
				if(isClipContent){
					mCanvas.clipPath(drawPath1, Region.Op.DIFFERENCE);
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					mCanvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.STROKE);
				}
				mCanvas.drawPath(drawPath1, paint);
			}
			else {	
				// Removing the inner outline leaves only the ring for the photo fill; with a
				// single shape object path2 is empty, so nothing is removed and the whole outline
				// is filled.
				mCanvas.clipPath(drawPath2, Region.Op.DIFFERENCE);

				if(isClipContent){
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					paint.setXfermode(null);
					mCanvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);
				}
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setShader(bitmapShader);
				mCanvas.drawPath(drawPath1, paint);	
			}
				
			// The icon is refreshed before the listener hears about the redraw.
			drawIconBitmap();
			if (this.mLayerRedrawListener != null)
				this.mLayerRedrawListener.onRedrawAction();		
			
			return mBitmap;
		}
		// No shape objects means nothing is drawn and null is returned.
		return null;
	}	

	/**
	 * The icon is sized to the outer bounds, rounded up (59.2 becomes 60), and uses the unshifted
	 * paths. With a photo it tiles the photo inside the ring and strokes both outlines; otherwise
	 * it strokes only the outer outline, 5 px wide.
	 */
	private void drawIconBitmap() {
		if (mIconBitmap != null)
			mIconBitmap.recycle();
		mIconBitmap = null;
		mIconBitmap = Bitmap.createBitmap((int) Math.ceil(shapeRect1.width()), (int) Math.ceil(shapeRect1.height()),
				Bitmap.Config.ARGB_8888);
		
		if (mShape != null && mShape.mShapeObjs != null && mShape.mShapeObjs.size() > 0) {
			Canvas mCanvas = new Canvas();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			
			mCanvas.setBitmap(mIconBitmap);
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			double frameWidth = shapeRect1.width();
			double frameHeight = shapeRect1.height();
	
			mCanvas.clipPath(path);	
			if (mFramePhotoBitmap != null) {
				mCanvas.clipPath(path2, Region.Op.DIFFERENCE);
				drawBitmapOnPhotoMode(mCanvas, mFramePhotoBitmap, 0, 0, (float)frameWidth, (float)frameHeight, mPhotoMode, paint);
				mCanvas.drawPath(path2, paint);
			}
			mCanvas.drawPath(path, paint);	
			mCanvas.save();
		}
	}

	/**
	 * Selection is a plain flag; isSelected ignores the touch point.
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

	/**
	 * Only the matrix moves; nothing is redrawn, and false is returned.
	 */
	@Override
	public boolean onMoveed(float x, float y) {
		matrix.postTranslate(x, y);
		return false;
	}

	@Override
	public boolean onRatotion(float angle, PointF mid) {
		matrix.postRotate(angle, mid.x, mid.y);
		return false;
	}

	/**
	 * The remaining gesture and undo callbacks take no action and return false.
	 */
	@Override
	public boolean onScale(float scale, PointF mid) {
		return false;
	}

	@Override
	public boolean onLineStart(PointF point, GestureEvent event) {
		return false;
	}

	@Override
	public boolean onLine(PointF point, GestureEvent event) {
		return false;
	}

	@Override
	public boolean onLineEnd(PointF point, GestureEvent event) {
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
	
	/**
	 * Tiles start at 0 and continue while the start is at most the size. Example: width 250 with a
	 * 100-px bitmap draws at 0, 100 and 200, so the last tile overruns and the canvas clip trims
	 * it.
	 */
	private void drawBitmapOnPhotoMode(Canvas canvas, Bitmap bitmap, float xoffset, float yoffset, float width, float height, PhotoMode mode, Paint paint)
	{
		if (canvas != null && bitmap != null) {
			if (mode == PhotoMode.TileMode) {
				int bitmapw = bitmap.getWidth();
				int bitmaph = bitmap.getHeight();
				for (float yy = 0; yy <= height; yy += bitmaph) {
					for (float xx = 0; xx <= width; xx += bitmapw) {
						canvas.drawBitmap(bitmap, xoffset + xx, yoffset + yy, paint);
					}
				}
			}
			if (mode == PhotoMode.ScaleMode) {
			}
		}		
	}
	/**
	 * Shape-coordinate outlines; the regions are filled only for splines.
	 */
	Path path = new Path();
	Region region = new Region();
	Path path2 = new Path();
	Region region2 = new Region();	
	
	/**
	 * Copies of path and path2 shifted by the draw offset, rebuilt on each draw.
	 */
	Path drawPath1 = new Path();
	Path drawPath2 = new Path();
	/**
	 * Size of mBitmap, three times the layer rect.
	 */
	private int canvasWidth, canvasHeight;
}
