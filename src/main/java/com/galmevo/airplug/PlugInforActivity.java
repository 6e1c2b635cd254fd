package com.galmevo.airplug;

import com.ixnezo.clib.CLib;

import java.util.ArrayList;

/**
 * Page of a plug (sub_type 8): the device of the "dev_handle" extra, titled with the "name" of
 * its plug object ("handle").
 */
public class PlugInforActivity extends PlainInfoActivity {

	@Override
	protected String getLines(ArrayList<String> lines) {
		String title = getDevLines(lines, CLib.DevLookup(getIntent().getIntExtra("dev_handle", 0)));
		String name = getIntent().getStringExtra("name");
		return name != null && !name.equals("") ? name : title;
	}
}
