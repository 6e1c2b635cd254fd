package com.galmevo.airplug;

/**
 * Page of an air conditioner (sub_type 48): the device its "handle" extra names.
 */
public class AppliAirConditionActivity extends PlainInfoActivity {
}
