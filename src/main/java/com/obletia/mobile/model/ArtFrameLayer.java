/*
 * Draws a decorative frame shape into the layer's own bitmap and lets the user drag or rotate it.
 * setArtFrameShape stores a Shape, then initShape turns its point lists into Paths and sizes
 * mBitmap to shape object 0. Path holds the outer outline (object 0), path2 the inner edge (object
 * mFrameWidthIndex, built only in Photo or Color mode), and mPaths one path per object.
 * onDrawBitmap then clears mBitmap and fills the band between path and path2 with the photo shader
 * or a colour. It also places repeated text along the in-between paths and draws a dashed outline
 * and a thumbnail. Matrix, set by initOffset and changed by gestures, maps the frame-local paths
 * into layer coordinates for getShapeRect and getMaskBitmap.
 */
package com.obletia.mobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Of the gesture callbacks, only onMoveed and onRatotion change the matrix, and every callback
 * returns false.
 */
public class ArtFrameLayer extends Layer implements LayerOnGesture {

    /**
     * In drawBitmapOnPhotoMode, TileMode draws copies of the bitmap in steps of its own width and
     * height.
     */
    public enum PhotoMode {
        TileMode, ScaleMode
    }

    /**
     * Normal draws only the dashed outline. Photo fills the frame band with bitmapShader, and
     * Color fills it with strokeColor, in both cases only while isAddframeeffect is set.
     */
    public enum ArtFrameMode {
        Normal, Photo, Color
    }

    /**
     * Selects which shape object becomes path2, the inner edge of the filled band. Text goes on
     * objects 1 to index-1. In Photo or Color mode with more than one object, it must be a valid
     * index into mShape.mShapeObjs, or get throws.
     */
    private int mFrameWidthIndex = 1;//画框边框显示，0或1只显示边框，2至N显示N-1个框边和第N层花边
    private String mFramePhoto;
    /**
     * Decoded from the mFramePhoto asset. It is recycled and replaced whenever a new photo is set.
     */
    private Bitmap mFramePhotoBitmap;
    private PhotoMode mPhotoMode = PhotoMode.TileMode;
    /**
     * Built with REPEAT on both axes, so a photo smaller than the frame tiles across the whole
     * filled band.
     */
    private BitmapShader bitmapShader;
    private boolean isAddframeText = false;
    /**
     * The band fill needs this flag and Photo or Color mode. Text additionally needs
     * isAddframeText, mFrameWidthIndex >= 2 and non-empty frameText.
     */
    private boolean isAddframeeffect = false;
    private String frameText = "";
    /**
     * Reset to 0 by setArtFramePhoto and setArtFrameShape, and passed to the rotation helpers for
     * every point.
     */
    private float mRotationAngle = 0.0f;
    private boolean isClipContent = false;
    /**
     * Fill colour of the band in Color mode. The default green shows only after setStrokeColor
     * switches the mode.
     */
    private int strokeColor = Color.GREEN;
    /**
     * Side length in pixels of the square mIconBitmap, computed once in init.
     */
    private int iconBitmapWH =0;
    private ArtFrameMode artFrameMode = ArtFrameMode.Normal;


    ShapeObj shapeObj1;//第一层边框，
    ShapeObj shapeObj2;//第二层花边或者其他图案，

    /**
     * Stays null until setArtFrameShape. onDrawBitmap and drawIconBitmap return early while it is
     * null or has no objects.
     */
    private Shape mShape;

    public ArtFrameLayer(Context context) {
        super(context);
        // No shape is set yet, so nothing draws until setArtFrameShape is called.
        init(context);
    }

    public ArtFrameLayer(Context context, double left, double top, double right, double bottom) {
        super(context, left, top, right, bottom);
        init(context);
    }

    // Rotation is currently not applied; the point is returned unchanged.
    private float getmRotationAngleX(float centerx, float centery, float x, float y, float angle) {
        return x;
    }

    // Rotation is currently not applied; the point is returned unchanged.
    private float getmRotationAngleY(float centerx, float centery, float x, float y, float angle) {
        return y;
    }

