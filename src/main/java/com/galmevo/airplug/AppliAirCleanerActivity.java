package com.galmevo.airplug;

/**
 * Page of an air cleaner (sub_type 51): the device its "handle" extra names.
 */
public class AppliAirCleanerActivity extends PlainInfoActivity {
}
