package com.obletia.mobile.model;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the current screen.
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10.3 dp at density 2.0 gives 20.6 + 0.5, which
		// becomes 21.
		return (int) (dpValue * scale + 0.5f);
	}
}
