/*
 * Drives the app from the launcher through the splash to the game activity under Robolectric, then
 * sends the bridge calls in the order a play session would and prints the log after each step.
 * Each screen's next started Intent is read from its shadow and used to build the next screen, so
 * the chain stops if a step starts nothing. Calls whose answers arrive later are followed by a
 * wait, Main.until or Engine.await, before print reads the log. The shown field is shared by every
 * print, so each call prints only entries logged since the previous one.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravirel.channel.MlbtSplashActivity;
import com.quicksdk.QuickSdkSplashActivity;
import com.seltezo.permission.AuthorizationActivity;

import Common.EngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.Engine;
import support.Main;

/**
 * Starts the app under Robolectric as a player would (launcher, splash, game activity, with the
 * backend stand-in running) and plays Unity's part: a few calls into the bridge, printing what
 * the engine receives. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Index of the first log entry print has not yet looked at; it only grows, so no entry is
     * printed twice.
     */
    private int shown;

    @Test
    public void run() throws Exception {
        // Granted before the launcher is built, so its setup already finds both permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AuthorizationActivity launcher = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher -> " + splash.getComponent().getClassName());
        MlbtSplashActivity splashActivity = Robolectric.buildActivity(MlbtSplashActivity.class, splash).setup().get();
        // Engine.later gets the splash's SPLASH_MILLIS before the splash's started Intent is read.
        Engine.later(QuickSdkSplashActivity.SPLASH_MILLIS);
        Intent game = shadowOf(splashActivity).getNextStartedActivity();
        System.out.println("splash -> " + game.getComponent().getClassName());

        EngineActivity activity = Engine.start(game);
        print();

        System.out.println("unity: LoginRequest, the player enters the account player1");
        Engine.login(activity, "player1");
        print();
        System.out.println("unity: SubmitExtendData of a new role");
        activity.callMethodCallback("SubmitExtendData", "{\"type\":\"102\",\"user_id\":\"u1\",\"real_server\":1,"
                + "\"server_name\":\"s1\",\"role_id\":\"r1\",\"role_name\":\"hero\",\"reg_time\":1700000000,"
                + "\"role_level\":\"1\",\"balance\":0,\"vip\":0}");
        System.out.println("unity: PayRequest of 6 yuan");
        activity.callMethodCallback("PayRequest", "{\"balance\":0,\"order_num\":\"g1\",\"pay_money\":6,"
                + "\"product_id\":\"p6\",\"product_name\":\"gems\",\"role_id\":\"r1\",\"role_level\":1,"
                + "\"role_name\":\"hero\",\"real_server\":\"1\",\"server_name\":\"s1\",\"vip\":\"0\"}");
        // Polls until Engine.quick("pay") is no longer empty, giving Main.until 10000 as its
        // limit.
        Main.until(() -> !Engine.quick("pay").isEmpty(), 10000);
        print();
        System.out.println("unity: FCM");
        activity.callMethodCallback("FCM", "{\"min\":18}");
        Engine.await("FCMRequest", 1);
        print();
        System.out.println("unity: LoginOut, a few seconds later");
        Engine.later(3000);
        activity.callMethodCallback("LoginOut", "");
        // Waits for exactly one LoginOut message; a second one would keep this condition false.
        Main.until(() -> Engine.messages("LoginOut").size() == 1, 10000);
        print();
        System.out.println("unity: SDKExit, the player confirms");
        activity.callMethodCallback("SDKExit", "");
        Engine.idle();
        // Clicked only after Engine.idle has run; BUTTON_POSITIVE is the dialog's confirm button.
        Engine.click(DialogInterface.BUTTON_POSITIVE);
        print();
        System.out.println("game activity finishing: " + activity.isFinishing());
    }

    /** Prints what the engine, and the Quick stand-in, received since the last print. */
    private void print() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; shown < logs.size(); shown++) {
            ShadowLog.LogItem item = logs.get(shown);
            // Every UnityPlayer entry is printed, but a QuickSDK entry only when its message
            // starts with one of the five names, since matches must cover the whole message and
            // the trailing .* takes the rest.
            if (item.tag.equals("UnityPlayer")) {
                System.out.println("  engine receives " + item.msg);
            } else if (item.tag.equals("QuickSDK") && item.msg.matches("(init|setGameRoleInfo|pay|logout|exit).*")) {
                System.out.println("  quick receives " + item.msg);
            }
        }
    }
}
