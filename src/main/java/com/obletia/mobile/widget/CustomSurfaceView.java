/*
 * Displays a stack of drawing layers on a SurfaceView and sends touch input to the one layer that
 * has focus. A worker thread started by resume() and stopped by pause() redraws the surface about
 * every 100 ms. Each frame centres the paper and paints the layers from the last list index down
 * to index 0, so index 0 ends up on top. The paper's screen offsets (xoffset, yoffset) are
 * recomputed each frame and subtracted from touch points before they reach a layer. One finger
 * drags the focused layer or feeds strokes to a LineLayer, two fingers rotate and scale it, and a
 * TextLayer handles raw events itself. getPrintPaper and getCopyArtBitmap render the same stack
 * offscreen at paper size, and a soft-keyboard connection writes committed text into the focused
 * layer.
 */
package com.obletia.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obletia.mobile.R;
import com.obletia.mobile.model.ArtFrameLayer;
import com.obletia.mobile.model.BasePaper;
import com.obletia.mobile.model.GestureEvent;
import com.obletia.mobile.model.Layer;
import com.obletia.mobile.model.LayerOnDraw;
import com.obletia.mobile.model.LayerOnGesture;
import com.obletia.mobile.model.LayerRedrawListener;
import com.obletia.mobile.model.LineLayer;
import com.obletia.mobile.model.OomListener;
import com.obletia.mobile.model.TextLayer;

import java.util.ArrayList;

/**
 * Implements OomListener so that added layers can report a failed allocation back to it, and
 * Runnable for the render loop; the surface callbacks and GestureDetector callbacks only log or
 * hit-test, while onTouchEvent does its own gesture tracking.
 */
public class CustomSurfaceView extends SurfaceView implements OomListener, SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener {



