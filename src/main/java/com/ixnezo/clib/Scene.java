package com.ixnezo.clib;

/**
 * A scene of a gateway.
 */
public class Scene {
	public String scene_name;
}
