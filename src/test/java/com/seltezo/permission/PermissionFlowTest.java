/*
 * Drives the permission library's flows end to end under Robolectric. Each test builds a host
 * activity and sets what the shadow application grants or denies and whether a rationale is due.
 * It then triggers a request and plays the user's part, through the library's PermissionActivity
 * and the latest alert dialog. answerPrompt is the shared step: it takes the activity the host
 * started, flips the shadow grants, hands back the result and drains the main looper so listeners
 * and follow-up dialogs run. The tests cover the launcher, the engine's microphone request, the
 * settings detour, the tip mode's reject and the extra check on READ_PHONE_STATE.
 */
package com.seltezo.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dravirel.channel.MlbtSplashActivity;
import com.seltezo.permission.api.SYAUTH;
import com.seltezo.permission.listener.authListener;
import com.seltezo.permission.runtime.PermissionRequest;

import Common.EngineActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.Engine;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Grant and deny calls on this application's shadow set the permission state that the library
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts success calls and keeps each rejected request, so a test can start that request again
     * later.
     */
    private static class Recorder implements authListener {
        int successes;
        final List<PermissionRequest> rejects = new ArrayList<PermissionRequest>();

        @Override
        public void success() {
            successes++;
        }

        @Override
        public void reject(PermissionRequest request) {
            rejects.add(request);
        }
    }

    /** The library's own activity that from started: asks the system (or opens settings). */
    private static PermissionActivity library(Activity from) {
        // getNextStartedActivity consumes the intent, so each call takes the next activity that
        // from started, and it fails unless that activity is PermissionActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // Building with the caller's intent gives the library the same extras a real start would.
        // By the time setup returns, the system request has been made, as answerPrompt then
        // checks.
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /** The system prompt comes up from from, and the user answers it. */
    private void answerPrompt(Activity from, boolean grant, String... permissions) {
        PermissionActivity prompt = library(from);
        // Only the count is compared, so the order a test passes need not match the order in which
        // the library asks.
        assertEquals(permissions.length, shadowOf(prompt).getLastRequestedPermission().requestedPermissions.length);
        // The grant results passed below are all 0, which is PERMISSION_GRANTED, so a denial
        // reaches the library only through this shadow state.
        if (grant) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        prompt.onRequestPermissionsResult(1, permissions, new int[permissions.length]);
        // The prompt activity must finish as soon as it has the answer.
        assertTrue(prompt.isFinishing());
        // Drains the main looper so posted callbacks, the next activity start and any follow-up
        // dialog happen before the test looks.
        Engine.idle();
    }

    private void rationaleDue(String permission, boolean due) {
        // A rationale that is not due after a denial is how Android marks a permission as "don't
        // ask again".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, due);
    }

    /**
     * A resumed Activity with no library code of its own, used as the caller for the API tests.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    // Denied at the launcher, the game goes on, and the next start asks nothing
    @Test
    public void launcherDeniedGoesOnAndIsNotAskedAgain() {
        AuthorizationActivity launcher = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        // Neither permission is granted yet, but nothing counts as denied before the user has
        // answered once.
        assertFalse(SYAUTH.isUserPermissionDenyAll(launcher, STORAGE, PHONE));
        answerPrompt(launcher, false, STORAGE, PHONE);
        assertEquals(MlbtSplashActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The denial is now remembered, which is what lets the second launcher skip the prompt.
        assertTrue(SYAUTH.isUserPermissionDenyAll(launcher, STORAGE, PHONE));

        AuthorizationActivity again = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        // The first activity the second launcher starts is the splash, with no PermissionActivity
        // before it.
        assertEquals(MlbtSplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    // The engine asks for the microphone: denied after the dialog before ("0"), then granted ("1")
    @Test
    public void audioPermissionAnswersTheEngine() throws Exception {
        EngineActivity game = Engine.start();
        shadowOf(app).denyPermissions(AUDIO);
        // With the rationale due, the explanation dialog comes first and the system prompt waits
        // for it.
        rationaleDue(AUDIO, true);
        game.callMethodCallback("RequestAudioPermission", "");
        Engine.idle();
        assertTrue(shadowOf(Engine.dialog()).getMessage().toString().contains("麦克风权限】仅用于语音聊天，点击确认"));
        // Nothing is started until the player confirms the explanation dialog.
        assertNull(shadowOf(game).peekNextStartedActivity());
        Engine.click(DialogInterface.BUTTON_POSITIVE);
        answerPrompt(game, false, AUDIO);
        // The engine is not answered until the player dismisses the denial dialog.
        assertTrue(Engine.messages("RequestAudioPermission").isEmpty());
        Engine.click(DialogInterface.BUTTON_NEGATIVE); // the denied dialog's only button
        assertEquals("[0]", Engine.messages("RequestAudioPermission").toString());
        // The delegate's log carries this code for the denied outcome.
        assertTrue(ShadowLog.getLogsForTag("SDKDelegate").toString().contains("code=2"));
        assertFalse(game.isFinishing());

        // Once the permission is granted, a new request answers "1" right away, with no dialog or
        // prompt.
        shadowOf(app).grantPermissions(AUDIO);
        game.callMethodCallback("RequestAudioPermission", "");
        Engine.idle();
        assertEquals("[0, 1]", Engine.messages("RequestAudioPermission").toString());
    }

    // "Don't ask again" in the default mode: settings dialog, settings page, prompt again on return
    @Test
    public void alwaysDeniedGoesThroughSettingsAndAsksAgain() {
        Activity host = host();
        Recorder listener = new Recorder();
        shadowOf(app).denyPermissions(STORAGE, PHONE);
        // Storage gets no rationale after its denial, so the library treats it as "don't ask
        // again".
        rationaleDue(STORAGE, false);
        SYAUTH.init(host, listener);
        answerPrompt(host, false, PHONE, STORAGE);

        String message = shadowOf(Engine.dialog()).getMessage().toString();
        // Only part of the denied set is named in the settings dialog.
        assertTrue(message, message.contains("存储") && !message.contains("电话"));
        Engine.click(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts the library activity again, this time to open the app's details page
        // for a result.
        PermissionActivity settings = library(host);
        Intent page = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        // Coming back, even cancelled, finishes the settings activity, and the library asks the
        // system once more.
        shadowOf(settings).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertTrue(settings.isFinishing());

        answerPrompt(host, true, PHONE, STORAGE);
        // The grant gives exactly one success and no reject.
        assertEquals(1, listener.successes);
        assertTrue(listener.rejects.isEmpty());
    }

    // Tip mode: the rationale's stop reports reject with the request; starting it again asks the system
    @Test
    public void tipRejectHandsBackTheRequest() {
        Activity host = host();
        Recorder listener = new Recorder();
        shadowOf(app).denyPermissions(AUDIO);
        rationaleDue(AUDIO, true);
        SYAUTH.requestPermissionTip(host, listener, AUDIO);
        Engine.idle();
        assertTrue(shadowOf(Engine.dialog()).getMessage().toString().contains("麦克风"));
        // Stopping at the rationale starts no activity and hands the request to reject.
        Engine.click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(host).peekNextStartedActivity());
        assertEquals(1, listener.rejects.size());

        // Starting the returned request shows the rationale again, and confirming it leads to the
        // system prompt.
        listener.rejects.get(0).start();
        Engine.idle();
        Engine.click(DialogInterface.BUTTON_POSITIVE);
        answerPrompt(host, true, AUDIO);
        assertEquals(1, listener.successes);
    }

    // READ_PHONE_STATE counts only when the phone state can really be read
    @Test
    public void phoneStateNeedsARealRead() {
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A GSM telephony device with neither a device id nor a subscriber id to read.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(manager).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(manager).setDeviceId(null);
        shadowOf(manager).setSubscriberId(null);
        shadowOf(app).grantPermissions(PHONE, STORAGE);
        // Both permissions are granted, yet the check fails because the phone state yields
        // nothing.
        assertFalse(AndPermission.hasPermissions(app, STORAGE, PHONE));

        shadowOf(manager).setDeviceId("860000000000001");
        // Once a device id can be read, the same check passes.
        assertTrue(AndPermission.hasPermissions(app, STORAGE, PHONE));
        shadowOf(app).denyPermissions(PHONE);
        // Denying the permission fails the check, however readable the phone state is.
        assertFalse(AndPermission.hasPermissions(app, PHONE));
    }
}
