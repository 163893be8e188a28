/*
 * Renders a frame layer from a Shape. initShape turns the first ShapeObj into an Android path
 * built from spline triples or polyline points, and when a frame photo is loaded it also builds
 * the ShapeObj at mFrameWidthIndex. onDrawBitmap centres those paths in the layer, clips to the
 * band inside the first outline and outside the second, tiles the photo there and draws both
 * outlines into mBitmap. Each setter stores its input, rebuilds the paths and redraws, so
 * initShape must run before onDrawBitmap. The centred first outline's region serves hit testing,
 * and gestures move or rotate the inherited matrix.
 */
package com.obletia.mobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.text.TextUtils;

import java.io.InputStream;

//这一层是绘制画框的内外边框层
public class ArtFrameLayer2 extends Layer implements LayerOnGesture
{
	private Shape		mShape;
	private PhotoMode	mPhotoMode	= PhotoMode.TileMode;
	/**
	 * Index into mShape.mShapeObjs for the second outline; the default 1 takes the entry right
	 * after the first, and the value must stay below the list size or get throws when the second
	 * outline is built.
	 */
	private int mFrameWidthIndex=1;//框宽类型为一宽，二宽和多宽
	/**
	 * Asset path of the frame photo; null or empty means no photo gets loaded.
	 */
	private String		mFramePhoto;
	/**
	 * Decoded frame photo; while it is null only the first outline is built and drawn, with no
	 * tiling.
	 */
	private Bitmap		mFramePhotoBitmap;
	/**
	 * Reset to 0 by setArtFramePhoto and setArtFrameShape and passed to the point helpers.
	 */
	private float mRotationAngle=0;
	public ArtFrameLayer2(Context context)
	{
		super(context);
	}

	public ArtFrameLayer2(Context context, double left, double top, double right, double bottom)
	{
		super(context, left, top, right, bottom);
	}

	public enum PhotoMode
	{
		TileMode, ScaleMode;
	}
	
	/**
	 * Returns x unchanged; the centre and angle arguments do not affect the result, so paths use
	 * the raw shape coordinates.
	 */
	private float getmRotationAngleX(float centerx,float centery,float x,float y,float angle)
	{
		return x;
	}
	
	/**
	 * Returns y unchanged, matching getmRotationAngleX.
	 */
	private float getmRotationAngleY(float centerx,float centery,float x,float y,float angle)
	{
		return y; 
	}

	/**
	 * Set by initShape: the first ShapeObj and, when a photo is loaded, the one at
	 * mFrameWidthIndex.
	 */
	ShapeObj shapeObj1, shapeObj2;
	/**
	 * Bounds of path and path2 in shape coordinates; onDrawBitmap centres with them and returns
	 * null while shapeRect1 is still null.
	 */
	android.graphics.RectF shapeRect1, shapeRect2;
	Path path = new Path();// 内
	Region region = new Region();
	Path path2 = new Path();// 外
	Region region2 = new Region();
	/**
	 * Centred copies written by onDrawBitmap, so path and path2 keep shape coordinates and
	 * repeated redraws do not add up offsets.
	 */
	Path drawPath1 = new Path();
	Path drawPath2 = new Path();
	
	/**
	 * Centre of the centred first outline in layer coordinates, recorded by onDrawBitmap.
	 */
	private float centerx=0;
	private float centery=0;

