/*
 * Reports whether reading phone state works on this device. It passes when the device has no
 * telephony feature or no phone type. Otherwise it passes only when the device id (fetched through
 * TelephonyCompat) or the subscriber id comes back non-empty.
 */
package com.seltezo.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.TelephonyCompat;

class PhoneStateReadTest implements PermissionTest {
    private Context mContext;

    PhoneStateReadTest(Context context) {
        mContext = context;
    }

    @Override
    public boolean test() throws Throwable {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        }
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ||
                !TextUtils.isEmpty(TelephonyCompat.getDeviceId(manager)) ||
                !TextUtils.isEmpty(manager.getSubscriberId()));
    }
}
