/*
 * Builds an Android Path once, at construction, from the first ShapeObj of a Shape. On every draw
 * it maps a copy of that path into the view with a Matrix. Each constructor calls init, which
 * stores the shape, sets up the white paint and the 90dp default size, and caches the path.
 * setPlace stores the paper that onDraw checks to choose between a bottom-anchored page-outline
 * layout and a centered layout.
 */
package com.obletia.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obletia.mobile.model.ArtFrame;
import com.obletia.mobile.model.BasePaper;
import com.obletia.mobile.model.DensityUtil;
import com.obletia.mobile.model.Shape;
import com.obletia.mobile.model.ShapeObj;

/**
 * Draws the first ShapeObj of a Shape as a white path on a dark background, either fitted to a
 * page outline (when a paper is set) or centered in the view.
 */
public class ArtFrameView extends View {
	
	Paint paint;
	
	private Shape mShape;
	
	Path mPath;
	
	int defaultHeight;
	
	ArtFrame.Place place = ArtFrame.Place.NONE;
	
	BasePaper iconPaper;
	
	int savedColor = Color.parseColor("#6FDBAA");
	
	
	public ArtFrameView(Context context, AttributeSet attrs, int defStyle, Shape shape) {
		super(context, attrs, defStyle);
		init(context, shape);
	}

	public ArtFrameView(Context context, AttributeSet attrs, Shape shape) {
		super(context, attrs);
		init(context, shape);
	}
	
	public ArtFrameView(Context context, Shape shape) {
		super(context);
		
		init(context, shape);
	}
	
	/**
	 * Setting a paper switches onDraw to the page-outline layout; passing null returns it to the
	 * centered layout.
	 */
	public void setPlace(ArtFrame.Place placeTo, BasePaper paper){
		this.place = placeTo;
		this.iconPaper = paper;
	}
	
	public Shape getShape(){
		return this.mShape;
	}
	
