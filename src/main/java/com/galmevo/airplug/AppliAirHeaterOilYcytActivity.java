package com.galmevo.airplug;

/**
 * Page of an oil heater (sub_type 50 with airHeaterYcyt): the device its "handle" extra names.
 */
public class AppliAirHeaterOilYcytActivity extends PlainInfoActivity {
}
