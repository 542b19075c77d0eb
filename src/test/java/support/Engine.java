package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.suyousdk.SySdk;

import Common.EngineActivity;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * Plays Unity's part: starts the game activity with the backend stand-in running, answers the
 * dialogs a player would, and reads what the engine receives.
 */
public final class Engine {

    private Engine() {
    }

    public static EngineActivity start() throws Exception {
        return start(null);
    }

    /** Starts the backend at the settings' address (once per JVM) and the game activity. */
    public static EngineActivity start(Intent intent) throws Exception {
        try {
            SdkServer.start(Uri.parse(SySdk.getInstance().getSDKParams().getString("ServerUrl")).getPort());
        } catch (BindException alreadyRunning) {
            // started by an earlier test
        }
        EngineActivity activity = Robolectric.buildActivity(EngineActivity.class, intent).setup().get();
        idle();
        click(DialogInterface.BUTTON_POSITIVE); // the privacy agreement
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Answers Quick's login dialog with this account. */
    public static void enterAccount(String account) {
        ((EditText) shadowOf(dialog()).getView()).setText(account);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    /** The engine asks for a login and the player enters account; returns LoginRequest's data. */
    public static JSONObject login(EngineActivity activity, String account) throws Exception {
        int before = messages("LoginRequest").size();
        activity.callMethodCallback("LoginRequest", "");
        idle();
        enterAccount(account);
        return new JSONObject(await("LoginRequest", before + 1));
    }

    /** Waits until the engine has received count messages func; returns the last one's data. */
    public static String await(final String func, final int count) throws Exception {
        Main.until(() -> messages(func).size() >= count, 10000);
        List<String> data = messages(func);
        return data.get(data.size() - 1);
    }

    /** The data of each message func that the engine has received, in order. */
    public static List<String> messages(String func) throws Exception {
        List<String> data = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
            if (message.getString("func").equals(func)) {
                data.add(message.getString("data"));
            }
        }
        return data;
    }

    /** What the Quick stand-in logged that starts with event. */
    public static List<String> quick(String event) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
            if (item.msg.startsWith(event)) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
