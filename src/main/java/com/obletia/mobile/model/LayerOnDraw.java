/*
 * Drawing settings a layer exposes to an editor: eraser width with its bounds, text and typeface,
 * stroke width with a default and bounds, and stroke colour. Implementations may ignore settings
 * that do not apply to them.
 */
package com.obletia.mobile.model;

import android.graphics.Typeface;

public interface LayerOnDraw {
		public void setEarsureWidth(int width);
		public int getMaxEarsureWidth();
		public int getMinEarsureWidth();
		public int getEarsureWidth();
		
		public void setText(String text);
		public String getText();
		
		public void setPaintTypeface(Typeface typeface);
		public Typeface getPaintTypeface();
		
		public void setLineWidth(int width);
		public int getDefaultLineWidth();
		public int getMaxLineWidth();
		public int getMinLineWidth();
		public int getLineWidth();
		
		public void setStrokeColor(int color);
		public int getStrokeColor();
}
