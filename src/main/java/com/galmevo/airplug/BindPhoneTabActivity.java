package com.galmevo.airplug;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;

/**
 * The phones asking to be bound to the device of the "handle" extra
 * (CLib.ClUserGetBindPhoneRequestList): each phone number and its message.
 */
public class BindPhoneTabActivity extends PlainInfoActivity {

	@Override
	protected String getLines(ArrayList<String> lines) {
		BindPhone bind = CLib.ClUserGetBindPhoneRequestList(handle);
		if (bind == null || bind.items == null || bind.items.length == 0) {
			lines.add(getString(R.string.d5_bind_none));
		} else {
			for (BindPhone.BindPhoneItem item : bind.items) {
				String line = item.phone_number;
				if (item.message != null && !item.message.equals(""))
					line += "\n" + item.message;
				lines.add(line);
			}
		}
		return getString(R.string.d5_bind_title);
	}
}