    /**
     * The inflation constructors call init with a null paper. setBasePaper must therefore run
     * before a layer is added or a frame is drawn, since addDrawLayer and onDrawPaper read the
     * paper size.
     */
    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, null);
        Log.e("CustomSurfaceView", "CustomSurfaceView 2");
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, null);
        Log.e("CustomSurfaceView", "CustomSurfaceView 3");
    }

    /**
     * A null paper is ignored and the previous one is kept. Existing layers have their bounds
     * reset to the new paper size, using the view size from the last rendered frame, which stays 0
     * until the render thread has drawn once.
     */
    public void setBasePaper(BasePaper paper) {
        if (paper != null) {
            this.paper = paper;
            setLayerRectF(0, 0, paper.getWidth(), paper.getHeight(), mViewWidth, mViewHeight);
        }
    }

    public void setLayerRedrawListener(LayerRedrawListener listener) {
        mLayerRedrawListener = listener;
    }

    public ArrayList<Layer> getDrawLayers() {
        return mDrawLayers;
    }

    /**
     * Notified by reInit after the layers are cleared; may be null.
     */
    LayerRedrawListener mLayerRedrawListener;

    /**
     * Programmatic constructor: unlike the inflation constructors, the paper is set here, so
     * layers can be added at once.
     */
    public CustomSurfaceView(Context context, BasePaper paper) {
        super(context);
        this.context = context;
        this.paper = paper;
        init(context, paper);
        Log.e("CustomSurfaceView", "CustomSurfaceView ");
    }

    /**
     * Passes the same paper rectangle and canvas size to every layer; with an empty list nothing
     * happens.
     */
    public void setLayerRectF(double left, double top, double right, double bottom, float canvaswidth, float canvasheight) {
        if (mDrawLayers != null && mDrawLayers.size() > 0) {
            for (Layer layer : mDrawLayers) {
                layer.setRectF(left, top, right, bottom, canvaswidth, canvasheight);
            }
        }
    }

    /**
     * Returns the layer that receives gestures and keyboard text; null until a gesture-capable
     * layer is added.
     */
    public LayerOnGesture getFoucsLayer() {
        return mGestureLayer;
    }

    /**
     * Positions outside the list, and layers that cannot take gestures, are ignored and focus
     * stays where it was. Otherwise the old focus is cleared before the new one is set, so focus
     * moves rather than being duplicated.
     */
    public void setGestureLayer(int pos) {
        if (pos >= 0 && pos < mDrawLayers.size()) {
            Layer layer = mDrawLayers.get(pos);
            if (layer instanceof LayerOnGesture) {
                if (mGestureLayer != null) {
                    mGestureLayer.setFouces(false);
                }
                ((LayerOnGesture) layer).setFouces(true);
                mGestureLayer = (LayerOnGesture) layer;
            }
        }
    }

    /**
     * Sizes the layer to the paper before inserting it, so the paper must already be set. A
     * gesture-capable layer takes focus from the previous one; other layers leave focus unchanged.
     * pos follows ArrayList.add, which accepts 0..size. Synchronized with onDrawPaper, so the list
     * never changes in the middle of a frame.
     */
    public synchronized void addDrawLayer(Layer drawLayer, int pos) {
        drawLayer.setRectF(0, 0, paper.getWidth(), paper.getHeight(), mViewWidth, mViewHeight);
        if (drawLayer instanceof LayerOnGesture) {
            if (mGestureLayer != null) {
                mGestureLayer.setFouces(false);
            }
            ((LayerOnGesture) drawLayer).setFouces(true);
            mGestureLayer = (LayerOnGesture) drawLayer;
        }
        // Lets the layer call OutOfMemoryErrorCallBack so that it is removed from this stack.
        drawLayer.setOomListener(this);
        mDrawLayers.add(pos, drawLayer);
    }

    /**
     * Registers for surface callbacks and makes the view focusable in touch mode, which
     * showSoftInput needs before the keyboard will attach to it.
     */
    private void init(Context context, BasePaper paper) {
        paperPaint = new Paint();
        paperPaint.setColor(Color.BLACK);
        paperPaint.setStyle(Paint.Style.STROKE);

        holder = getHolder();
        holder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Keeps only the layer at index 0, frees the bitmaps of all other layers, then gives focus
     * back to the kept layer. The list must not be empty, and the kept layer must implement
     * LayerOnGesture or the cast below throws. Example: [frame, text, line] destroys the text and
     * line bitmaps and leaves [frame].
     */
    public synchronized void reInit() {

        ArrayList<Layer> layers = new ArrayList<Layer>();
        if (mDrawLayers != null) {
            // Remove all layer from mDrawLayers, except the background layer.
            layers.add(mDrawLayers.get(0));
            // Removing index 0 first keeps its bitmap out of the destroy loop below.
            mDrawLayers.remove(0);
            for (Layer l : mDrawLayers) {
                l.destoryBitmap();
            }
            mDrawLayers.clear();

        }
        mDrawLayers.addAll(layers);

        if (mGestureLayer != null) {
            mGestureLayer.setFouces(false);
        }
        mGestureLayer = (LayerOnGesture) mDrawLayers.get(0);
        mGestureLayer.setFouces(true);

        // Called only after the list and focus are final, so the listener sees the single
        // remaining layer.
        if (mLayerRedrawListener != null) {
            mLayerRedrawListener.onRedrawAction();
        }
    }


    /**
     * Drawing does not start here; run() waits until the holder reports a valid surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        Log.e("CustomSurfaceView", "surfaceCreated ");
    }

    /**
     * Clears the flag, then waits for the render thread to finish its current frame, so no canvas
     * is still locked when this returns. It expects a thread from a prior resume().
     */
    public void pause() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }

    /**
     * Each call starts a fresh thread running run(); pair it with pause().
     */
    public void resume() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Used as the stroke mode (for example LINE or ERASURE) when a LineLayer has focus. For other
     * layers, onTouchEvent overwrites it with DRAG, ZOOM or NONE.
     */
    public void setMode(GestureEvent val) {
        mode = val;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        Log.e("CustomSurfaceView", "surfaceChanged ");
    }


    /**
     * Two-finger state: initDist and initRotation are the spread and angle at second-finger down,
     * oldDist is the spread at the last applied scale step, and oldRotation is the rotation
     * already applied relative to initRotation.
     */
    float initDist = 1f;
    float initRotation = 0;
    float oldDist = 1f;
    float oldRotation = 0;

    /**
     * Drag state: x_down/y_down is where the finger landed, and oldDistanceX/Y is the total offset
     * already passed to the layer, so each move delivers only the new part.
     */
    float oldDistanceY = 0;
    float oldDistanceX = 0;
    float x_down = 0;
    float y_down = 0;
    PointF start = new PointF();
    /**
     * Set once at second-finger down and used as the pivot for every later rotate and scale step
     * of that gesture.
     */
    PointF mid = new PointF();
    GestureEvent mode = GestureEvent.NONE;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Always consumes the event. A focused TextLayer receives every event and the state below is
     * not touched. With a LineLayer, down, move and up become line start, point and end in paper
     * coordinates. Other layers drag with one finger and zoom or rotate with two.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureLayer != null && mGestureLayer instanceof TextLayer) {
            return ((TextLayer) mGestureLayer).onTouchEvent(event, this);
        }

        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                x_down = event.getX();
                y_down = event.getY();
                // Resets the accumulated drag so the first move is measured from this touch.
                oldDistanceX = 0;
                oldDistanceY = 0;
                // Subtracting the paper offset from the last frame turns view coordinates into
                // paper coordinates.
                if (mGestureLayer != null && mGestureLayer instanceof LineLayer) {
                    mGestureLayer.onLineStart(new PointF(x_down - xoffset, y_down - yoffset), mode);
                } else {
                    mode = GestureEvent.DRAG;
                    onDragDown(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // When a second finger goes down, the baseline distance, angle and midpoint are
                // captured. Later moves are measured against these. A line layer takes no zoom,
                // so it keeps its line or erasure mode.
                if (mGestureLayer instanceof LineLayer) {
                    break;
                }
                mode = GestureEvent.ZOOM;
                oldDist = spacing(event);
                initRotation = rotation(event);
                initDist = oldDist;
                oldRotation = 0;
                midPoint(mid, event);
                break;
            // Any finger lifting ends a drag or zoom by setting NONE. A finger that stays down
            // then moves nothing until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (mGestureLayer != null && mGestureLayer instanceof LineLayer) {
                    mGestureLayer.onLineEnd(new PointF(event.getX() - xoffset, event.getY() - yoffset), mode);
                } else {
                    mode = GestureEvent.NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Rotation and scale are applied only past a threshold, which ignores jitter.
                // Rotation is sent as a delta: initRotation 30°, now 34°, oldRotation 0 gives
                // rotatedegree 4 and a delta of 4 > 1, so the layer turns 4° and oldRotation
                // becomes 4. Scale is sent as a ratio: oldDist 200 and newDist 215 gives a diff of
                // 15 > 10, so the layer scales by 1.075 and oldDist becomes 215; a spread of 205
                // would wait.
                if (mode == GestureEvent.ZOOM) {

                    float rotation = rotation(event);
                    float newDist = spacing(event);
                    float newScale = newDist / oldDist;
                    float rotatedegree = rotation - initRotation;

                    float tmpdiffRotation = rotatedegree - oldRotation;
                    float tmpdiffScale = newDist - oldDist;
                    if (tmpdiffRotation > 1 || tmpdiffRotation < -1) {
                        oldRotation = rotatedegree;
                        PointF point = new PointF(mid.x - xoffset, mid.y - yoffset);
                        onLayerRatotionAction(tmpdiffRotation, point);
                    }
                    if (tmpdiffScale > 10 || tmpdiffScale < -10) {
                        PointF point = new PointF(mid.x - xoffset, mid.y - yoffset);
                        onLayerScaleAction(newScale, point);
                        oldDist = newDist;
                    }
                } else if (mode == GestureEvent.DRAG) {
                    // distanceX/Y is the total offset since the finger landed; subtracting the
                    // previous total gives this step. Example: down at x 100, then moves to 110
                    // and 125, giving steps of 10 then 15.
                    float distanceX = event.getX() - x_down;
                    float distanceY = event.getY() - y_down;

                    float moveX = distanceX - oldDistanceX;
                    float moveY = distanceY - oldDistanceY;
                    oldDistanceX = distanceX;
                    oldDistanceY = distanceY;
                    onLayerDragAction(moveX, moveY);
                } else if (mode == GestureEvent.LINE || mode == GestureEvent.ERASURE) {
                    if (mGestureLayer != null && mGestureLayer instanceof LineLayer) {
                        mGestureLayer.onLine(new PointF(event.getX() - xoffset, event.getY() - yoffset), mode);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Straight-line distance between the first two pointers; the event must hold at least two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point rather than allocating, averaging the first two pointers.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees, from -180 to 180 by atan2, of the line from pointer 1 to pointer 0.
     * Because screen y grows downward, a rising angle turns clockwise on screen.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Recycles and clears mCanvasBitmap; a second call finds null and does nothing more.
     */
    public void onDestroyedBitmap() {
        if (mDrawLayers != null && mDrawLayers.size() > 0) {
        }

        if (mCanvasBitmap != null) {
            mCanvasBitmap.recycle();
        }
        mCanvasBitmap = null;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("CustomSurfaceView", "surfaceDestroyed ");
    }

    /**
     * Builds a view-sized bitmap filled with translucent black wherever the clip leaves room
     * outside paperPath's area. Any previous bitmap is recycled first.
     */
    public void initTopBitmap(int width, int height, Path paperPath) {
        if (topBitmap != null) {
            topBitmap.recycle();
        }
        topBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas();
        drawCanvas.setBitmap(topBitmap);
        drawCanvas.clipPath(paperPath, Region.Op.DIFFERENCE);
        drawCanvas.drawColor(Color.parseColor("#60000000"));
        drawCanvas.save();
    }


    /**
     * Written by onDrawPaper on the render thread and read by onTouchEvent on the UI thread; the
     * offsets are the paper's top-left corner within the view.
     */
    private double scale = 0;
    private float xoffset = 0;
    private float yoffset = 0;

    /**
     * Draws one frame: a white background, the layers from the last index to index 0, then a
     * translucent mask over the area outside the paper. The paper's longer side follows the view's
     * longer side; for example, a 1080x1920 view with a 1500x1000 paper draws it 1000 wide and
     * 1500 tall.
     */
    private synchronized void onDrawPaper(Canvas canvas) {

        canvas.drawColor(Color.WHITE);

        double widthOfPaper = paper.getWidth();
        double heightOfPaper = paper.getHeight();

        double tmpwidth, tmpHeight;
        if (mViewWidth > mViewHeight) {
            if (widthOfPaper > heightOfPaper) {
                tmpwidth = widthOfPaper;
                tmpHeight = heightOfPaper;
            } else {
                tmpwidth = heightOfPaper;
                tmpHeight = widthOfPaper;
            }

        } else {
            if (widthOfPaper > heightOfPaper) {
                tmpwidth = heightOfPaper;
                tmpHeight = widthOfPaper;
            } else {
                tmpwidth = widthOfPaper;
                tmpHeight = heightOfPaper;
            }
        }

        // With scale fixed at 1 the paper is drawn at its pixel size and centred. For example,
        // view width 1080 and paper width 1000 give xoffset 40; a paper wider than the view makes
        // the offset negative.
        scale = 1;

        // 将中间不透明区域内容画出来。
        xoffset = (float) (mViewWidth - scale * tmpwidth) / 2;
        yoffset = (float) (mViewHeight - scale * tmpHeight) / 2;

        // 获得中间不透明区域的path
        float tmpleft = xoffset - 1;
        float tmptop = yoffset - 1;
        float tmpright = (float) (xoffset + scale * tmpwidth) + 1;
        float tmpbottom = (float) (yoffset + scale * tmpHeight) + 1;

        Path paperPath = new Path();
        paperPath.moveTo(tmpleft, tmptop);
        paperPath.lineTo(tmpright, tmptop);
        paperPath.lineTo(tmpright, tmpbottom);
        paperPath.lineTo(tmpleft, tmpbottom);
        paperPath.lineTo(tmpleft, tmptop);
        // INVERSE_WINDING makes a fill of this path cover everything outside the rectangle, so
        // both the white fill and the final mask reach only the margins.
        paperPath.setFillType(Path.FillType.INVERSE_WINDING);

        // 画出中间不透明层
        if (mDrawLayers != null && mDrawLayers.size() > 0) {
            int len = mDrawLayers.size();
            for (int index = len - 1; index >= 0; index--) {

                Layer layer = mDrawLayers.get(index);
                // A clipping frame draws its mask at the paper origin and then whitens the margins
                // before its own layer bitmap is drawn over them.
                if (layer instanceof ArtFrameLayer) {
                    ArtFrameLayer tmplayer = (ArtFrameLayer) layer;
                    if (tmplayer.getIsClipContent()) {
                        Bitmap tmpbitmap = tmplayer.getMaskBitmap();
                        if (tmpbitmap != null) {
                            Matrix matrix = new Matrix();
                            matrix.postTranslate(xoffset, yoffset);
                            canvas.drawBitmap(tmpbitmap, matrix, layer.getPaint());
                        }

                        Paint tmpPaint = new Paint();
                        tmpPaint.setColor(Color.WHITE);
                        tmpPaint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(paperPath, tmpPaint);
                    }
                }

                // The layer's own matrix places its bitmap on the paper; postTranslate then shifts
                // the result to the paper's screen origin, after the layer transform.
                Bitmap tmpbitmap = layer.getCanvasBitmap(canvas, xoffset, yoffset, false);
                if (tmpbitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.set(layer.getMatrix());
                    matrix.postTranslate(xoffset, yoffset);
                    canvas.drawBitmap(tmpbitmap, matrix, layer.getPaint());
                }
            }
        }

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#60000000"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(paperPath, paint);
    }

    /**
     * Renders the paper with every frame mask drawn, then crops it to the shape rectangle of the
     * layer at index 0, using floor and ceil plus 2 px so that fractional edges are kept. Example:
     * left 10.4 and width 190.2 give x 10 and width 193. When layer 0 is not an ArtFrameLayer, the
     * render is recycled and null is returned.
     */
    public Bitmap getCopyArtBitmap() {
        Bitmap pritpaper = getPrintPaper(true);
        RectF backgroundRects = new RectF();

        Layer bglayer = mDrawLayers.get(0);
        if (bglayer instanceof ArtFrameLayer) {
            RectF shaperect = ((ArtFrameLayer) bglayer).getShapeRect();
            Bitmap tmpBitmap = Bitmap.createBitmap(pritpaper, (int) Math.floor(shaperect.left), (int) Math.floor(shaperect.top),
                    (int) Math.ceil(shaperect.width()) + 2, (int) Math.ceil(shaperect.height()) + 2);
            Bitmap copyBitmap = Bitmap.createBitmap(tmpBitmap);
            pritpaper.recycle();
            // createBitmap may hand back its source itself, which must then stay alive.
            if (tmpBitmap != copyBitmap) {
                tmpBitmap.recycle();
            }
            return copyBitmap;
        } else {
            if (pritpaper != null) {
                pritpaper.recycle();
            }
            return null;
        }
    }

    /**
     * Renders at the paper's pixel size, with fractions truncated, and with no screen offset or
     * margin mask. When isclip is true, every ArtFrameLayer draws its mask even if it is not set
     * to clip content. The caller owns the returned bitmap.
     */
    public Bitmap getPrintPaper(boolean isclip) {

        double width = paper.getWidth();
        double height = paper.getHeight();

        Canvas drawCanvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        drawCanvas.setBitmap(bitmap);
        drawCanvas.drawColor(Color.WHITE);

        // 画出中间不透明层
        if (mDrawLayers != null && mDrawLayers.size() > 0) {
            int len = mDrawLayers.size();
            for (int index = len - 1; index >= 0; index--) {
                Log.e("CustomSurfaceView", "mDrawLayers i=" + index + " draw start");
                Layer layer = mDrawLayers.get(index);

                if (layer instanceof ArtFrameLayer) {
                    ArtFrameLayer tmplayer = (ArtFrameLayer) layer;
                    if (tmplayer.getIsClipContent() || isclip) {
                        Bitmap tmpbitmap = tmplayer.getMaskBitmap();
                        if (tmpbitmap != null) {
                            Matrix matrix = new Matrix();
                            drawCanvas.drawBitmap(tmpbitmap, matrix, layer.getPaint());
                        }
                    }
                }

                Bitmap tmpbitmap = layer.getCanvasBitmap(drawCanvas, xoffset, yoffset, true);
                if (tmpbitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.set(layer.getMatrix());
                    drawCanvas.drawBitmap(tmpbitmap, matrix, layer.getPaint());
                }
                drawCanvas.save();
                Log.e("CustomSurfaceView", "mDrawLayers i=" + index + " draw end");
            }
        }
        return bitmap;
    }

    /**
     * Render loop: sleeps 100 ms, locks the canvas, records its size as the view size, draws and
     * posts. While the surface is missing or invalid it retries at once without sleeping. A
     * failing frame is only logged, and the finally block releases any locked canvas.
     */
    @Override
    public void run() {
        int SLEEP_TIME = 100;
        while (running) {

            if (holder == null || holder.isCreating() || !(holder.getSurface().isValid())) {
                continue;
            }

            Canvas canvas = null;
            try {
                Thread.sleep(SLEEP_TIME);
                canvas = holder.lockCanvas();
                if (canvas == null) {
                    continue;
                }
                // These sizes feed setLayerRectF and addDrawLayer, so they hold 0 until the first
                // frame is locked.
                mViewWidth = canvas.getWidth();
                mViewHeight = canvas.getHeight();
                onDrawPaper(canvas);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * The three forwarding methods below ignore the gesture when no layer has focus.
     */
    public void onLayerScaleAction(float scale, PointF point) {
        if (mGestureLayer != null) {
            mGestureLayer.onScale(scale, point);
        }
    }

    public void onLayerRatotionAction(float rotation, PointF point) {
        if (mGestureLayer != null) {
            mGestureLayer.onRatotion(rotation, point);
        }
    }

    public void onLayerDragAction(float dX, float dY) {
        if (mGestureLayer != null) {
            mGestureLayer.onMoveed(dX, dY);
        }
    }

    /**
     * Only logs; its return value is not read by onTouchEvent.
     */
    public boolean onDragDown(MotionEvent e) {
        Log.e("gestureDetector", "onDown");
        return false;
    }

    /**
     * Hit-tests from index 0 upward and stops at the first gesture layer that reports a hit,
     * logging its class name; focus does not change.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Log.e("gestureDetector", "onDown");
        // MotionEvent.ACTION_DOWN
        if (mDrawLayers != null && mDrawLayers.size() > 0) {
            int len = mDrawLayers.size();
            for (int index = 0; index < len; index++) {
                if (mDrawLayers.get(index) instanceof LayerOnGesture) {
                    if (((LayerOnGesture) mDrawLayers.get(index)).isSelected(e.getX(), e.getY())) {
                        Log.e("gestureDetector", "isSelected layer:" + mDrawLayers.get(index).getClass().getSimpleName());
                        break;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {
        Log.e("gestureDetector", "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("gestureDetector", "MotionEvent");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // MotionEvent.ACTION_MOVE
        Log.e("gestureDetector", "onScroll distanceX=" + distanceX + " distanceY=" + distanceY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e("gestureDetector", "onLongPress");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Log.e("gestureDetector", "onFling");
        return false;
    }

    /**
     * Drops the failing layer, matched by identity and first occurrence only, then tries to focus
     * index 0 and shows a short toast. Synchronized, so the removal never overlaps a frame.
     */
    @Override
    public synchronized void OutOfMemoryErrorCallBack(Layer layer) {
        if (mDrawLayers != null && mDrawLayers.size() > 0) {
            for (int index = 0; index < mDrawLayers.size(); index++) {
                if (mDrawLayers.get(index) == layer) {
                    mDrawLayers.remove(index);
                    break;
                }
            }
            setGestureLayer(0);
        }

        Toast.makeText(context, context.getString(R.string.oomerror), Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives the soft keyboard a connection whose commits are appended to inputString.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new MyInputConnection(this, false, this);
    }

    /**
     * The view must hold focus for the keyboard to attach, which init allows in touch mode.
     */
    public void showInput() {
        inputMethodManager.showSoftInput(this, 0);
    }

    public void hideInput() {
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Sets the buffer that commitText extends, so the focused layer's text continues from this
     * value.
     */
    public void setInputString(String str) {
        inputString = str;
    }


    /**
     * Supplies the size used for layer bounds, for the on-screen paper rectangle and for offscreen
     * renders.
     */
    private BasePaper paper;

    private Context context;
    private Paint paperPaint;

    private Bitmap mCanvasBitmap = null;
    private SurfaceHolder holder;

    /**
     * The single layer that receives gestures and keyboard text; changed by addDrawLayer,
     * setGestureLayer, reInit and the OOM callback.
     */
    private LayerOnGesture mGestureLayer;

    private int mViewWidth;
    private int mViewHeight;

    /**
     * Index 0 is drawn last, so it sits on top, and reInit and getCopyArtBitmap treat it as the
     * frame or base layer.
     */
    private ArrayList<Layer> mDrawLayers = new ArrayList<Layer>();

    /**
     * volatile so that the render thread sees pause() clear it without extra locking.
     */
    volatile boolean running = false;
    Thread thread = null;

    private InputMethodManager inputMethodManager;
    public String inputString;

    /**
     * Only commitText is overridden. Each commit appends to the outer view's inputString and, when
     * the focused layer implements LayerOnDraw, passes the whole string to it; for example, a
     * buffer of "ab" plus a commit of "c" sends "abc".
     */
    class MyInputConnection extends BaseInputConnection {
        private CustomSurfaceView mCustomSurfaceView;

        public MyInputConnection(View targetView, boolean fullEditor, CustomSurfaceView view) {
            super(targetView, fullEditor);
            mCustomSurfaceView = view;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            inputString += text;

            if (mCustomSurfaceView != null && mCustomSurfaceView.getFoucsLayer() instanceof LayerOnDraw) {
                ((LayerOnDraw) mCustomSurfaceView.getFoucsLayer()).setText(inputString);
            }
            return true;
        }
    }

    /**
     * Holds the last bitmap built by initTopBitmap, which recycles it before replacing it.
     */
    private Bitmap topBitmap;
}
