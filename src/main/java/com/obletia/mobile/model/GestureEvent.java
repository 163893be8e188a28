/*
 * Five constants for gesture kinds: none, drag, zoom, line and erasure.
 */
package com.obletia.mobile.model;

public enum GestureEvent {
	
	NONE,
	DRAG,
	ZOOM,
	LINE,
	ERASURE
	
}
