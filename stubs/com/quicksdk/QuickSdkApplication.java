package com.quicksdk;

import android.app.Application;

/**
 * Stand-in for the Quick SDK's application base; it adds nothing.
 */
public class QuickSdkApplication extends Application {
}
