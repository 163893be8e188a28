/*
 * Holds a title and a list of photo name strings that starts out empty.
 */
package com.obletia.mobile.model;

import java.util.ArrayList;

public class ArtFramePhoto {
	
	public String title;
	public ArrayList<String> mPhotos=new ArrayList<String>();
}
