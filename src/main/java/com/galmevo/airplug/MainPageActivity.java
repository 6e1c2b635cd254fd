package com.galmevo.airplug;

/**
 * Page of a device type 0, 6 or 9 (and of types without a page of their own): the device its "handle" extra names.
 */
public class MainPageActivity extends PlainInfoActivity {
}
