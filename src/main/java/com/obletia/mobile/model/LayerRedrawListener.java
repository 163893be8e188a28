/*
 * Callback a layer invokes when its content has changed and the view should be redrawn.
 */
package com.obletia.mobile.model;

public interface LayerRedrawListener {
		public void onRedrawAction();
}