	/**
	 * Rebuilds path and path2; an absent or empty shape leaves them and the bounds untouched. Both
	 * offsets stay 0 here because centring is done at draw time. The shape type must be non-null,
	 * and only SPLINE or POLYLINE produce a path.
	 */
	private void initShape()
	{
		if (mShape == null || mShape.mShapeObjs == null || mShape.mShapeObjs.size() <= 0)
		{
			return;
		}
		// The paths are reused fields; without reset, new segments would append to the previous
		// outline.
		path.reset();
		path2.reset();
		
		shapeObj1 = mShape.mShapeObjs.get(0);
		// Half the bound width and height, passed as the centre argument to the point helpers.
		float center1x = (float)((shapeObj1.mBoundRect.right-shapeObj1.mBoundRect.left)/2.0);
		float center1y = (float)((shapeObj1.mBoundRect.bottom-shapeObj1.mBoundRect.top)/2.0);
		float xoffset = 0;
		float yoffset = 0;
		// Points are a start point followed by control, control, end triples; more than three
		// points are needed for at least one curve.
		if(mShape.type.equals("SPLINE")&&shapeObj1.mPoints != null&&shapeObj1.mPoints.size()>3)// 样条曲线
		{
			
			float pointx=getmRotationAngleX(center1x,center1y,(float) shapeObj1.mPoints.get(0).x,
					(float) shapeObj1.mPoints.get(0).y,mRotationAngle);
			float pointy=getmRotationAngleY(center1x,center1y,(float) shapeObj1.mPoints.get(0).x,
					(float) shapeObj1.mPoints.get(0).y,mRotationAngle);
			path.moveTo(xoffset+(pointx),yoffset+(pointy));
			// Each step consumes points i-2, i-1 and i. With 7 points i is 3 and 6, giving curves
			// over points 1..3 and 4..6; with 6 points i stops at 3, so points 4 and 5 are not
			// drawn.
			for (int i = 3; i < shapeObj1.mPoints.size(); i = i + 3)
			{
				float point1x=getmRotationAngleX(center1x,center1y,(float) shapeObj1.mPoints.get(i - 2).x,
						(float) shapeObj1.mPoints.get(i - 2).y,mRotationAngle);
				float point1y=getmRotationAngleY(center1x,center1y,(float) shapeObj1.mPoints.get(i - 2).x,
						(float) shapeObj1.mPoints.get(i - 2).y,mRotationAngle);
				float point2x=getmRotationAngleX(center1x,center1y,(float) shapeObj1.mPoints.get(i - 1).x,
						(float) shapeObj1.mPoints.get(i - 1).y,mRotationAngle);
				float point2y=getmRotationAngleY(center1x,center1y,(float) shapeObj1.mPoints.get(i - 1).x,
						(float) shapeObj1.mPoints.get(i - 1).y,mRotationAngle);
				float point3x=getmRotationAngleX(center1x,center1y,(float) shapeObj1.mPoints.get(i).x,
						(float) shapeObj1.mPoints.get(i).y,mRotationAngle);
				float point3y=getmRotationAngleY(center1x,center1y,(float) shapeObj1.mPoints.get(i).x,
						(float) shapeObj1.mPoints.get(i).y,mRotationAngle);
				
				path.cubicTo(xoffset+(point1x), yoffset+(point1y),
						xoffset+(point2x), yoffset+(point2y), 
						xoffset+(point3x), yoffset+(point3y));
			}
			shapeRect1 = new android.graphics.RectF();
			path.computeBounds(shapeRect1, true);
			// 4.计算Region
			region.setPath(path, new Region((int) shapeRect1.left, (int) shapeRect1.top, (int) shapeRect1.right, (int) shapeRect1.bottom));
			// The second outline is built only when a photo is loaded and a second ShapeObj
			// exists, using the same start-plus-triples layout.
			if(mFramePhotoBitmap!=null&&mShape.mShapeObjs.size()>1)
			{
				shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex);
				float center2x = (float)((shapeObj2.mBoundRect.right-shapeObj2.mBoundRect.left)/2.0);
				float center2y = (float)((shapeObj2.mBoundRect.bottom-shapeObj2.mBoundRect.top)/2.0);
				double frameWidth2=shapeObj2.mBoundRect.right-shapeObj2.mBoundRect.left;
				double frameHeight2=shapeObj2.mBoundRect.bottom-shapeObj2.mBoundRect.top;
				pointx=getmRotationAngleX(center2x,center2y,(float) shapeObj2.mPoints.get(0).x,
						(float) shapeObj2.mPoints.get(0).y,mRotationAngle);
				pointy=getmRotationAngleY(center2x,center2y,(float) shapeObj2.mPoints.get(0).x,
						(float) shapeObj2.mPoints.get(0).y,mRotationAngle);
				path2.moveTo(xoffset+(pointx),yoffset+(pointy));
				for (int i = 3; i < shapeObj2.mPoints.size(); i = i + 3)
				{
					float point1x=getmRotationAngleX(center2x,center2y,(float) shapeObj2.mPoints.get(i - 2).x,
							(float) shapeObj2.mPoints.get(i - 2).y,mRotationAngle);
					float point1y=getmRotationAngleY(center2x,center2y,(float) shapeObj2.mPoints.get(i - 2).x,
							(float) shapeObj2.mPoints.get(i - 2).y,mRotationAngle);
					float point2x=getmRotationAngleX(center2x,center2y,(float) shapeObj2.mPoints.get(i - 1).x,
							(float) shapeObj2.mPoints.get(i - 1).y,mRotationAngle);
					float point2y=getmRotationAngleY(center2x,center2y,(float) shapeObj2.mPoints.get(i - 1).x,
							(float) shapeObj2.mPoints.get(i - 1).y,mRotationAngle);
					float point3x=getmRotationAngleX(center2x,center2y,(float) shapeObj2.mPoints.get(i).x,
							(float) shapeObj2.mPoints.get(i).y,mRotationAngle);
					float point3y=getmRotationAngleY(center2x,center2y,(float) shapeObj2.mPoints.get(i).x,
							(float) shapeObj2.mPoints.get(i).y,mRotationAngle);
					path2.cubicTo(xoffset+(point1x), yoffset+(point1y),
					   			xoffset+(point2x), yoffset+(point2y),
					    		xoffset+(point3x), yoffset+(point3y));
				}
				shapeRect2 = new android.graphics.RectF();
				path2.computeBounds(shapeRect2, true);
				// 4.计算Region
				region2.setPath(path2, new Region((int) shapeRect2.left, (int) shapeRect2.top, (int) shapeRect2.right, (int) shapeRect2.bottom));
			}
		}

