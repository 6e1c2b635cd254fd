package com.galmevo.airplug;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;

/**
 * The phones asking to be bound to the device of the "handle" extra
 * (CLib.ClUserGetBindPhoneRequestList): each phone number and its message.
 */
public class BindPhoneTabActivity extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.d5_bind_title);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		BindPhone bind = CLib.ClUserGetBindPhoneRequestList(handle);
		if (bind == null || bind.items == null)
			return;
		for (BindPhone.BindPhoneItem item : bind.items)
			addRow(item.phone_number, item.message);
	}
}
