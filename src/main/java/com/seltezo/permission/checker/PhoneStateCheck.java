/*
 * Runs PhoneStateReadTest once and turns a false result or any thrown error into a plain false.
 */
package com.seltezo.permission.checker;

import android.content.Context;

/**
 * 读取手机状态的实测，部分系统授权后仍读不到。
 */
public final class PhoneStateCheck {

    private PhoneStateCheck() {
    }

    public static boolean passes(Context context) {
        try {
            return new PhoneStateReadTest(context).test();
        } catch (Throwable e) {
            return false;
        }
    }
}
