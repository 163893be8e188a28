/*
 * Callback a layer invokes when allocating or decoding its bitmap runs out of memory; the failing
 * layer is passed in.
 */
package com.obletia.mobile.model;

public interface OomListener {
	
	public void OutOfMemoryErrorCallBack(Layer layer);
}
