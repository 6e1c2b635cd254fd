package com.ixnezo.skin;

import android.content.Context;
import android.content.res.Resources;

import com.ixnezo.reflect.ReflectResource;

/**
 * The resources of the skin in use.
 */
public class Resource {
	public static Resources SkinRes;
	public static ReflectResource SkinReflect;

	/**
	 * The entry name of one of the app's resources ("main_page" for R.layout.main_page), by which
	 * the skin's resource of the same name is found.
	 */
	public static String getResourceName(Context context, int resId) {
		return context.getResources().getResourceEntryName(resId);
	}
}
