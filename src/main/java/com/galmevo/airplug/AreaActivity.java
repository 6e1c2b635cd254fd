package com.galmevo.airplug;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.DevInfo;

/**
 * IR gateway tab: the areas of the gateway and how many objects each holds.
 */
public class AreaActivity extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_area);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		if (dev == null || dev.areas == null)
			return;
		for (Area area : dev.areas)
			addRow(area.area_name, String.format(getString(R.string.ir_page_area_items),
					area.items == null ? 0 : area.items.length));
	}
}
