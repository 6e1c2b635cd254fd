package com.galmevo.airplug;

/**
 * Page of an electric fan (sub_type 52): the device its "handle" extra names.
 */
public class AppliEletricFanActivity extends PlainInfoActivity {
}
