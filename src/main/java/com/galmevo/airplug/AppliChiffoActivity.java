package com.galmevo.airplug;

/**
 * Page of a Chiffo water heater (sub_type 49 with waterHeaterA9): the device its "handle" extra names.
 */
public class AppliChiffoActivity extends PlainInfoActivity {
}
