package com.ixnezo.reflect;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks up resources of another package by name.
 */
public class ReflectResource {
	private Resources res;
	private String packageName;

	public ReflectResource(Resources res, String packageName) {
		this.res = res;
		this.packageName = packageName;
	}

	/**
	 * The package's layout named layoutName, inflated; null when the package has no such layout.
	 */
	public View getResApkLayoutView(Context context, String layoutName) {
		int id = res.getIdentifier(layoutName, "layout", packageName);
		if (id == 0)
			return null;
		return LayoutInflater.from(context).inflate(res.getLayout(id), null);
	}
}
