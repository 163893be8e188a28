/*
 * Named group of shape objects, each with its own bounds and point list.
 */
package com.obletia.mobile.model;

import java.util.ArrayList;

public class Shape
{
    public ArrayList<ShapeObj> mShapeObjs = new ArrayList<ShapeObj>();
    public String type;
}
