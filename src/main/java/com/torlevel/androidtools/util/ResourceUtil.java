/*
 * Finds resource ids at run time from a type and a name in the app's own package; each public
 * method fixes the type and hands off to one lookup.
 */
package com.torlevel.androidtools.util;

import android.content.Context;

/**
 * 按名称查找资源（SDK 不依赖 R 类）
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdByName(context, "layout", name);
	}

	public static int getId(Context context, String name) {
		return getIdByName(context, "id", name);
	}

	public static int getStringId(Context context, String name) {
		return getIdByName(context, "string", name);
	}

	public static int getColorId(Context context, String name) {
		return getIdByName(context, "color", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getIdByName(context, "drawable", name);
	}

	private static int getIdByName(Context context, String type, String name) {
		// getIdentifier returns 0 when the package has no resource of that type and name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
