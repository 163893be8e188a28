/*
 * One shape piece, made up of its bounding rectangle and its list of points.
 */
package com.obletia.mobile.model;

import java.util.ArrayList;

public class ShapeObj
{
    public RectF mBoundRect;
    public ArrayList<Point> mPoints = new ArrayList<Point>();
}
