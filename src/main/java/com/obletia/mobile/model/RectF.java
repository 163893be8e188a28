/*
 * Plain mutable rectangle with double edges and separately stored centre coordinates.
 */
package com.obletia.mobile.model;

public class RectF {

	public double left;
	public double right;
	public double bottom;
	public double top;
	public double centerx;
	public double centery;

}
