/*
 * Robolectric tests of start-up: the launch chain from the permission activity through the splash
 * into EngineActivity, emulator detection from the build fingerprint, privacy together with crash
 * reporting, and lifecycle calls passed on to the channel layer. Each test builds activities with
 * Robolectric and checks the results through the Engine helper.
 */
package Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.dravirel.channel.MlbtSplashActivity;
import com.quicksdk.QuickSdkSplashActivity;
import com.seltezo.permission.AuthorizationActivity;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import support.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesThroughTheSplashToTheGame() throws Exception {
        // Both permissions are granted up front, so the launcher can move straight on, as the
        // assertions right after it expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AuthorizationActivity launcher = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MlbtSplashActivity.class.getName(), splash.getComponent().getClassName());
        // After starting the splash, the launcher itself must be finishing.
        assertTrue(launcher.isFinishing());

        MlbtSplashActivity splashActivity = Robolectric.buildActivity(MlbtSplashActivity.class, splash).setup().get();
        // Nothing starts right away; only after Engine.later(SPLASH_MILLIS) does the game activity
        // appear.
        assertEquals(null, shadowOf(splashActivity).getNextStartedActivity());
        Engine.later(QuickSdkSplashActivity.SPLASH_MILLIS);
        Intent game = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(EngineActivity.class.getName(), game.getComponent().getClassName());

        EngineActivity activity = Robolectric.buildActivity(EngineActivity.class, game).setup().get();
        Engine.idle();
        // The game activity must ask for landscape, and the channel must see exactly one init with
        // product code 6142 and one onCreate.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(1, Engine.quick("init productCode=6142").size());
        assertEquals(1, Engine.quick("onCreate").size());
        // Without an emulator fingerprint, GetSimulatorType gets "0"; the next test sets a
        // fingerprint and expects "1".
        assertEquals("0", Engine.messages("GetSimulatorType").get(0));
    }

    @Test
    public void emulatorIsToldFromTheBuildProperties() throws Exception {
        // The fingerprint is set before the activity is built, since the assertions that follow
        // read the result right after setup.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
        Robolectric.buildActivity(EngineActivity.class).setup();
        // The first log line under that tag must be a CallGameFunc message sent to the game.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").get(0).msg.startsWith("SDKManager.CallGameFunc "));
        assertEquals("1", Engine.messages("GetSimulatorType").get(0));
    }

    @Test
    public void privacyIsAskedOnceAndAcceptingStartsCrashReport() throws Exception {
        Engine.start();
        // After Engine.start, the crash reporter must already have a context.
        assertTrue(CrashReport.getContext() != null);
        // The user id must pass unchanged to the crash reporter.
        EngineCallback.SetCrashReportUser("10001");
        assertEquals("10001", CrashReport.getUserId());

        Robolectric.buildActivity(EngineActivity.class).setup();
        Engine.idle();
        // A second EngineActivity must not bring the privacy dialog back.
        assertFalse(Engine.dialog().isShowing());
    }

    @Test
    public void lifecycleReachesQuick() throws Exception {
        ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
        // A new intent and an activity result, then a full pause, stop, restart, start and resume
        // cycle, so that every forwarded hook gets called.
        controller.newIntent(new Intent("again"));
        controller.get().onActivityResult(1, 0, null);
        controller.pause().stop().restart().start().resume();
        // A back press must finish the game activity, after which the controller destroys it.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        for (String event : new String[] {"onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult",
                "onPause", "onStop", "onRestart", "onDestroy"}) {
            // Each lifecycle event must reach the channel at least once; the event name is the
            // failure message.
            assertFalse(event, Engine.quick(event).isEmpty());
        }
        // The loop above already shows each is at least 1, so a total of 2 means exactly one
        // restart and one destroy.
        assertEquals(2, Engine.quick("onRestart").size() + Engine.quick("onDestroy").size());
    }
}
