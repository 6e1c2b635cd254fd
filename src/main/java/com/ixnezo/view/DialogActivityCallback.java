/*
 * Declares a setter and getter for one integer result value.
 */
package com.ixnezo.view;

public interface DialogActivityCallback {
	void setDialogRet(int ret);

	int getDialogRet();
}
