/*
 * One-method callback interface that receives an int index through onClickLayer.
 */
package com.obletia.mobile.model;

public interface ClickLayerListListener {
	public void onClickLayer(int index);
}
