/*
 * Builds a picture frame from a Shape: the first shape object's points become the outer outline,
 * drawn as cubic Bézier segments for SPLINE or straight segments for POLYLINE. Once a frame photo
 * is loaded, the shape object at mFrameWidthIndex becomes an inner outline centered inside the
 * outer one. onDrawBitmap renders into a bitmap three times the layer size: it clips to the outer
 * outline, cuts out the inner one, tiles the photo over the band left between them, draws both
 * outlines, then renders a bounds-sized icon and notifies the redraw listener. The setters share
 * path, shapeRect1 and the draw offsets, so initShape must run before initOffset and onDrawBitmap,
 * which both read shapeRect1. Move and rotate gestures only accumulate into matrix.
 */
package com.obletia.mobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Region.Op;
import android.text.TextUtils;

import java.io.InputStream;

public class ArtFrameLayer3 extends Layer implements LayerOnGesture
{
	private String mFramePhoto;
	private Bitmap mFramePhotoBitmap;
	private Shape mShape;
	
	/**
	 * Index into mShape.mShapeObjs of the inner outline; setArtFrameShape resets it to 1, so by
	 * default the second object is used.
	 */
	private int mFrameWidthIndex = 1;
	
	private PhotoMode mPhotoMode = PhotoMode.TileMode;
	
	/**
	 * Where the shape path's origin lands inside mBitmap; set by initOffset and added to path and
	 * path2 at draw time.
	 */
	private float drawOffsetX = 0;
	private float drawOffsetY = 0;	
	private float mRotationAngle = 0;
	private boolean isClipContent = false;
	
    ShapeObj shapeObj1;
    ShapeObj shapeObj2;
    
    RectF shapeRect1;
	RectF shapeRect2;
	
	/**
	 * Outer outline in shape coordinates. onDrawBitmap copies it with the offset into drawPath1,
	 * so this path itself never moves and repeated draws do not drift.
	 */
	Path path = new Path();
	Region region = new Region();
	
	/**
	 * Inner outline; empty unless a photo bitmap and a second shape object existed at the last
	 * initShape.
	 */
	Path path2 = new Path();
	Region region2 = new Region();
	
	Path drawPath1 = new Path();
	Path drawPath2 = new Path();
	
	boolean isSelected = false;
	
	private int canvasWidth;
	private int canvasHeight;
	
	public enum PhotoMode
	{
		TileMode,
		ScaleMode,
	}
	
	public ArtFrameLayer3(Context context)
	{
		super(context);
	}
	
	public ArtFrameLayer3(Context context, double left, double top, double right, double bottom)
	{
		super(context, left, top,  right, bottom);
	
		// The int cast applies before the multiply: a width of 100.4 gives ceil 101, then 303
		// pixels, three layer widths.
		canvasWidth = (int) Math.ceil(right - left) *3;
		canvasHeight = (int) Math.ceil(bottom - top) * 3;
	}
	
	// Rotation is not applied: the coordinate is returned unchanged.
	private float getmRotationAngleX(float centerx, float centery, float x, float y, float angle){	   
		    return x;
	}
	
	private float getmRotationAngleY(float centerx, float centery, float x, float y, float angle){
		return y;
	}
	
	
	public void setIsClipContent(boolean isclip)
	{
		isClipContent = isclip;
	}
	
