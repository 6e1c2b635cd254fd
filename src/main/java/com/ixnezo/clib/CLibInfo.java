package com.ixnezo.clib;

/**
 * What the SDK reports about itself after ClInit: its version and its limits.
 */
public class CLibInfo {
	public int svn;			// SDK version number
	public limit limit;

	/**
	 * Largest counts and lengths the SDK accepts.
	 */
	public static class limit {
		public int max_equipment;
		public int max_area;
		public int max_scene;
		public int max_user_name_len;
		public int max_user_passwd_len;
	}
}
