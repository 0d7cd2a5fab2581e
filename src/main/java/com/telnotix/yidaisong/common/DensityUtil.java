/*
 * Converts dp to pixels with the screen density, rounding to nearest: 3 dp at density 1.5 is 4.5,
 * and adding 0.5 gives 5 px.
 */
package com.telnotix.yidaisong.common;

import android.content.Context;

/**
 * dp与px转换
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
