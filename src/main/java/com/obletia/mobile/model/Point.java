/*
 * Plain mutable point with double coordinates, held in lists by ShapeObj.
 */
package com.obletia.mobile.model;

public class Point {
	public double x;
	public double y;
}
