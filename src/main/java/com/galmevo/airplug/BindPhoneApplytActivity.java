package com.galmevo.airplug;

/**
 * Page for applying to bind this phone to a device bound to other phones: the device its "handle" extra names.
 */
public class BindPhoneApplytActivity extends PlainInfoActivity {
}