	private void init(Context context, Shape shape) {
		mShape = shape;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		
		// Converts 90dp to pixels. The result is the fallback for both width and height when the
		// parent imposes no size.
		defaultHeight = DensityUtil.dip2px(context, 90);
		
		// Must come after mShape is assigned, because getPath reads mShape.
		mPath = getPath();
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int measureHeight = measureHeight(heightMeasureSpec);
		int measureWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);
		
	}
	
	private int measureHeight(int measureSpec){
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		int result = defaultHeight;
		// In AT_MOST mode the height stays at defaultHeight. Only EXACTLY adopts specSize.
		if(specMode == MeasureSpec.AT_MOST){
			// can't exceed size of parent
		}
		else if(specMode == MeasureSpec.EXACTLY){
			result = specSize;
		}
		
		return result;
 	}
	
	private int measureWidth(int measureSpec){
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		int result = defaultHeight;
		// Unlike the height, an AT_MOST width takes the full available size. Only UNSPECIFIED
		// falls back to defaultHeight.
		if(specMode == MeasureSpec.AT_MOST){
			
			result = specSize;
		}
		else if(specMode == MeasureSpec.EXACTLY){
			result = specSize;
		}
		
		return result;
 	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.parseColor("#222222"));
		// Without at least one ShapeObj, only the background is painted.
		if(mShape!=null&&mShape.mShapeObjs!=null&&mShape.mShapeObjs.size() > 0)
		{
			ShapeObj shapeObj = mShape.mShapeObjs.get(0);
			// TODO fix scale
			double shapeWidth = shapeObj.mBoundRect.right - shapeObj.mBoundRect.left;
			double shapeHeight = shapeObj.mBoundRect.bottom - shapeObj.mBoundRect.top;
			int h = this.getMeasuredHeight();
			int w = this.getMeasuredWidth();
			
			if(iconPaper!=null){
				//get iconpaper properties
				int iconpaperw = iconPaper.getWidth();
				int iconpaperh = iconPaper.getHeight();
				//draw iconpaper
				float scalepaper = (float)h/iconpaperh;
				float paperwthtoshow = iconpaperw*scalepaper;
				int paperleft = (int) ((w - paperwthtoshow)/2);
				int papertop = 0;
				int paperright = (int) (paperleft + paperwthtoshow);
				int paperbottom = h;
				Rect paper = new Rect(paperleft,papertop,paperright,paperbottom);
				Paint pt= new Paint();
				pt.setColor(Color.WHITE);
				pt.setStyle(Paint.Style.STROKE);
				canvas.drawRect(paper,pt);
				
				// calc scale	
				float shapemaxsize = 0;
				if(shapeWidth>shapeHeight){
					shapemaxsize = (float)shapeWidth;
				}
				else{
					shapemaxsize = (float)shapeHeight;
				} 
				float scale = scalepaper;
				// Shrinks so that the longer side of the shape fits the shown paper width.
				// Continuing the example, a 500x300 shape gives 500*0.5=250 > 200, so scale =
				// 200/250*0.5 = 0.4. The height check runs only when the width check did not
				// trigger.
				if(shapemaxsize * scalepaper > paperwthtoshow){
					scale = paperwthtoshow/(shapemaxsize * scalepaper) * scalepaper;
				}
				else if(shapemaxsize *scalepaper > h){
					scale = h/(shapemaxsize * scalepaper) * scalepaper; 
				}
				// The shape is anchored to the bottom of the page outline, so its top is placed at
				// paperbottom minus its scaled height.
				float arth = (float)shapeHeight * scale; // anchor point is on bottom
				// In the example, arth = 300*0.4 = 120, so offsety = 300-120 = 180.
				float offsety = paperbottom - arth;
				float offsetx = paperleft;
				
				Matrix matrix = new Matrix();
				// The order matters. The bound's top-left is moved to the origin before scaling,
				// so the scale does not also stretch that offset. The final translate then places
				// the shape.
				matrix.postTranslate((float) -shapeObj.mBoundRect.left, (float) -shapeObj.mBoundRect.top);
				matrix.postScale(scale, scale);
				matrix.postTranslate(offsetx, offsety);
				Path newpath = new Path();
				// mPath itself is never altered. The transform writes into newpath, so each draw
				// starts from the original coordinates.
				mPath.transform(matrix, newpath);
				canvas.drawPath(newpath, paint);
			}
			else{
				// calc scale
				double scale = 1.0;
				// Scales by the longer side only. For example, a 500x300 shape in a 400x400 view
				// gets scale 0.8 and is drawn 400x240, with offsetx 0 and offsety 80.
				if(shapeWidth>shapeHeight){
					scale = (double) w/shapeWidth;
				}
				else{
					scale = (double) h/shapeHeight;
				}
				
				float offsetx = (w - (float)(shapeWidth*scale))/2;  // centered
				float offsety = (h - (float)(shapeHeight*scale))/2;
				
				Matrix matrix = new Matrix();
				matrix.postTranslate((float) -shapeObj.mBoundRect.left, (float) -shapeObj.mBoundRect.top);
				matrix.postScale((float)scale, (float)scale);
				matrix.postTranslate(offsetx, offsety);
				Path newpath = new Path();
				mPath.transform(matrix, newpath);
				canvas.drawPath(newpath, paint);
			}
				
		}
		
		
		
	}
	
	private Path getPath() {
		Path path = new Path();
		// Returns an empty path, which draws nothing.
		if(mShape==null||mShape.mShapeObjs==null||mShape.mShapeObjs.size() <= 0){
			return path;
		}
		ShapeObj shapeObj = mShape.mShapeObjs.get(0);
		// Point 0 starts the path, and each later triple supplies two control points and an end
		// point. With 8 points, segments end at indices 3 and 6, and point 7 is ignored. At least
		// 4 points are required.
		if(mShape.type.equals("SPLINE")&&shapeObj.mPoints!=null&&shapeObj.mPoints.size() > 3 ){
			path.reset();
			path.moveTo((float) shapeObj.mPoints.get(0).x,
					(float) shapeObj.mPoints.get(0).y);
			for (int i = 3; i < shapeObj.mPoints.size(); i += 3) {
				path.cubicTo(
						(float) shapeObj.mPoints.get(i - 2).x,
						(float) shapeObj.mPoints.get(i - 2).y,
						(float) shapeObj.mPoints.get(i - 1).x,
						(float) shapeObj.mPoints.get(i - 1).y,
						(float) shapeObj.mPoints.get(i).x,
						(float) shapeObj.mPoints.get(i).y);
			}
		}
		// Needs at least two points. Any other type, or too few points, leaves the path empty.
		if(mShape.type.equals("POLYLINE")&&shapeObj.mPoints!=null&&shapeObj.mPoints .size() > 1 ){
			path.reset();
			path.moveTo((float) shapeObj.mPoints.get(0).x,
					(float) shapeObj.mPoints.get(0).y);
			for (int i = 1; i < shapeObj.mPoints.size(); i++) {
				path.lineTo(
						(float) shapeObj.mPoints.get(i).x,
						(float) shapeObj.mPoints.get(i).y);
			}
		}
		
		return path;
	}

}
