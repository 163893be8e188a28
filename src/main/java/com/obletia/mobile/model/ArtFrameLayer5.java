/*
 * Builds a picture frame from a Shape's outline objects and renders it into an offscreen bitmap
 * three times the layer size, plus a thumbnail sized to the shape. initShape turns the first shape
 * object into the outer path and, in Photo or Color mode, the object at mFrameWidthIndex into the
 * inner path, using cubic curves for SPLINE and straight segments for POLYLINE. onDrawBitmap
 * shifts those paths by drawOffsetX and drawOffsetY and then does one of two things: in Normal
 * mode it strokes the outline in black; in Photo or Color mode it fills the ring between the two
 * contours with the tiled asset texture or with strokeColor, and it can paint white outside. Most
 * setters store their value, rebuild the paths with initShape and redraw. Drag and rotate gestures
 * only change the inherited matrix and the drag totals. Nothing is drawn until setRectF has
 * allocated the bitmap.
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

/**
 * 画框的layer，画框图片从assets文件中获得。
 */
public class ArtFrameLayer5 extends Layer implements LayerOnGesture {

    /**
     * Index into mShape.mShapeObjs of the inner contour; it must be below the list size whenever
     * Photo or Color mode builds the inner path, or get throws; setArtFrameShape resets it to 1.
     */
    private int mFrameWidthIndex = 1;
    private String mFramePhoto;
    private Bitmap mFramePhotoBitmap;
    private BitmapShader bitmapShader;
    private Shape mShape;
    private PhotoMode mPhotoMode = PhotoMode.TileMode;
    /**
     * -1 means no size yet; initCanvasBitmap allocates only once both dimensions are positive.
     */
    private int canvasWidth = -1;
    private int canvasHeight = -1;
    /**
     * Shift from shape coordinates into the oversized canvas, set by initOffset and applied by
     * onDrawBitmap through Path.offset.
     */
    private float drawOffsetX = 0.0f;
    private float drawOffsetY = 0.0f;
    /**
     * Passed to the point helpers and reset to 0 by setArtFramePhoto and setArtFrameShape.
     */
    private float mRotationAngle = 0;
    /**
     * When true, onDrawBitmap paints white over the canvas outside the frame opening.
     */
    private boolean isClipContent = false;
    private int strokeColor = Color.GREEN;

    /**
     * Selects how drawBitmapOnPhotoMode lays an image out inside a shape.
     */
    public static enum PhotoMode {
        TileMode,    //图片在shap里面以固定大小平铺
        ScaleMode
    }

    /**
     * Normal strokes the outer outline in black; Photo fills the ring between outer and inner
     * contours with the texture; Color fills that ring with strokeColor.
     */
    private enum ArtFrameMode {
        Normal,
        Photo,
        Color
    }

    private ArtFrameMode artFrameMode = ArtFrameMode.Normal;

    public ArtFrameLayer5(Context context, double left, double top, double right, double bottom) {
        super(context, left, top, right, bottom);
    }

    public ArtFrameLayer5(Context context) {
        super(context);
    }

    /**
     * Returns x unchanged, because the center and angle arguments do not affect the result, so
     * stored points are used exactly as given.
     */
    private float getmRotationAngleX(float centerx, float centery, float x, float y, float angle) {
        return x;
    }

    private float getmRotationAngleY(float centerx, float centery, float x, float y, float angle) {
        return y;
    }

    /**
     * Only redraws, since the paths do not depend on this flag.
     */
    public void setIsClipContent(boolean isclip) {
        isClipContent = isclip;
        onDrawBitmap();
    }

