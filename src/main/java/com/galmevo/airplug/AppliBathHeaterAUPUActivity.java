package com.galmevo.airplug;

/**
 * Page of a bath heater (sub_type 53): the device its "handle" extra names.
 */
public class AppliBathHeaterAUPUActivity extends PlainInfoActivity {
}