	/**
	 * Rebuilds path and path2 with their bounds, and replaces mBitmap with a fresh canvasWidth by
	 * canvasHeight bitmap, discarding earlier rendering. Does nothing when mShape is null or has
	 * no objects. If the type is neither SPLINE nor POLYLINE, the paths stay empty and shapeRect1
	 * keeps its previous value.
	 */
	private void initShape()
	{
		if(mShape != null) {
			if(mShape.mShapeObjs != null && mShape.mShapeObjs.size() > 0)
			{	
			  path.reset();
			  path2.reset();
			  
			  shapeObj1 = mShape.mShapeObjs.get(0);
			 
			  double frameWidth1 = shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left;
			  double frameHeight1 = shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top;
			  
			  float offsetX = 0;
			  float offsetY = 0;
			  float centerx = (float)((shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left) / 2.0);
			  float centery = (float)((shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top) / 2.0);
			  
			  float pointx = 0;
			  float pointy = 0;
			  
			  // Points are a start point followed by triples of control, control, end. Each step i
			  // = 3, 6, ... turns points i-2..i into one cubic segment. With 8 points the segments
			  // use points 1-3 and 4-6, and point 7 is ignored. At least four points are needed
			  // for one segment.
			  if(mShape.type.equals("SPLINE") && (shapeObj1.mPoints != null) && shapeObj1.mPoints.size() > 3)  
			  {			  			  
				  pointx = getmRotationAngleX(centerx, centery, (float)shapeObj1.mPoints.get(0).x, (float)shapeObj1.mPoints.get(0).y, mRotationAngle);
				  pointy = getmRotationAngleY(centerx, centery, (float)shapeObj1.mPoints.get(0).x, (float)shapeObj1.mPoints.get(0).y, mRotationAngle);
				  path.moveTo(offsetX + pointx, offsetY + pointy);				 			
				  for(int i =3; i < shapeObj1.mPoints.size(); i = i +3)
				  {	
				  	  
					   float po1x = getmRotationAngleX(centerx, centery, (float)shapeObj1.mPoints.get(i-2).x, (float)shapeObj1.mPoints.get(i-2).y, mRotationAngle);
					   float po1y = getmRotationAngleY(centerx, centery, (float)shapeObj1.mPoints.get(i-2).x, (float)shapeObj1.mPoints.get(i-2).y, mRotationAngle);
					  
					   float po2x = getmRotationAngleX(centerx, centery, (float)shapeObj1.mPoints.get(i-1).x, (float)shapeObj1.mPoints.get(i-1).y, mRotationAngle);
					   float po2y = getmRotationAngleY(centerx, centery, (float)shapeObj1.mPoints.get(i-1).x, (float)shapeObj1.mPoints.get(i-1).y, mRotationAngle);
					   
					   float po3x = getmRotationAngleX(centerx, centery, (float)shapeObj1.mPoints.get(i).x, (float)shapeObj1.mPoints.get(i).y, mRotationAngle);
					   float po3y = getmRotationAngleY(centerx, centery, (float)shapeObj1.mPoints.get(i).x, (float)shapeObj1.mPoints.get(i).y, mRotationAngle);
					   
					   
					   path.cubicTo(offsetX + po1x, offsetY + po1y, offsetX + po2x, offsetY + po2y, offsetX + po3x, offsetY + po3y);
				  }
				  
				  shapeRect1 = new RectF();
				  path.computeBounds(shapeRect1, true);
				  // The region's clip is the path bounds truncated to ints.
				  region.setPath(path, new Region((int)shapeRect1.left, (int)shapeRect1.top,(int)shapeRect1.right, (int)shapeRect1.bottom));
						  		  	
				  // The inner outline is built only when a photo is loaded, which is why
				  // setArtFramePhoto calls initShape after decoding. mFrameWidthIndex must be
				  // below the object count here, or get throws.
				  if(mFramePhotoBitmap != null && mShape.mShapeObjs.size() > 1)
				  {
						  shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex); 
						  float centerx2 = (float)((shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left)/2.0);
						  float centery2 = (float)((shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top)/2.0);
						  double frameWidth2 = shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left;
						  double frameHeight2 = shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top;
						  // Shifts the inner outline by half the difference of the two bound-rect
						  // sizes: an outer width of 200 and an inner width of 160 give offsetX
						  // 20.
						  offsetX = (float)((frameWidth1 - frameWidth2)/2.0);
						  offsetY = (float)((frameHeight1 - frameHeight2)/2.0);
						  pointx = getmRotationAngleX(centerx2, centery2, (float)shapeObj2.mPoints.get(0).x, (float)shapeObj2.mPoints.get(0).y, mRotationAngle);
						  pointy = getmRotationAngleY(centerx2, centery2, (float)shapeObj2.mPoints.get(0).x, (float)shapeObj2.mPoints.get(0).y, mRotationAngle);
						  path2.moveTo(offsetX + pointx, offsetY + pointy);								 			
						  for(int i =3; i < shapeObj2.mPoints.size(); i = i +3)
						  {
							  
							   float po1x = getmRotationAngleX(centerx2, centery2, (float)shapeObj2.mPoints.get(i-2).x, (float)shapeObj2.mPoints.get(i-2).y, mRotationAngle);
							   float po1y = getmRotationAngleY(centerx2, centery2, (float)shapeObj2.mPoints.get(i-2).x, (float)shapeObj2.mPoints.get(i-2).y, mRotationAngle);
							  
							   float po2x = getmRotationAngleX(centerx2, centery2, (float)shapeObj2.mPoints.get(i-1).x, (float)shapeObj2.mPoints.get(i-1).y, mRotationAngle);
							   float po2y = getmRotationAngleY(centerx2, centery2, (float)shapeObj2.mPoints.get(i-1).x, (float)shapeObj2.mPoints.get(i-1).y, mRotationAngle);
							   
							   float po3x = getmRotationAngleX(centerx2, centery2, (float)shapeObj2.mPoints.get(i).x, (float)shapeObj2.mPoints.get(i).y, mRotationAngle);
							   float po3y = getmRotationAngleY(centerx2, centery2, (float)shapeObj2.mPoints.get(i).x, (float)shapeObj2.mPoints.get(i).y, mRotationAngle);
							   
							   path2.cubicTo(offsetX + po1x, offsetY + po1y, offsetX + po2x, offsetY + po2y, offsetX + po3x, offsetY + po3y);
						  }
						  
						  shapeRect2 = new RectF();
						  path2.computeBounds(shapeRect2, true);
						  region2.setPath(path2, new Region((int)shapeRect2.left, (int)shapeRect2.top,(int)shapeRect2.right, (int)shapeRect2.bottom));
				  }
			  }
			  
			  // A polyline starts with moveTo at the first point, then adds lineTo for each later
			  // point, so it needs at least two points.
			  if(mShape.type.equals("POLYLINE") && (shapeObj1.mPoints != null) && shapeObj1.mPoints.size() > 1)  
			  {
				  pointx = getmRotationAngleX(centerx, centery, (float)shapeObj1.mPoints.get(0).x, (float)shapeObj1.mPoints.get(0).y, mRotationAngle);
				  pointy = getmRotationAngleY(centerx, centery, (float)shapeObj1.mPoints.get(0).x, (float)shapeObj1.mPoints.get(0).y, mRotationAngle);
				  path.moveTo(offsetX + pointx, offsetY + pointy);				 			
				  for(int i =1; i < shapeObj1.mPoints.size(); i++){
				   
					   pointx = getmRotationAngleX(centerx, centery, (float)shapeObj1.mPoints.get(i).x, (float)shapeObj1.mPoints.get(i).y, mRotationAngle);
					   pointy = getmRotationAngleY(centerx, centery, (float)shapeObj1.mPoints.get(i).x, (float)shapeObj1.mPoints.get(i).y, mRotationAngle);
					  
					   path.lineTo(offsetX + pointx, offsetY + pointy);
				  }
				  
				  shapeRect1 = new RectF();
				  path.computeBounds(shapeRect1, true);	
				  
				  if(mFramePhotoBitmap != null && mShape.mShapeObjs.size() > 1)
				  {
						  shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex); 
						  float centerx2 = (float)((shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left)/2.0);
						  float centery2 = (float)((shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top)/2.0);
						  double frameWidth2 = shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left;
						  double frameHeight2 = shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top;
						  offsetX = (float)((frameWidth1 - frameWidth2)/2.0);
						  offsetY = (float)((frameHeight1 - frameHeight2)/2.0);
						  
						  pointx = getmRotationAngleX(centerx2, centery2, (float)shapeObj2.mPoints.get(0).x, (float)shapeObj2.mPoints.get(0).y, mRotationAngle);
						  pointy = getmRotationAngleY(centerx2, centery2, (float)shapeObj2.mPoints.get(0).x, (float)shapeObj2.mPoints.get(0).y, mRotationAngle);
						  path2.moveTo(offsetX + pointx, offsetY + pointy);							  
						  
						  for(int i =1; i < shapeObj2.mPoints.size(); i++){
							  
							   pointx = getmRotationAngleX(centerx2, centery2, (float)shapeObj2.mPoints.get(i).x, (float)shapeObj2.mPoints.get(i).y, mRotationAngle);
							   pointy = getmRotationAngleY(centerx2, centery2, (float)shapeObj2.mPoints.get(i).x, (float)shapeObj2.mPoints.get(i).y, mRotationAngle);
							  
							   path2.lineTo(offsetX + pointx, offsetY + pointy);
						  }
						  
						  shapeRect2 = new RectF();
						  path2.computeBounds(shapeRect2, true);
				  }
			  }
			  
			  // Recycle the old render bitmap before replacing it so its pixel memory is released.
			  if(mBitmap != null) {
					mBitmap.recycle();
			  }
			  mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Config.ARGB_8888);
			}
		 }
	}
	
	/**
	 * Requires shapeRect1 from a successful initShape. With a layer width of 100 and a shape 60
	 * wide, drawOffsetX = 100 + (100 - 60) / 2 = 120, which centers the shape in the middle third
	 * of the triple-size bitmap when getWidth matches the width used for canvasWidth.
	 */
	private void initOffset()
	{
		 // Replacing matrix discards earlier move and rotate gestures.
		 matrix = new Matrix();
		 float x = (float) getWidth();
		 float y = (float) getHeight();
		 drawOffsetX = x;
		 drawOffsetY = y;
		 // Translating by minus the layer size maps bitmap point (width, height) back to the
		 // origin.
		 matrix.postTranslate(-x, -y);
		 float h = (float) getHeight();
		 float w = (float) getWidth();
		 float xxx = (w - shapeRect1.width())/2;
		 float yyy = (h - shapeRect1.height())/2;
		 
		 drawOffsetX +=xxx;
		 drawOffsetY +=yyy;
	}
	
	
	@Override
	public void setRectF(double left, double top, double right, double bottom, float canvaswidth, float canvasheight) {
		super.setRectF(left, top, right, bottom,  canvaswidth, canvasheight);
		// Only the size is recomputed; mBitmap keeps its old size until initShape next runs.
		canvasWidth = (int) Math.ceil(right - left) *3;
		canvasHeight = (int) Math.ceil(bottom - top) * 3;		

	}
	
	/**
	 * Loads the photo from app assets by path. The old bitmap is recycled first, so an empty name
	 * leaves the frame without a photo, though nothing is redrawn until a later call. A failure to
	 * open or decode is printed and swallowed.
	 */
	public void setArtFramePhoto(String photo) {
		mFramePhoto = photo;
		if(mFramePhotoBitmap != null) {
			mFramePhotoBitmap.recycle();
			mFramePhotoBitmap = null;
		}
		
		if(!TextUtils.isEmpty(mFramePhoto)) {
			try (InputStream is = mContext.getAssets().open(photo)) {
				mFramePhotoBitmap = BitmapFactory.decodeStream(is);
				// After decoding, rotation is reset, the shape is rebuilt so the inner outline
				// exists, and the frame is redrawn.
				mRotationAngle = 0;
				initShape();
				onDrawBitmap();				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Picks which shape object forms the inner outline. initOffset is not rerun because it depends
	 * only on the outer bounds, which do not change.
	 */
	public void setFrameWidthIndex(int index)
	{
		mFrameWidthIndex = index;
		initShape();
		onDrawBitmap();
	}
	
	/**
	 * Resets rotation and width index, then runs the three steps in their required order: paths
	 * and bounds, offsets from those bounds, render.
	 */
	public void setArtFrameShape(Shape shape) {
		mShape = shape;
		mRotationAngle = 0;
		mFrameWidthIndex = 1;
		initShape();
		initOffset();
		onDrawBitmap();
	}
	
	public Shape getArtFrameShape()
	{
		return mShape;
	}
	
	@Override
	public Bitmap getCanvasBitmap(Canvas screen, float xoffest, float yoffest, boolean isprint) {
		return mBitmap;
	}	
	
	/**
	 * Returns null without drawing when there is no shape or it has no objects; otherwise it
	 * redraws mBitmap in place and returns it.
	 */
	public synchronized Bitmap onDrawBitmap()
	{
		
		if(mShape == null) {
			return null;
		}
		
		if( mShape.mShapeObjs == null || mShape.mShapeObjs.size() <= 0)
		{
			return null; 
		}
		Canvas mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmap);
		// CLEAR mode wipes every pixel to transparent; drawing TRANSPARENT in the default mode
		// would leave the old content visible.
		mCanvas.drawColor(Color.TRANSPARENT,Mode.CLEAR);
		
		drawPath1.reset();
		drawPath2.reset();
		
		double frameWidth = shapeRect1.width();
		double frameHeight = shapeRect1.height();
		
		path.offset(drawOffsetX, drawOffsetY, drawPath1);		
		mCanvas.clipPath(drawPath1);
		
		if(mFramePhotoBitmap != null)
		{
			path2.offset(drawOffsetX, drawOffsetY, drawPath2);
			// DIFFERENCE removes the inner outline from the outer clip, leaving the band between
			// the two outlines where the photo shows.
			mCanvas.clipPath(drawPath2, Op.DIFFERENCE);
			drawBitmapOnPhotoMode(mCanvas, mFramePhotoBitmap, drawOffsetX, drawOffsetY, (float)frameWidth, (float)frameHeight, mPhotoMode, paint);
			// Outlines are drawn after the photo, with the inherited paint, so they sit on top of
			// it.
			mCanvas.drawPath(drawPath2, paint);
		}
		mCanvas.drawPath(drawPath1, paint);
		
		drawIconBitmap();
		
		
		// The listener is called only after both the render and the icon are finished.
		if(mLayerRedrawListener != null) {
			mLayerRedrawListener.onRedrawAction();
		}
		
		return mBitmap; 
	}
	
	/**
	 * Draws the same frame into a new bitmap sized to the outer bounds, rounded up, using shape
	 * coordinates without the draw offset. A local 5-pixel stroke paint draws both the photo and
	 * the outlines. The previous icon is recycled on every call.
	 */
	private void drawIconBitmap()
	{
		if(mIconBitmap != null)
		{
			mIconBitmap.recycle();
		}
		mIconBitmap = null;
		mIconBitmap = Bitmap.createBitmap((int)Math.ceil(shapeRect1.width()),  (int)Math.ceil(shapeRect1.height()), Config.ARGB_8888);
		if(mShape == null)
		{	
			return;
		}
		if(mShape.mShapeObjs == null || mShape.mShapeObjs.size() <= 0)
		{
			return;
		}
		
		Canvas mCanvas = new Canvas();
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(5);
		
		mCanvas.setBitmap(mIconBitmap);
		mCanvas.drawColor(Color.TRANSPARENT,Mode.CLEAR);
		
		double frameWidth = shapeRect1.width();
		double frameHeight = shapeRect1.height();
		
		mCanvas.clipPath(path);
		
		if(mFramePhotoBitmap != null)
		{
			mCanvas.clipPath(path2, Op.DIFFERENCE);
			drawBitmapOnPhotoMode(mCanvas, mFramePhotoBitmap, 0, 0, (float)frameWidth, (float)frameHeight, mPhotoMode, paint);
			mCanvas.drawPath(path2, paint);
		}
		
		
		mCanvas.drawPath(path, paint);
		mCanvas.save();
		
	}
	
	@Override
	public boolean isSelected(float downX, float downY) {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public boolean onMoveed(float offX, float offY) {
		// The translation accumulates onto matrix; the render bitmap is not redrawn.
		matrix.postTranslate(offX, offY);
		return false;
	}

	@Override
	public boolean onRatotion(float angle, PointF mid) {		
		// Rotation about mid accumulates into matrix; mRotationAngle is left unchanged.
		matrix.postRotate(angle, mid.x, mid.y);
		return false;
	}

	@Override
	public boolean onScale(float scale, PointF mid) {
		
		return false;
	}

	@Override
	public boolean onLineStart(PointF point, GestureEvent gestureEvent) {
		return false;
	}

	@Override
	public boolean onLine(PointF point, GestureEvent gestureEvent) {
		return false;
	}

	@Override
	public boolean onLineEnd(PointF point, GestureEvent gestureEvent) {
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
	 * Tiling starts at the offset and repeats while the tile start is within the size. With a
	 * height of 250 and a tile height of 100, rows start at y = 0, 100 and 200, covering up to
	 * 300; the canvas clip trims the excess. Because the test is <=, a height of exactly 200 also
	 * draws a row starting at 200.
	 */
	private void drawBitmapOnPhotoMode(Canvas canvas, Bitmap bitmap, float offsetX, float offsetY, float width, float height, PhotoMode photoMode, Paint paint) {
		if(canvas == null || bitmap == null) {
			return;
		}
		if(photoMode == PhotoMode.TileMode) {
			int bitmapw = bitmap.getWidth();
			int bitmaph = bitmap.getHeight();
			float y = 0;
			for(; y <= height; y += bitmaph)
			{
				float x = 0;
				for(; x <= width; x += bitmapw) {
					canvas.drawBitmap(bitmap, offsetX + x, offsetY + y , paint);
				}
			}
		}
		if(photoMode == PhotoMode.ScaleMode) {
			
		}
		
	}

}
