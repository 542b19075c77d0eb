/*
 * Guesses whether the app runs on an emulator from Build fields, and checkEmulator hands the
 * answer to the listener on the caller's thread before returning.
 */
package Emulator;

import android.os.Build;

/**
 * Tells an emulator from a device by the build properties that emulator images carry.
 */
public class EmulatorHelper {

    public interface OnEmulatorListener {
        void onResult(boolean isSimulator);
    }

    public static void checkEmulator(OnEmulatorListener listener) {
        listener.onResult(isEmulator());
    }

    public static boolean isEmulator() {
        // Any single match counts; only the last test needs two fields, BRAND and DEVICE, both
        // starting with generic.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