    /**
     * Unlike the other setters, this one does not call onDrawBitmap.
     */
    public void setIsClipContent(boolean isclip) {
        isClipContent = isclip;
    }


    public void setIsAddFrameEffect(boolean add) {
        // Each of these setters redraws at once. Before a shape is set, onDrawBitmap returns null,
        // so the flag is just stored.
        isAddframeeffect = add;
        onDrawBitmap();
    }

    public void setIsAddFrameText(boolean add) {
        isAddframeText = add;
        onDrawBitmap();
    }

    public void setFrameText(String text) {
        frameText = text;
        onDrawBitmap();
    }

    public ArtFrameMode getArtFrameMode(){
        return artFrameMode;
    }

    public boolean getIsClipContent() {
        return isClipContent;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        // The mode must change before initShape, because path2 is rebuilt only in Photo or Color
        // mode. initShape also reallocates mBitmap.
        artFrameMode = ArtFrameMode.Color;
        initShape();
        onDrawBitmap();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Builds one Path per shape object, in list order, so mPaths.get(i) matches
     * mShape.mShapeObjs.get(i); drawTextOnPath relies on this. An object with too few points, or
     * whose type matches neither branch, still adds an empty path so the indices stay aligned.
     */
    private void createPaths() {
        mPaths.clear();
        for (int i = 0; i < mShape.mShapeObjs.size(); i++) {
            ShapeObj shapeObj1 = mShape.mShapeObjs.get(i);
            Path path = new Path();

            double frameWidth1 = (shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left);
            double frameHeight1 = (shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top);

            float xoffset = 0;
            float yoffset = 0;
            float centerx = (float) ((shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left) / 2);
            float centery = (float) ((shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top) / 2);
            // SPLINE points are a start point followed by triples of control, control and end.
            // With 7 points, ii takes 3 and 6, so points 1-3 and 4-6 give two cubic segments. With
            // 8 points, point 7 is left out because it does not complete a triple.
            if (mShape.type.equals("SPLINE") && shapeObj1.mPoints != null && shapeObj1.mPoints.size() > 3) {
                float px = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                float py = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                path.moveTo(xoffset + px, yoffset + py);
                for (int ii = 3; ii < shapeObj1.mPoints.size(); ii += 3) {
                    px = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(ii - 2).x, (float) shapeObj1.mPoints.get(ii - 2).y, mRotationAngle);
                    py = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(ii - 2).x, (float) shapeObj1.mPoints.get(ii - 2).y, mRotationAngle);
                    float bx1 = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(ii - 1).x, (float) shapeObj1.mPoints.get(ii - 1).y, mRotationAngle);
                    float by1 = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(ii - 1).x, (float) shapeObj1.mPoints.get(ii - 1).y, mRotationAngle);
                    float ex = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(ii).x, (float) shapeObj1.mPoints.get(ii).y, mRotationAngle);
                    float ey = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(ii).x, (float) shapeObj1.mPoints.get(ii).y, mRotationAngle);
                    path.cubicTo(xoffset + px, yoffset + py, xoffset + bx1, yoffset + by1, xoffset + ex, yoffset + ey);
                }
            }

            // POLYLINE joins every point with straight lines, starting at point 0.
            if (mShape.type.equals("POLYLINE") && shapeObj1.mPoints != null && shapeObj1.mPoints.size() > 1) {
                float px = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                float py = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                path.moveTo(xoffset + px, yoffset + py);
                for (int ii = 1; ii < shapeObj1.mPoints.size(); ii++) {
                    px = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(ii).x, (float) shapeObj1.mPoints.get(ii).y, mRotationAngle);
                    py = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(ii).x, (float) shapeObj1.mPoints.get(ii).y, mRotationAngle);
                    path.lineTo(xoffset + px, yoffset + py);
                }
            }
            mPaths.add(path);
        }
    }

    /**
     * Path and region describe object 0's outline in frame-local coordinates. Path2 and region2
     * describe the inner object chosen by mFrameWidthIndex.
     */
    Path path = new Path();
    Region region = new Region();
    Path path2 = new Path();
    Region region2 = new Region();
    android.graphics.RectF shapeRect1;
    android.graphics.RectF shapeRect2;
    private ArrayList<Path> mPaths = new ArrayList<Path>();
    /**
     * Screen boxes of glyphs already drawn during the current onDrawBitmap. It is cleared at the
     * start of each redraw, so text on one path avoids text placed on another.
     */
    private ArrayList<android.graphics.RectF> oldRect = new ArrayList<android.graphics.RectF>();

    /**
     * Rebuilds mPaths, path and path2 from mShape and reallocates mBitmap. With an empty shape it
     * does nothing. Outside Photo or Color mode, or with a single object, path2 stays empty after
     * the reset.
     */
    private void initShape() {
        if (mShape != null && mShape.mShapeObjs != null && mShape.mShapeObjs.size() > 0) {
            createPaths();

            // Reset first so a rebuild does not append new contours to the old outline.
            path.reset();
            path2.reset();
            shapeObj1 = mShape.mShapeObjs.get(0);
            double frameWidth1 = (shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left);
            double frameHeight1 = (shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top);

            float xoffset = 0;
            float yoffset = 0;
            float centerx = (float) ((shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left) / 2);
            float centery = (float) ((shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top) / 2);
            if (mShape.type.equals("SPLINE") && shapeObj1.mPoints != null && shapeObj1.mPoints.size() > 3) {
                float px = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                float py = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                path.moveTo(xoffset + px, yoffset + py);
                for (int ii = 3; ii < shapeObj1.mPoints.size(); ii += 3) {
                    px = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(ii - 2).x, (float) shapeObj1.mPoints.get(ii - 2).y, mRotationAngle);
                    py = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(ii - 2).x, (float) shapeObj1.mPoints.get(ii - 2).y, mRotationAngle);
                    float bx1 = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(ii - 1).x, (float) shapeObj1.mPoints.get(ii - 1).y, mRotationAngle);
                    float by1 = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(ii - 1).x, (float) shapeObj1.mPoints.get(ii - 1).y, mRotationAngle);
                    float ex = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(ii).x, (float) shapeObj1.mPoints.get(ii).y, mRotationAngle);
                    float ey = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(ii).x, (float) shapeObj1.mPoints.get(ii).y, mRotationAngle);
                    path.cubicTo(xoffset + px, yoffset + py, xoffset + bx1, yoffset + by1, xoffset + ex, yoffset + ey);
                }

                shapeRect1 = new android.graphics.RectF();
                // shapeRect1 holds the outline's bounds. onDrawBitmap, drawIconBitmap and onMoveed
                // read it, so initShape must have produced it first.
                path.computeBounds(shapeRect1, true);
                // The region covers the area inside path, limited to its integer bounding box.
                region.setPath(path, new Region((int) shapeRect1.left, (int) shapeRect1.top,
                        (int) shapeRect1.right, (int) shapeRect1.bottom));

                // The inner path exists only when a fill is possible, meaning Photo or Color mode
                // and at least two objects.
                if ((artFrameMode == ArtFrameMode.Photo || artFrameMode == ArtFrameMode.Color) && mShape.mShapeObjs.size() > 1) {
                    /** init shapeObj2*/
                    shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex);
                    centerx = (float) ((shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left) / 2);
                    centery = (float) ((shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top) / 2);
                    double frameWidth2 = shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left;
                    double frameHeight2 = shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top;

                    float xoffset2 = 0;
                    float yoffset2 = 0;
                    px = getmRotationAngleX(centerx, centery, (float) shapeObj2.mPoints.get(0).x, (float) shapeObj2.mPoints.get(0).y, mRotationAngle);
                    py = getmRotationAngleY(centerx, centery, (float) shapeObj2.mPoints.get(0).x, (float) shapeObj2.mPoints.get(0).y, mRotationAngle);
                    path2.moveTo(xoffset2 + px, yoffset2 + py);

                    // Same triple-per-segment walk as for object 0.
                    for (int ii = 3; ii < shapeObj2.mPoints.size(); ii += 3) {
                        px = getmRotationAngleX(centerx, centery, (float) shapeObj2.mPoints.get(ii - 2).x, (float) shapeObj2.mPoints.get(ii - 2).y, mRotationAngle);
                        py = getmRotationAngleY(centerx, centery, (float) shapeObj2.mPoints.get(ii - 2).x, (float) shapeObj2.mPoints.get(ii - 2).y, mRotationAngle);
                        float bx1 = getmRotationAngleX(centerx, centery, (float) shapeObj2.mPoints.get(ii - 1).x, (float) shapeObj2.mPoints.get(ii - 1).y, mRotationAngle);
                        float by1 = getmRotationAngleY(centerx, centery, (float) shapeObj2.mPoints.get(ii - 1).x, (float) shapeObj2.mPoints.get(ii - 1).y, mRotationAngle);
                        float ex = getmRotationAngleX(centerx, centery, (float) shapeObj2.mPoints.get(ii).x, (float) shapeObj2.mPoints.get(ii).y, mRotationAngle);
                        float ey = getmRotationAngleY(centerx, centery, (float) shapeObj2.mPoints.get(ii).x, (float) shapeObj2.mPoints.get(ii).y, mRotationAngle);
                        path2.cubicTo(xoffset2 + px, yoffset2 + py, xoffset2 + bx1, yoffset2 + by1, xoffset2 + ex, yoffset2 + ey);
                    }
                    shapeRect2 = new android.graphics.RectF();
                    path2.computeBounds(shapeRect2, true);

                    region2.setPath(path2, new Region((int) shapeRect2.left, (int) shapeRect2.top,
                            (int) shapeRect2.right, (int) shapeRect2.bottom));
                }
            }

            // Same steps for a POLYLINE shape: straight segments for path, then path2 in Photo or
            // Color mode.
            if (mShape.type.equals("POLYLINE") && shapeObj1.mPoints != null && shapeObj1.mPoints.size() > 1) {
                float px = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                float py = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                path.moveTo(xoffset + px, yoffset + py);
                for (int ii = 1; ii < shapeObj1.mPoints.size(); ii++) {
                    px = getmRotationAngleX(centerx, centery, (float) shapeObj1.mPoints.get(ii).x, (float) shapeObj1.mPoints.get(ii).y, mRotationAngle);
                    py = getmRotationAngleY(centerx, centery, (float) shapeObj1.mPoints.get(ii).x, (float) shapeObj1.mPoints.get(ii).y, mRotationAngle);
                    path.lineTo(xoffset + px, yoffset + py);
                }

                shapeRect1 = new android.graphics.RectF();
                path.computeBounds(shapeRect1, true);

                if ((artFrameMode == ArtFrameMode.Photo || artFrameMode == ArtFrameMode.Color) && mShape.mShapeObjs.size() > 1) {
                    /** init shapeObj2*/
                    shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex);
                    centerx = (float) ((shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left) / 2);
                    centery = (float) ((shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top) / 2);
                    double frameWidth2 = shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left;
                    double frameHeight2 = shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top;

                    float xoffset2 = 0;
                    float yoffset2 = 0;
                    px = getmRotationAngleX(centerx, centery, (float) shapeObj2.mPoints.get(0).x, (float) shapeObj2.mPoints.get(0).y, mRotationAngle);
                    py = getmRotationAngleY(centerx, centery, (float) shapeObj2.mPoints.get(0).x, (float) shapeObj2.mPoints.get(0).y, mRotationAngle);
                    path2.moveTo(xoffset2 + px, yoffset2 + py);
                    for (int ii = 1; ii < shapeObj2.mPoints.size(); ii++) {
                        px = getmRotationAngleX(centerx, centery, (float) shapeObj2.mPoints.get(ii).x, (float) shapeObj2.mPoints.get(ii).y, mRotationAngle);
                        py = getmRotationAngleY(centerx, centery, (float) shapeObj2.mPoints.get(ii).x, (float) shapeObj2.mPoints.get(ii).y, mRotationAngle);
                        path2.lineTo(xoffset2 + px, yoffset2 + py);
                    }

                    shapeRect2 = new android.graphics.RectF();
                    path2.computeBounds(shapeRect2, true);
                }
            }
            // The previous bitmap is recycled, so any reference to it obtained earlier from
            // getCanvasBitmap or onDrawBitmap must not be drawn after this.
            if (mBitmap != null) {
                mBitmap.recycle();
                System.gc();
            }
            // Sized from object 0's bound rect and rounded up, so a 300.2 x 199.5 bound gives a
            // 301 x 200 bitmap.
            mBitmap = Bitmap.createBitmap((int) Math.ceil(frameWidth1), (int) Math.ceil(frameHeight1), Bitmap.Config.ARGB_8888);
        }
    }


    /**
     * Replaces matrix with a pure translation that centres frame object 0 in the layer. A 400-wide
     * layer with a 300-wide frame gives dx = 50. Any earlier moves or rotations held in matrix are
     * discarded, and the drag totals start again from 0.
     */
    private void initOffset() {
        moveDx = 0;
        moveDy = 0;
        shapeObj1 = mShape.mShapeObjs.get(0);
        double frameWidth1 = (shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left);
        double frameHeight1 = (shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top);

        this.matrix = new Matrix();
        float width = (float) this.getWidth();
        float height = (float) this.getHeight();
        float dx = (float) (width - frameWidth1) / 2;
        float dy = (float) (height - frameHeight1) / 2;
        matrix.postTranslate(dx, dy);
    }

    private Paint textPaint;
    private Paint dashPaint;
    private Paint whitePaint;

    /**
     * textPaint draws frame text in cyan at size 25. whitePaint and dashPaint together draw the
     * outline.
     */
    private void init(Context context) {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.CYAN);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(25);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.BLACK);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2);
        // Dashes of 8 on and 8 off. whitePaint is drawn solid underneath, so the gaps between the
        // black dashes show white.
        DashPathEffect effects = new DashPathEffect(new float[]{8, 8, 8, 8}, 0);
        dashPaint.setPathEffect(effects);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(2);
        // Any earlier icon bitmap is recycled before being replaced with an empty square of side
        // iconBitmapWH.
        if (mIconBitmap != null) {
            mIconBitmap.recycle();
        }
        mIconBitmap = null;
        iconBitmapWH = DensityUtil.dip2px(context, 50.0f);
        mIconBitmap = Bitmap.createBitmap(iconBitmapWH, iconBitmapWH, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void setRectF(double left, double top, double right, double bottom, float canvaswidth, float canvasheight) {
        super.setRectF(left, top, right, bottom, canvaswidth, canvasheight);
    }

    /**
     * The file is read from the app assets. The old photo is recycled first, so an empty name or
     * an open or decode exception (printed and skipped) leaves no photo, and Photo mode falls back
     * to Normal. The mode becomes Photo only after the shader has been built.
     */
    public void setArtFramePhoto(String photo) {
        mFramePhoto = photo;
        if (mFramePhotoBitmap != null) {
            mFramePhotoBitmap.recycle();
            mFramePhotoBitmap = null;
            if (artFrameMode == ArtFrameMode.Photo) {
                artFrameMode = ArtFrameMode.Normal;
            }
        }
        if (!TextUtils.isEmpty(mFramePhoto)) {
            try (InputStream is = mContext.getAssets().open(photo)) {
                mFramePhotoBitmap = BitmapFactory.decodeStream(is);
                bitmapShader = new BitmapShader(mFramePhotoBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                artFrameMode = ArtFrameMode.Photo;
                // The mode is already Photo here, so the initShape call builds path2 for the band
                // fill.
                mRotationAngle = 0;
                initShape();
                onDrawBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setFrameWidthIndex(int index) {
        // path2 depends on the index, so the paths are rebuilt before redrawing.
        mFrameWidthIndex = index;
        initShape();
        onDrawBitmap();
    }

    public void setArtFrameShape(Shape shape) {
        // The shape must hold at least one object, because initOffset reads object 0 without
        // checking. The mode and index are reset before initShape, so path2 stays empty until a
        // photo or colour is chosen.
        mShape = shape;
        mRotationAngle = 0;
        mFrameWidthIndex = 1;
        artFrameMode = ArtFrameMode.Normal;
        initShape();
        initOffset();
        onDrawBitmap();
    }

    public Shape getArtFrameShape() {
        return mShape;
    }

    @Override
    public Bitmap getCanvasBitmap(Canvas screen, float xoffest, float yoffest, boolean isprint) {
        return mBitmap;
    }

    int vOffset = 1;

    /**
     * Returns true when rectF overlaps any box in oldRect. RectF.intersects needs a real overlap,
     * so boxes that only share an edge do not count.
     */
    private boolean checkRectIntersect(android.graphics.RectF rectF) {
        boolean b = false;
        for (android.graphics.RectF r : oldRect) {
            if (android.graphics.RectF.intersects(r, rectF)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Places the text one character at a time along the path, cycling through the characters, from
     * 20 units after the start to 20 before the end. The text must be non-empty, since ii %
     * strsize divides by the length; onDrawBitmap checks this before calling.
     */
    private void drawTextOnPath(Canvas canvas, Path path, String text) {
        char[] textChars = text.toCharArray();
        String[] textStrs = new String[textChars.length];
        for (int i = 0; i < textChars.length; i++) {
            textStrs[i] = "" + textChars[i];
        }
        PathMeasure measure = new PathMeasure(path, false);
        int distance = 20;
        int ii = 0;
        float length = measure.getLength();
        int strsize = textStrs.length;

        float[] pos = new float[2];
        float[] tan = new float[2];
        // On a straight 200-long path with 12-wide glyphs, the first glyph sits at 32 to 44 and
        // the next attempt starts at 54. Attempts continue while distance stays below 180.
        while (distance < (length - 20)) {
            String tmpStr = textStrs[ii % strsize];
            Rect rect = new Rect();
            textPaint.getTextBounds(tmpStr, 0, tmpStr.length(), rect);
            int width = rect.width();
            int height = rect.height();
            // While no character has been placed yet, every attempt also moves forward by the
            // glyph width.
            if (ii == 0) {
                distance += width;
            }
            Path dstPath = new Path();
            // The glyph is drawn along this width-long piece of the path, shifted by its height,
            // so it sits beside the path rather than on it.
            measure.getSegment(distance, (distance + width), dstPath, true);
            measure.getPosTan(distance, pos, tan);
            float posX = pos[0];
            float posY = pos[1];
            // Tangent direction in degrees. A tangent of (0, 1), pointing down the y axis, gives
            // 90.
            float degrees1 = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);
            Path tempPath1 = new Path();
            Matrix matrix1 = new Matrix();
            // The glyph's box is rotated about its start point to follow the tangent, and its
            // axis-aligned bounds are used for the overlap test.
            tempPath1.addRect(pos[0], pos[1], (pos[0] + width), (pos[1] + height), Path.Direction.CW);
            matrix1.postRotate(degrees1, pos[0], pos[1]);
            //需要注意的是，path1.transform(matrix2)与path1.transform(matrix2, path2)的区别：前者会修改path1本身的坐标信息
            //后者并不改变path1本身，而是自动操作了path2，所以如果重复使用transform的话，只需要使用后者并且,在循环中重置path2即可
            Path path11 = new Path();
            tempPath1.transform(matrix1, path11);
            android.graphics.RectF tmpRectF1 = new android.graphics.RectF();
            path11.computeBounds(tmpRectF1, true);
            measure.getPosTan(distance + width, pos, tan);
            float nextPosX = pos[0];
            float nextPosY = pos[1];
            float degrees2 = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);

            // A glyph is placed only where the path turns less than 20 degrees across its width
            // and its box overlaps no earlier glyph. After a placement the next glyph starts width
            // + 10 further on; otherwise the same glyph is tried again 10 units later.
            if (Math.abs(degrees1 - degrees2) < 20 && !checkRectIntersect(tmpRectF1)) {
                canvas.drawTextOnPath(tmpStr, dstPath, 0, height, textPaint);
                oldRect.add(tmpRectF1);
                ii += 1;
                distance += (width + 10);
            } else
                distance += 10;
        }
    }

    /**
     * Redraws the frame shape (with optional fill and text) into mBitmap and refreshes the icon bitmap.
     */
    public synchronized Bitmap onDrawBitmap() {
        // Returns null, and no listener is called, until initShape has created mBitmap for a shape
        // with objects.
        if (mBitmap == null || mShape == null || mShape.mShapeObjs == null || mShape.mShapeObjs.size() <= 0) {
            return null;
        }
        Canvas mCanvas = new Canvas();
        oldRect.clear();
        vOffset = 1;
        mCanvas.setBitmap(mBitmap);
        // Clears the whole bitmap to transparent so nothing from the previous redraw remains.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        double frameWidth = shapeRect1.width();
        double frameHeight = shapeRect1.height();
        // This paint may still hold a shader or fill style from an earlier redraw, so it is reset
        // here.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(null);

        if(isAddframeeffect && (artFrameMode == ArtFrameMode.Photo || artFrameMode == ArtFrameMode.Color)){
            // Clipping out path2 and then filling path paints only the band between the outer
            // outline and the inner object. The clip is never restored, so text and outline drawn
            // later are also kept out of path2.
            mCanvas.clipPath(path2, Region.Op.DIFFERENCE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if(artFrameMode == ArtFrameMode.Photo){
                paint.setShader(bitmapShader);
            }else {
                paint.setColor(strokeColor);
            }
            mCanvas.drawPath(path, paint);

            if (isAddframeText && mFrameWidthIndex >= 2 && !TextUtils.isEmpty(frameText)) {
                // Runs from the innermost in-between object outward. With index 3, text goes on
                // objects 2 and 1, and glyphs on object 1 avoid those already placed on object 2.
                for (int index = mFrameWidthIndex - 1; index >= 1; index--) {
                    drawTextOnPath(mCanvas, mPaths.get(index), frameText);
                }
            }
        }else if(isClipContent){

        }

        mCanvas.drawPath(path, whitePaint);
        mCanvas.drawPath(path, dashPaint);


        // The thumbnail is refreshed before the listener is told, so it sees both bitmaps up to
        // date.
        drawIconBitmap();
        if (mLayerRedrawListener != null) {
            mLayerRedrawListener.onRedrawAction();
        }
        return mBitmap;
    }


    /**
     * The outline's bounds in layer coordinates, after the drag and rotation held in matrix.
     */
    public android.graphics.RectF getShapeRect() {
        Path transformedPath = new Path( );
        path.transform(matrix, transformedPath );
        android.graphics.RectF rectF = new android.graphics.RectF();
        transformedPath.computeBounds(rectF, true);
        return rectF;
    }

    private Bitmap maskBitmap = null;

    /**
     * A layer-sized bitmap that is white everywhere except inside the moved outline, which stays
     * transparent. It is reused while the layer size is unchanged and reallocated otherwise; a
     * 1080.4-wide layer gives 1081 pixels.
     */
    public Bitmap getMaskBitmap() {
        int paperWidth = (int) Math.ceil(getWidth());
        int paperHeight = (int) Math.ceil(getHeight());
        if (maskBitmap == null || maskBitmap.getWidth() != paperWidth || maskBitmap.getHeight() != paperHeight) {
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            maskBitmap = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas();
        canvas.setBitmap(maskBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        Path transformedPath = new Path( );
        path.transform(matrix, transformedPath );
        canvas.clipPath(transformedPath, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, paperWidth, paperHeight, paint);
        return maskBitmap;
    }

    @Override
    public void destoryBitmap() {
        super.destoryBitmap();
        // The mask is recycled along with the base bitmaps.
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
    }

    boolean isSelected = false;

    /**
     * drawIconBitmap()：用于画整体图片的缩略图
     * */
    private void drawIconBitmap() {
        if (mShape == null || mShape.mShapeObjs == null || mShape.mShapeObjs.size() <= 0) {
            return;
        }
        Canvas mCanvas = new Canvas();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
        mCanvas.setBitmap(mIconBitmap);
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        double frameWidth = shapeRect1.width();
        double frameHeight = shapeRect1.height();

        // The longer side of the outline fills the icon and the shorter side is centred. A 300 x
        // 150 frame in a 150-pixel icon gives scale 0.5, a 150 x 75 path and a y offset of 37.5.
        float maxWH = (float) frameWidth;
        if (frameHeight > maxWH) {
            maxWH = (float) frameHeight;
        }
        float scale = (iconBitmapWH) / maxWH;

        float pathw = (float) frameWidth * scale;
        float pathh = (float) frameHeight * scale;
        float xoffset = (iconBitmapWH - pathw) / 2;
        float yoffset = (iconBitmapWH - pathh) / 2;

        Path tempPath = new Path();
        Matrix tmpMatirx = new Matrix();
        tmpMatirx.postScale(scale, scale);
        tmpMatirx.postTranslate(xoffset, yoffset);
        path.transform(tmpMatirx, tempPath);
        mCanvas.drawPath(tempPath, paint);
        mCanvas.save();
    }

    /**
     * The touch point is ignored. The result is the flag last given to setSelected.
     */
    @Override
    public boolean isSelected(float x, float y) {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Running drag totals since the last initOffset. onMoveed limits them, while rotations are not
     * counted here.
     */
    private float moveDx = 0;
    private float moveDy = 0;

    @Override
    public boolean onMoveed(float dx, float dy) {

        // Each axis may drift at most half the layer plus half the frame from its start. A
        // 400-wide layer with a 300-wide frame allows a horizontal total between -350 and 350.
        float maxDx = (float) (getWidth() / 2.0 + shapeRect1.width() / 2);
        float minDx = -maxDx;
        float maxDy = (float) (getHeight() / 2.0 + shapeRect1.height() / 2);
        float minDy = -maxDy;

        float tmpdx = 0;
        float tmpdy = 0;

        // The axes are checked separately, so a step that would push x past its limit still moves
        // y.
        if (moveDx + dx <= maxDx && moveDx + dx >= minDx)
            tmpdx = dx;
        if (moveDy + dy <= maxDy && moveDy + dy >= minDy)
            tmpdy = dy;
        if (tmpdx != 0 || tmpdy != 0) {
            moveDx = moveDx + tmpdx;
            moveDy = moveDy + tmpdy;
            matrix.postTranslate(tmpdx, tmpdy);
        }
        return false;
    }

    @Override
    public boolean onRatotion(float angle, PointF mid) {
        // Rotates about the gesture's midpoint. moveDx and moveDy are not changed, so later drag
        // limits still measure from the unrotated totals.
        matrix.postRotate(angle, mid.x, mid.y);
        return false;
    }

    @Override
    public boolean onScale(float newScale, PointF mid) {
        // Scaling and the line, undo and redo callbacks leave the frame unchanged.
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

    private void drawBitmapOnPhotoMode(Canvas canvas, Bitmap bitmap, float x, float y, float w,
                                       float h, PhotoMode mode, Paint paint){
        // A null canvas or bitmap draws nothing.
        if(canvas == null || bitmap == null)
            return;
        if(mode == PhotoMode.TileMode){
            int bitmapw = bitmap.getWidth();
            int bitmaph = bitmap.getHeight();
            for(float yy = 0; yy <= w; yy += bitmaph){
                for(float xx = 0; xx <= w; xx += bitmapw){
                    canvas.drawBitmap(bitmap, x + xx, y + yy, paint);
                }
            }
        }
        if(mode == PhotoMode.ScaleMode){

        }
    }
}
