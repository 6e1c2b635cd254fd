package com.galmevo.airplug;

/**
 * Page of an air heater (sub_type 50): the device its "handle" extra names.
 */
public class AppliAirHeaterActivity extends PlainInfoActivity {
}
