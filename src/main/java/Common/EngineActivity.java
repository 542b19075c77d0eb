/*
 * Hosts the engine and hands each engine call and each activity callback it overrides to one
 * SDKDelegate. onCreate initializes the delegate with this activity, runs the emulator check and
 * binds DownloadService, and the binder comes later through mDownloadConnection. The Call* methods
 * pass the name and parameter string through unchanged and return the delegate's answer. Most
 * overrides call super before the delegate, but onDestroy unbinds and tears down the delegate
 * before super, and onBackPressed lets the delegate decide whether the default back handling runs.
 */
package Common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;

import com.dravirel.project.SDKDelegate;

import Emulator.EmulatorHelper;
import download.DownloadService;

/**
 * The game activity: the engine runs here and reaches the platform through the calls below.
 */
public class EngineActivity extends Activity {

    /**
     * Created with the activity, so it exists before onCreate calls Init; every forwarder below
     * uses this one instance.
     */
    private final SDKDelegate mDelegate = new SDKDelegate();
    /**
     * Written only by mDownloadConnection: null before the bind connects and again after a
     * disconnect.
     */
    private DownloadService.DownloadBinder mDownloadBinder;

    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so GetDownloadBinder returns null instead of a binder whose service has
            // gone.
            mDownloadBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs right after super.onCreate and before the emulator check and the bind.
        mDelegate.Init(this, savedInstanceState);
        // checkEmulator calls the listener at once, so the emulator result is delivered inside
        // onCreate.
        EmulatorHelper.checkEmulator(new EngineActivityEmulatorListener(this));
        // BIND_AUTO_CREATE creates the service if needed; the connection is delivered later, so
        // mDownloadBinder is still null when onCreate returns.
        bindService(new Intent(this, DownloadService.class), mDownloadConnection, Context.BIND_AUTO_CREATE);
    }

    public void callMethodCallback(String method_name, String param_data) {
        mDelegate.callMethodCallback(method_name, param_data);
    }

    public int CallIntFunc(String method_name, String param_data) {
        return mDelegate.CallIntFunc(method_name, param_data);
    }

    public Boolean CallBoolFunc(String method_name, String param_data) {
        return mDelegate.CallBoolFunc(method_name, param_data);
    }

    public String CallStringFunc(String method_name, String param_data) {
        return mDelegate.CallStringFunc(method_name, param_data);
    }

    /**
     * The bound download service's binder; null until it is connected.
     */
    public DownloadService.DownloadBinder GetDownloadBinder() {
        return mDownloadBinder;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mDelegate.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bind in onCreate; it comes first, so the delegate and super tear down
        // after the service connection is released.
        unbindService(mDownloadConnection);
        mDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mDelegate.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mDelegate.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mDelegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDelegate.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        mDelegate.onBackPressed();
        // When the delegate answers false for onBackPressed, the activity's default back handling,
        // such as finishing, is skipped.
        if (mDelegate.isNeedCallSuper("onBackPressed")) {
            super.onBackPressed();
        }
    }
}
