package com.galmevo.airplug;

/**
 * Page of a water heater (sub_type 49): the device its "handle" extra names.
 */
public class AppliWaterHeaterActivity extends PlainInfoActivity {
}
