/*
 * Holds a frame's grid position, decoded once from an int code, its BasePaper, title and icPart
 * strings, and a public shape list that callers fill directly.
 */
package com.obletia.mobile.model;

import java.util.ArrayList;

public class ArtFrame
{
	private Place		place = Place.NONE;
	private BasePaper	basePaper;
	public String		title;
	public String		icPart;
	// 形状
	public ArrayList<Shape>	mShapes=new ArrayList<Shape>();
	
	public ArtFrame(int iPlace, BasePaper paper)
	{
		this.place = Place.valueOf(iPlace);
		this.basePaper = paper;
	}

	public enum Place
	{
		NONE,
		LEFT_TOP,
		MID_TOP,
		RIGHT_TOP,
		RIGHT_MID,
		RIGHT_BOTTOM,
		MID_BOTTOM,
		LEFT_BOTTOM,
		LEFT_MID,
		MID_MID;
		/**
		 * Codes 1 to 9 follow declaration order; 0 and any other value give NONE, so an unknown
		 * code never throws.
		 */
		public static Place valueOf(int paperPlace)
		{
			switch (paperPlace)
			{
			case 0:
				return NONE;
			case 1:
				return LEFT_TOP;
			case 2:
				return MID_TOP;
			case 3:
				return RIGHT_TOP;
			case 4:
				return RIGHT_MID;
			case 5:
				return RIGHT_BOTTOM;
			case 6:
				return MID_BOTTOM;
			case 7:
				return LEFT_BOTTOM;
			case 8:
				return LEFT_MID;
			case 9:
				return MID_MID;
			}
			return NONE;
		}

	}

	public Place getPlace()
	{
		return place;
	}
	
	public BasePaper getBasePaper()
	{
		return basePaper;
	}
}
