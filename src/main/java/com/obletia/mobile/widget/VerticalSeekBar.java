package com.obletia.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out and drawn upright: progress 0 at the bottom, max at the top. The bar is
 * measured and drawn as a horizontal SeekBar turned by -90 degrees. Touches are tracked here,
 * because AbsSeekBar's own tracking reads the view's real (narrow) width; progress set during a
 * touch reaches the listener with fromUser true.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener mListener;
    private boolean mTracking = false;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped, so the superclass lays out the track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped, so the bar measures as a horizontal one and its size is turned
        // back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After turning by -90 degrees and shifting by the height, drawn x 0 lands at the bottom
        // and x = height lands at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        // A null listener installs none, so the wrapper never calls through a null mListener.
        super.setOnSeekBarChangeListener(l == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from trackTouchEvent reports fromUser false; mTracking marks it as
                // the user's.
                mListener.onProgressChanged(seekBar, progress, fromUser || mTracking);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // While disabled, the touch goes on to the parent.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = true;
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    trackTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    // A cancel ends tracking without moving the progress to the last point.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        trackTouchEvent(event);
                    }
                    mTracking = false;
                    setPressed(false);
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The turned track runs from getHeight() - paddingLeft (progress 0) up to paddingRight (max),
     * the same span AbsSeekBar draws it on.
     */
    private void trackTouchEvent(MotionEvent event) {
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        // Example: height 200 with paddings of 10 gives available 180; y = 100 gives (200 - 10 -
        // 100) / 180 = 0.5, which is 50 of max 100.
        float scale = available <= 0 ? 0 : (getHeight() - getPaddingLeft() - event.getY()) / available;
        // Touches above or below the track stop at max or 0.
        scale = Math.max(0, Math.min(1, scale));
        setProgress(Math.round(scale * getMax()));
        // AbsSeekBar places the thumb with the real width; lay it out again along the height.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
