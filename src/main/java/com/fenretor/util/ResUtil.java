/*
 * Resolves resource ids from names at run time through Resources.getIdentifier, looking only in
 * the context's own package.
 */
package com.fenretor.util;

import android.content.Context;

/**
 * Resources looked up by name in the context's package. An unknown name gives id 0, and null for
 * a string or an array.
 */
public class ResUtil {

	/**
	 * Each call does a fresh lookup by name; nothing is cached.
	 */
	private static int id(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static String getString(Context ctx, String name) {
		int id = id(ctx, name, "string");
		return id == 0 ? null : ctx.getString(id);
	}

	public static String[] getArray(Context ctx, String name) {
		int id = id(ctx, name, "array");
		return id == 0 ? null : ctx.getResources().getStringArray(id);
	}

	/**
	 * The int getters return the raw id, so callers must check for 0 themselves.
	 */
	public static int getLayout(Context ctx, String name) {
		return id(ctx, name, "layout");
	}

	public static int getId(Context ctx, String name) {
		return id(ctx, name, "id");
	}

	public static int getDrawable(Context ctx, String name) {
		return id(ctx, name, "drawable");
	}
}
