package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Obj;

/**
 * IR gateway tab: the equipment objects of the gateway and the area each is in.
 */
public class EquipmentListActivity extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_equipment);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		if (dev == null || dev.objs == null)
			return;
		for (int i = 0; i < dev.num_objs && i < dev.objs.length; i++) {
			Obj obj = dev.objs[i];
			if (obj instanceof Equipment)
				addRow(obj.name, Obj.getAreaName(obj, dev.areas, this));
		}
	}
}