		// Polyline: a move to the first point, then a straight line to each later point, so at
		// least two points are needed; the region is set later from the centred path in
		// onDrawBitmap.
		if(mShape.type.equals("POLYLINE")&&shapeObj1.mPoints != null&&shapeObj1.mPoints.size()>1)
		{
			//多线段
			float pointx=getmRotationAngleX(center1x,center1y,(float) shapeObj1.mPoints.get(0).x,
					(float) shapeObj1.mPoints.get(0).y,mRotationAngle);
			float pointy=getmRotationAngleY(center1x,center1y,(float) shapeObj1.mPoints.get(0).x,
					(float) shapeObj1.mPoints.get(0).y,mRotationAngle);
			path.moveTo(xoffset+(pointx),yoffset+(pointy));
			for (int i = 1; i < shapeObj1.mPoints.size(); i = i + 1)
			{
				pointx=getmRotationAngleX(center1x,center1y,(float) shapeObj1.mPoints.get(i).x,
						(float) shapeObj1.mPoints.get(i).y,mRotationAngle);
				pointy=getmRotationAngleY(center1x,center1y,(float) shapeObj1.mPoints.get(i).x,
						(float) shapeObj1.mPoints.get(i).y,mRotationAngle);
				path.lineTo(xoffset+(pointx),yoffset+(pointy));
				
			}
			shapeRect1 = new android.graphics.RectF();
			path.computeBounds(shapeRect1, true);
			// Second outline built the same way from the ShapeObj at mFrameWidthIndex, under the
			// same photo and size conditions.
			if(mFramePhotoBitmap!=null&&mShape.mShapeObjs.size()>1)
			{
				shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex);
				float center2x = (float)((shapeObj2.mBoundRect.right-shapeObj2.mBoundRect.left)/2.0);
				float center2y = (float)((shapeObj2.mBoundRect.bottom-shapeObj2.mBoundRect.top)/2.0);
				double frameWidth2=shapeObj2.mBoundRect.right-shapeObj2.mBoundRect.left;
				double frameHeight2=shapeObj2.mBoundRect.bottom-shapeObj2.mBoundRect.top;
				pointx=getmRotationAngleX(center2x,center2y,(float) shapeObj2.mPoints.get(0).x,
						(float) shapeObj2.mPoints.get(0).y,mRotationAngle);
				pointy=getmRotationAngleY(center2x,center2y,(float) shapeObj2.mPoints.get(0).x,
						(float) shapeObj2.mPoints.get(0).y,mRotationAngle);
				path2.moveTo(xoffset+(pointx),yoffset+(pointy));
				for (int i = 1; i < shapeObj2.mPoints.size(); i = i + 1)
				{
					pointx=getmRotationAngleX(center2x,center2y,(float) shapeObj2.mPoints.get(i).x,
							(float) shapeObj2.mPoints.get(i).y,mRotationAngle);
					pointy=getmRotationAngleY(center2x,center2y,(float) shapeObj2.mPoints.get(i).x,
							(float) shapeObj2.mPoints.get(i).y,mRotationAngle);
					path2.lineTo(xoffset+(pointx),yoffset+(pointy));
				}
				shapeRect2 = new android.graphics.RectF();
				path2.computeBounds(shapeRect2, true);
			}
		}
	}
	/**
	 * Recycles any previous photo before loading the new one from the app assets. A null or empty
	 * path leaves no photo and skips the rebuild; a load failure is printed and swallowed, leaving
	 * the photo null. try-with-resources closes the stream.
	 */
	public void setArtFramePhoto(String photo)
	{
		mFramePhoto=photo;
		if (mFramePhotoBitmap != null)
		{
			mFramePhotoBitmap.recycle();
			mFramePhotoBitmap = null;
		}
		if (!TextUtils.isEmpty(mFramePhoto))
		{
			try (InputStream is = mContext.getAssets().open(photo))
			{
				mFramePhotoBitmap = BitmapFactory.decodeStream(is);
				// A new photo resets the angle and triggers a rebuild, because whether the second
				// outline is built depends on a photo being present.
				mRotationAngle=0;
				initShape();
				onDrawBitmap();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Chooses which ShapeObj forms the second outline, then rebuilds and redraws; it changes the
	 * output only while a photo is loaded.
	 */
	public void setFrameWidthIndex(int FrameWidthIndex)
	{
		mFrameWidthIndex=FrameWidthIndex;
		initShape();
		onDrawBitmap();
	}
	
	/**
	 * Replaces the shape, resets the angle, and rebuilds both paths before redrawing; a null or
	 * empty shape makes initShape and onDrawBitmap return early, leaving mBitmap as last drawn.
	 */
	public void setArtFrameShape(Shape shape)
	{
		this.mShape = shape;
		mRotationAngle=0;
		initShape();
		onDrawBitmap();
	}
	
	public Shape getArtFrameShape()
	{
		return mShape;
	}
	/**
	 * Returns the last bitmap drawn by onDrawBitmap without redrawing; the arguments are not used.
	 */
	@Override
	public Bitmap getCanvasBitmap(Canvas screen, float xoffest, float yoffest, boolean isprint)
	{
		return mBitmap;
	}
	/**
	 * Redraws mBitmap from the prepared paths and returns it, or null when there is no shape or no
	 * first bounds. Synchronized so two redraws of this layer never run at once on the shared
	 * paths, regions and bitmap.
	 */
	public synchronized Bitmap onDrawBitmap()
	{
		if (mShape == null || mShape.mShapeObjs == null || mShape.mShapeObjs.size() <= 0 || shapeRect1 == null)
		{
			return null;
		}
		Canvas mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmap);
		// Clears every pixel to transparent so the previous frame does not show through.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		{
			// 2.平移，居中显示
			double frameWidth=shapeRect1.width();
			double frameHeight=shapeRect1.height();
			int h = (int) getHeight();
			int w = (int) getWidth();
			// 当前矩阵宽和形状宽的偏移量
			float xoffset = (float) (w - frameWidth) / 2;
			float yoffset = (float) (h - frameHeight) / 2;
			centerx=(float) (xoffset+(frameWidth/2));
			centery=(float) (yoffset+(frameHeight/2));
			// 3.画到canvas
			path.offset(xoffset, yoffset, drawPath1);
			android.graphics.RectF Rect1 = new android.graphics.RectF();
			drawPath1.computeBounds(Rect1, true);
			// 4.计算Region
			region.setPath(drawPath1, new Region((int) Rect1.left, (int) Rect1.top, (int) Rect1.right, (int) Rect1.bottom));
			// Intersects the clip with the first outline, so everything drawn below, including
			// both outline drawings, is limited to its inside.
			mCanvas.clipPath(drawPath1);
			
			if(mFramePhotoBitmap!=null&&mShape.mShapeObjs.size()>1)
			{
			double framewidth2=shapeRect2.width();
			double frameheight2=shapeRect2.height();
			// The second outline is centred on its own bounds, independent of the first.
			float xoffset2 = (float) (w - framewidth2) / 2;
			float yoffset2 = (float) (h - frameheight2) / 2;
			path2.offset(xoffset2, yoffset2, drawPath2);
			android.graphics.RectF Rect2 = new android.graphics.RectF();
			drawPath2.computeBounds(Rect2, true);
			// 4.计算Region
			region2.setPath(drawPath2, new Region((int) Rect2.left, (int) Rect2.top, (int) Rect2.right, (int) Rect2.bottom));
				// 相减画一次裁减
				mCanvas.clipPath(drawPath2, Region.Op.DIFFERENCE);
				// The photo is tiled from the first outline's top-left across its bounds; the clip
				// keeps only the band inside the first outline and outside the second.
				drawBitmapOnPhotoMode(mCanvas, mFramePhotoBitmap, xoffset, yoffset, (float) frameWidth, (float) frameHeight, mPhotoMode, paint);
				// 内边框内外框中间区域填充线
				mCanvas.drawPath(drawPath2, paint);
			}
			
			// 内边框及四角线
			mCanvas.drawPath(drawPath1, paint);
		}
		return mBitmap;
	}

	/**
	 * Hit test against the region of the centred first outline from the latest redraw; coordinates
	 * are truncated to int before the lookup.
	 */
	@Override
	public boolean isSelected(float x, float y)
	{
		return region.contains((int) x, (int) y);
	}

	@Override
	public void setSelected(boolean isSelected)
	{
		
	}

	/**
	 * Appends the move to the inherited matrix and returns false; the paths and regions are left
	 * as they are.
	 */
	@Override
	public boolean onMoveed(float offsetx, float offsety)
	{
		matrix.postTranslate(offsetx, offsety);// 平移
		return false;
	}

	/**
	 * Rotates the inherited matrix about the gesture midpoint and returns false; mRotationAngle is
	 * not changed.
	 */
	@Override
	public boolean onRatotion(float rotation, PointF mid)
	{
		matrix.postRotate(rotation, mid.x, mid.y);// 旋转
		return false;
	}

	/**
	 * Scaling and the line gestures below are ignored, and each returns false.
	 */
	@Override
	public boolean onScale(float mTotalScale, PointF mid)
	{
		 return false;
	}

	@Override
	public boolean onLineStart(PointF p, GestureEvent event)
	{
		return false;
	}

	@Override
	public boolean onLine(PointF p, GestureEvent event)
	{
		return false;
	}

	@Override
	public boolean onLineEnd(PointF p, GestureEvent event)
	{
		return false;
	}

	/**
	 * Tiles the bitmap at its own size, starting at (xoffset, yoffset). The loops run while the
	 * tile origin is within the width and height, so the last row and column may overrun and rely
	 * on the canvas clip. Example: a height of 250 with tiles 100 high draws rows at 0, 100 and
	 * 200.
	 */
	private void drawBitmapOnPhotoMode(Canvas canvas, Bitmap bitmap, float xoffset, float yoffset, float width, float height, PhotoMode photoMode, Paint p1)
	{
		if (canvas == null || bitmap == null)
		{
			return;
		}
		if (photoMode == PhotoMode.TileMode)
		{
			int bitmapw = bitmap.getWidth();
			int bitmaph = bitmap.getHeight();

			for (float yy = 0; yy <= height; yy += bitmaph)
			{
				for (float xx = 0; xx <= width; xx += bitmapw)
				{
					canvas.drawBitmap(bitmap, xoffset + xx, yoffset + yy, p1);
				}
			}
		}
		if (photoMode == PhotoMode.ScaleMode)
		{
		}
	}

	/**
	 * No undo or redo state is kept; both actions return false.
	 */
	@Override
	public boolean onBackupAction()
	{
		return false;
	}

	@Override
	public boolean onForwardAction()
	{
		return false;
	}
}
