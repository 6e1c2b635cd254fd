package com.galmevo.airplug;

/**
 * Page of a plug (sub_type 8): the device of the "dev_handle" extra, titled with the "name" of
 * its plug object ("handle").
 */
public class PlugInforActivity extends PlainInfoActivity {

	@Override
	protected String getHandleKey() {
		return "dev_handle";
	}

	@Override
	protected String getPageTitle() {
		String name = getIntent().getStringExtra("name");
		return name != null && !name.equals("") ? name : super.getPageTitle();
	}
}
