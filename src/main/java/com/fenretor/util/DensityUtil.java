/*
 * Converts dp to pixels. Adding 0.5 before the int cast rounds positive values; for example, 3 dp
 * at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
package com.fenretor.util;

import android.content.Context;

public class DensityUtil {

	/** dp to pixels of this screen, rounded. */
	public static int dip2px(Context ctx, float dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
