/*
 * Immutable value: a name plus width and height in pixels, set once in the constructor and only
 * read afterwards.
 */
package com.obletia.mobile.model;

/**
 * A paper size by name, in pixels.
 */
public class BasePaper {
	private String name;
	private int width;
	private int height;

	public BasePaper(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
