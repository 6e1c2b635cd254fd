package com.ixnezo.skin;

/**
 * A skin: a resource APK whose layouts replace the app's own ones of the same name.
 */
public class Skin {
	/**
	 * Path of the skin's APK file.
	 */
	public String Path;
}
