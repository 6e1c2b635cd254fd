package com.ixnezo.clib;

/**
 * The phones asking to be bound to a device.
 */
public class BindPhone {
	public BindPhoneItem[] items;

	public static class BindPhoneItem {
		public String phone_number;	// the phone asking to be bound
		public String message;		// what it wrote with the request
	}
}
