/*
 * Gesture callbacks a layer receives: undo and redo, move, rotate and scale about a point, and a
 * three-phase stroke (start, each point, end) tagged with a gesture mode. It also covers hit
 * testing, selection and focus state.
 */
package com.obletia.mobile.model;

import android.graphics.PointF;

public interface LayerOnGesture {
    
	boolean onBackupAction();

	boolean onForwardAction();

	boolean onMoveed(float distanceX, float distanceY);

	boolean onRatotion(float angle, PointF mid);

	boolean onScale(float newScale, PointF mid);

	boolean onLine(PointF mid, GestureEvent event);

	boolean onLineStart(PointF mid, GestureEvent event);

	boolean onLineEnd(PointF mid, GestureEvent event);
    
	boolean isSelected(float x, float y);
	
	void setSelected(boolean selected);
	
	void setFouces(boolean focus);
	
	boolean isFouces();
}