    /**
     * Switches to Color mode even while a texture is loaded, so the inner contour gets built and
     * the ring is filled with this color instead of the texture.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        artFrameMode = ArtFrameMode.Color;
        initShape();
        onDrawBitmap();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Rebuilds path and path2 in shape coordinates from mShape; shape types other than SPLINE and
     * POLYLINE leave both paths empty and shapeRect1 as it was.
     */
    private void initShape() {
        if (mShape != null && mShape.mShapeObjs != null && mShape.mShapeObjs.size() > 0) {
            // Paths accumulate segments, so they are cleared first; without this, contours from
            // earlier calls would stay in the frame.
            path.reset();
            path2.reset();

            shapeObj1 = mShape.mShapeObjs.get(0);     //获得Shape的外框

            double frameWidth1 = shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left;
            double frameHeight1 = shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top;

            float xoffset = 0;
            float yoffset = 0;

            float center1x = (float) ((shapeObj1.mBoundRect.right - shapeObj1.mBoundRect.left) / 2);
            float center1y = (float) ((shapeObj1.mBoundRect.bottom - shapeObj1.mBoundRect.top) / 2);

            float point1x, point1y, point2x, point2y, point3x, point3y;

            //画wave line的方式
            if (mShape.type.equals("SPLINE") && shapeObj1.mPoints != null && shapeObj1.mPoints.size() > 3) {
                // SPLINE points are one start point followed by triples (control, control, end),
                // each triple becoming one cubicTo; with 8 points the loop runs for i = 3 and 6,
                // using points 0 to 6, and point 7 does not complete a triple, so it is skipped.
                point3x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                point3y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                path.moveTo(xoffset + point3x, yoffset + point3y);

                for (int i = 3; i < shapeObj1.mPoints.size(); i += 3) {
                    point1x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(i - 2).x, (float) shapeObj1.mPoints.get(i - 2).y, mRotationAngle);
                    point1y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(i - 2).x, (float) shapeObj1.mPoints.get(i - 2).y, mRotationAngle);

                    point2x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(i - 1).x, (float) shapeObj1.mPoints.get(i - 1).y, mRotationAngle);
                    point2y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(i - 1).x, (float) shapeObj1.mPoints.get(i - 1).y, mRotationAngle);

