/*
 * Reads the device id from the given TelephonyManager, with the deprecation warning suppressed.
 */
package com;

import android.telephony.TelephonyManager;

public class TelephonyCompat {

    @SuppressWarnings("deprecation")
    public static String getDeviceId(TelephonyManager manager) {
        return manager.getDeviceId();
    }
}