                    point3x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(i).x, (float) shapeObj1.mPoints.get(i).y, mRotationAngle);
                    point3y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(i).x, (float) shapeObj1.mPoints.get(i).y, mRotationAngle);
                    path.cubicTo(xoffset + point1x, yoffset + point1y, xoffset + point2x, yoffset + point2y, xoffset + point3x, yoffset + point3y);
                }

                // A fresh bounds object on each rebuild; initOffset, onDrawBitmap, drawIconBitmap
                // and onMoveed read its width and height.
                shapeRect1 = new android.graphics.RectF();
                path.computeBounds(shapeRect1, true);

                // The clip region is the path's bounds truncated to whole pixels.
                region.setPath(path, new Region((int) shapeRect1.left, (int) shapeRect1.top, (int) shapeRect1.right, (int) shapeRect1.bottom));

                // In Normal mode, or with a single shape object, path2 stays empty, so only the
                // outer contour is drawn.
                if ((artFrameMode == ArtFrameMode.Photo || artFrameMode == ArtFrameMode.Color) && mShape.mShapeObjs.size() > 1) {
                    shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex);        //获得画框的内部区域，比Shape小许多

                    float center2x = (float) ((shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left) / 2);
                    float center2y = (float) ((shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top) / 2);

                    double frameWidth2 = shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left;
                    double frameHeight2 = shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top;

                    float xoffset2 = 0;
                    float yoffset2 = 0;

                    point3x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(0).x, (float) shapeObj2.mPoints.get(0).y, mRotationAngle);
                    point3y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(0).x, (float) shapeObj2.mPoints.get(0).y, mRotationAngle);
                    path2.moveTo(xoffset2 + point3x, yoffset2 + point3y);

                    for (int i = 3; i < shapeObj2.mPoints.size(); i += 3) {
                        point1x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(i - 2).x, (float) shapeObj2.mPoints.get(i - 2).y, mRotationAngle);
                        point1y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(i - 2).x, (float) shapeObj2.mPoints.get(i - 2).y, mRotationAngle);

                        point2x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(i - 1).x, (float) shapeObj2.mPoints.get(i - 1).y, mRotationAngle);
                        point2y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(i - 1).x, (float) shapeObj2.mPoints.get(i - 1).y, mRotationAngle);

                        point3x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(i).x, (float) shapeObj2.mPoints.get(i).y, mRotationAngle);
                        point3y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(i).x, (float) shapeObj2.mPoints.get(i).y, mRotationAngle);

                        path2.cubicTo(xoffset2 + point1x, yoffset2 + point1y, xoffset2 + point2x, yoffset2 + point2y, xoffset2 + point3x, yoffset2 + point3y);
                    }

                    shapeRect2 = new android.graphics.RectF();
                    path2.computeBounds(shapeRect2, true);
                    region2.setPath(path2, new Region((int) shapeRect2.left, (int) shapeRect2.top, (int) shapeRect2.right, (int) shapeRect2.bottom));
                    // For SPLINE the inner contour is also appended to path, so filling path
                    // covers both contours.
                    path.addPath(path2);
                }
            }

            //画直线的方式
            if (mShape.type.equals("POLYLINE") && shapeObj1.mPoints != null && shapeObj1.mPoints.size() > 1) {
                // POLYLINE joins all points with straight segments; here the inner contour is not
                // added to path, and the opening is cut out by the clip in onDrawBitmap.
                point3x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);
                point3y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(0).x, (float) shapeObj1.mPoints.get(0).y, mRotationAngle);

                path.moveTo(xoffset + point3x, yoffset + point3y);

                for (int i = 1; i < shapeObj1.mPoints.size(); i++) {
                    point3x = getmRotationAngleX(center1x, center1y, (float) shapeObj1.mPoints.get(i).x, (float) shapeObj1.mPoints.get(i).y, mRotationAngle);
                    point3y = getmRotationAngleY(center1x, center1y, (float) shapeObj1.mPoints.get(i).x, (float) shapeObj1.mPoints.get(i).y, mRotationAngle);

                    path.lineTo(xoffset + point3x, yoffset + point3y);
                }

                shapeRect1 = new android.graphics.RectF();
                path.computeBounds(shapeRect1, true);

                if ((artFrameMode == ArtFrameMode.Photo || artFrameMode == ArtFrameMode.Color) && mShape.mShapeObjs.size() > 1) {
                    shapeObj2 = mShape.mShapeObjs.get(mFrameWidthIndex);         //获得画框的内部区域，比Shape小许多

                    float center2x = (float) ((shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left) / 2);
                    float center2y = (float) ((shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top) / 2);

                    double frameWidth2 = shapeObj2.mBoundRect.right - shapeObj2.mBoundRect.left;
                    double frameHeight2 = shapeObj2.mBoundRect.bottom - shapeObj2.mBoundRect.top;
                    float xoffset2 = 0;
                    float yoffset2 = 0;

                    point3x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(0).x, (float) shapeObj2.mPoints.get(0).y, mRotationAngle);
                    point3y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(0).x, (float) shapeObj2.mPoints.get(0).y, mRotationAngle);
                    path2.moveTo(xoffset2 + point3x, yoffset2 + point3y);

                    for (int i = 1; i < shapeObj2.mPoints.size(); i++) {
                        point3x = getmRotationAngleX(center2x, center2y, (float) shapeObj2.mPoints.get(i).x, (float) shapeObj2.mPoints.get(i).y, mRotationAngle);
                        point3y = getmRotationAngleY(center2x, center2y, (float) shapeObj2.mPoints.get(i).x, (float) shapeObj2.mPoints.get(i).y, mRotationAngle);
                        path2.lineTo(xoffset2 + point3x, yoffset2 + point3y);
                    }

                    shapeRect2 = new android.graphics.RectF();
                    path2.computeBounds(shapeRect2, true);
                }
            }
        }
    }

    /**
     * Replaces the canvas with an ARGB_8888 bitmap at 4 bytes per pixel, so a 303 by 303 canvas
     * takes 367,236 bytes; the old bitmap is recycled first, so no one may keep drawing on it.
     */
    private void initCanvasBitmap() {
        if (canvasHeight > 0 && canvasWidth > 0) {
            if (mBitmap != null) {
                mBitmap.recycle();
                System.gc();
            }

            this.mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Restarts the move/rotate matrix and the drag totals and sets where the shape lands in the
     * oversized canvas. It reads shapeRect1 from the last initShape.
     */
    private void initOffset() {
        // A fresh matrix discards all earlier moves and rotations.
        this.matrix = new Matrix();
        moveDx = 0;
        moveDy = 0;

        float width = (float) getWidth();
        float height = (float) getHeight();

        drawOffsetX = width;

        drawOffsetY = height;

        // Moves the canvas back by the same width and height used as the base of drawOffsetX and
        // drawOffsetY, cancelling that base shift when the matrix is applied to the bitmap.
        matrix.postTranslate(-width, -height);

        float h = (float) getHeight();
        float w = (float) getWidth();

        // 让shape在画布中居中
        float xxx = (w - shapeRect1.width()) / 2;
        float yyy = (h - shapeRect1.height()) / 2;
        // Example: getWidth 100, getHeight 80 and shape bounds of 60 by 40 give drawOffsetX = 100
        // + 20 = 120 and drawOffsetY = 80 + 20 = 100.
        drawOffsetX = drawOffsetX + xxx;
        drawOffsetY = drawOffsetY + yyy;
    }

    @Override
    public void setRectF(double left, double top, double right, double bottom, float canvaswidth, float canvasheight) {
        super.setRectF(left, top, right, bottom, canvaswidth, canvasheight);
        // Example: left 0 and right 100.4 round up to 101, which becomes 303 after tripling.
        canvasWidth = (int) Math.ceil(right - left);
        canvasHeight = (int) Math.ceil(bottom - top);

        canvasWidth = canvasWidth * 3;
        canvasHeight = canvasHeight * 3;

        // Order matters: the bitmap must exist before onDrawBitmap, which returns null while
        // mBitmap is null. initOffset needs the bounds of a shape; without one, setArtFrameShape
        // sets the offset later.
        initCanvasBitmap();
        if (shapeRect1 != null) {
            initOffset();
        }

        initShape();
        onDrawBitmap();
    }

    /**
     * Loads the frame texture from assets and tiles it in both directions. If the open or decode
     * throws, the paths stay as they were and, as with an empty name, there is no texture.
     */
    public void setArtFramePhoto(String photo) {
        mFramePhoto = photo;

        // The old texture is recycled before the new one is read, even when the new name is empty,
        // so Photo mode falls back to Normal until a new texture loads.
        if (mFramePhotoBitmap != null) {
            mFramePhotoBitmap.recycle();
            mFramePhotoBitmap = null;
            if (artFrameMode == ArtFrameMode.Photo) {
                artFrameMode = ArtFrameMode.Normal;
            }
        }

        if (!TextUtils.isEmpty(mFramePhoto)) {
            // Try-with-resources closes the asset stream after decoding, also when decoding
            // throws.
            try (InputStream is = mContext.getAssets().open(photo)) {
                mFramePhotoBitmap = BitmapFactory.decodeStream(is);
                bitmapShader = new BitmapShader(mFramePhotoBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                // Only a successful load enters Photo mode, which rebuilds the paths with the
                // inner contour and redraws.
                artFrameMode = ArtFrameMode.Photo;
                mRotationAngle = 0;
                initShape();
                onDrawBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes effect only in Photo or Color mode with more than one shape object, because only then
     * is an inner contour built.
     */
    public void setFrameWidthIndex(int index) {
        mFrameWidthIndex = index;

        initShape();
        onDrawBitmap();
    }

    //设置要画的ArtFrame
    public void setArtFrameShape(Shape shape) {
        // initOffset reads shapeRect1, which initShape sets only for a SPLINE with more than 3
        // points or a POLYLINE with more than 1, so the first shape given must be one of these.
        mShape = shape;
        mRotationAngle = 0;
        mFrameWidthIndex = 1;
        initShape();
        initOffset();
        onDrawBitmap();
    }

    //获得设置的ArtFrame
    public Shape getArtFrameShape() {
        return mShape;
    }

    /**
     * Ignores its arguments and returns the bitmap from the last onDrawBitmap, or null before
     * setRectF.
     */
    @Override
    public Bitmap getCanvasBitmap(Canvas screen, float xoffest, float yoffest, boolean isprint) {
        return mBitmap;
    }

    /**
     * Synchronized, so two redraws never interleave on the shared bitmap, paths and paint.
     */
    public synchronized Bitmap onDrawBitmap() {
        if (mBitmap == null || mShape == null || mShape.mShapeObjs == null || mShape.mShapeObjs.size() <= 0) {

            return null;
        }
        Canvas mCanvas = new Canvas();
        mCanvas.setBitmap(mBitmap);
        // Clears the whole bitmap to transparent so nothing from the previous render remains.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawPath1.reset();
        drawPath2.reset();

        double frameWidth = shapeRect1.width();
        double frameHeight = shapeRect1.height();

        // Offsetting into a destination leaves path and path2 in shape coordinates for
        // drawIconBitmap and for the next redraw.
        path.offset(drawOffsetX, drawOffsetY, drawPath1);

        path2.offset(drawOffsetX, drawOffsetY, drawPath2);

        // The paint is shared, so color, style and shader are reset here to undo the previous
        // render's texture or fill style.
        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);

        paint.setShader(null);

        if (artFrameMode == ArtFrameMode.Photo || artFrameMode == ArtFrameMode.Color) {
            // Excluding the inner opening from the clip turns the fill of drawPath1 into a ring,
            // and it also keeps the white fill below out of the opening.
            mCanvas.clipPath(drawPath2, android.graphics.Region.Op.DIFFERENCE);

            if (this.isClipContent) {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setXfermode(null);
                mCanvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);
            }

            // In Photo mode the shader replaces the color; in Color mode the shader was cleared
            // above, so strokeColor shows.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (artFrameMode == ArtFrameMode.Photo) {
                paint.setShader(bitmapShader);
            } else {
                paint.setColor(this.strokeColor);
            }

            mCanvas.drawPath(drawPath1, paint);
        } else {
            if (this.isClipContent) {
                // The clip excludes the whole outer shape, so white covers only the area around it
                // before the black outline is stroked.
                mCanvas.clipPath(drawPath1, android.graphics.Region.Op.DIFFERENCE);
                paint.setColor(Color.WHITE);    //颜色填充为白色
                paint.setStyle(Paint.Style.FILL);

                mCanvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);

                paint.setColor(Color.BLACK);    //边框颜色为黑色
                paint.setStyle(Paint.Style.STROKE);
                mCanvas.drawPath(drawPath1, paint);
            } else {
                mCanvas.drawPath(drawPath1, paint);
            }
        }

        drawIconBitmap();
        if (mLayerRedrawListener != null) {
            mLayerRedrawListener.onRedrawAction();
        }
        return mBitmap;
    }

    /**
     * Recycles the previous thumbnail and renders a new one sized to the shape bounds, rounded up,
     * from the untranslated paths.
     */
    private void drawIconBitmap() {
        if (mIconBitmap != null) {
            mIconBitmap.recycle();
        }
        mIconBitmap = null;
        mIconBitmap = Bitmap.createBitmap((int) Math.ceil(shapeRect1.width()), (int) Math.ceil(shapeRect1.height()), Bitmap.Config.ARGB_8888);
        if (mShape == null || mShape.mShapeObjs == null || mShape.mShapeObjs.size() <= 0) {
            return;
        }
        Canvas mCanvas = new Canvas();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        mCanvas.setBitmap(mIconBitmap);
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        double frameWidth = shapeRect1.width();
        double frameHeight = shapeRect1.height();

        // Clipping to path keeps the fill inside the outer contour; in Photo or Color mode the
        // inner contour is excluded as well.
        mCanvas.clipPath(path);

        if (artFrameMode == ArtFrameMode.Photo || artFrameMode == ArtFrameMode.Color) {
            mCanvas.clipPath(path2, android.graphics.Region.Op.DIFFERENCE);

            if (artFrameMode == ArtFrameMode.Photo) {
                paint.setShader(bitmapShader);
            } else {
                paint.setColor(this.strokeColor);
            }

            mCanvas.drawPath(path2, paint);
        }

        // In Normal mode this fill uses the new paint's default color, black.
        mCanvas.drawPath(path, paint);

        mCanvas.save();
    }

    /**
     * Outer contour in shape coordinates; for SPLINE in Photo or Color mode it also carries the
     * inner contour.
     */
    Path path = new Path();

    Region region = new Region();

    /**
     * Null until initShape first builds a path.
     */
    android.graphics.RectF shapeRect1;

    ShapeObj shapeObj1;

    Path path2 = new Path();

    Region region2 = new Region();

    /**
     * Shifted copies of path and path2, rebuilt on every redraw.
     */
    Path drawPath1 = new Path();

    Path drawPath2 = new Path();

    android.graphics.RectF shapeRect2;

    ShapeObj shapeObj2;

    boolean isSelected = false;

    /**
     * Total accepted drag since initOffset, which onMoveed uses to bound further moves.
     */
    private float moveDx = 0;
    private float moveDy = 0;

    /**
     * Ignores the coordinates and reports the flag set by setSelected.
     */
    @Override
    public boolean isSelected(float x, float y) {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    //移动Layer
    @Override
    public boolean onMoveed(float dx, float dy) {
        // Each axis keeps the total drag within plus or minus half the layer size plus half the
        // shape size, and a step that would cross that limit is dropped on that axis, not
        // shortened; with width 100 and shape width 60 the limit is 80, so with moveDx at 70 a dx
        // of 15 would reach 85 and x stays still while y can still move.
        float maxDx = (float) ((getWidth() / 2.0) + (shapeRect1.width() / 2));
        float minDx = 0 - maxDx;

        float maxDy = (float) ((getHeight() / 2.0) + (shapeRect1.height() / 2));
        float minDy = 0 - maxDy;

        float tmpdx = 0;
        float tmpdy = 0;
        if (moveDx + dx <= maxDx && moveDx + dx >= minDx) {
            tmpdx = dx;
        }

        if (moveDy + dy <= maxDy && moveDy + dy >= minDy) {
            tmpdy = dy;
        }
        if (tmpdx != 0 || tmpdy != 0) {
            moveDx += tmpdx;
            moveDy += tmpdy;
            matrix.postTranslate(tmpdx, tmpdy);

        }

        // Returns false whether or not the layer moved.
        return false;
    }

    @Override
    public boolean onScale(float ratio, PointF mid) {
        return false;
    }

    @Override
    public boolean onRatotion(float newRotation, PointF mid) {
        // The rotation is added on top of earlier moves with no limit and no redraw, and
        // mRotationAngle is left unchanged.
        matrix.postRotate(newRotation, mid.x, mid.y);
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
     * TileMode draws copies from (x, y) in steps of the bitmap size while the step offset is at
     * most width or height, so the last tile can overhang; width 250 with a 100-pixel bitmap draws
     * at 0, 100 and 200 and covers up to 300.
     */
    private void drawBitmapOnPhotoMode(Canvas canvas, Bitmap bitmap, float x, float y, float width, float height, PhotoMode photoMode, Paint paint) {
        if (canvas == null || bitmap == null) {
            return;
        }
        if (photoMode == PhotoMode.TileMode) {
            int bitmapw = bitmap.getWidth();
            int bitmaph = bitmap.getHeight();
            for (float yy = 0; yy <= height; yy += bitmaph) {
                for (float xx = 0; xx <= width; xx += bitmapw) {
                    canvas.drawBitmap(bitmap, x + xx, y + yy, paint);
                }
            }
        }
        if (photoMode == PhotoMode.ScaleMode) {
        }
    }
}
