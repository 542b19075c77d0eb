/*
 * Sends messages from Java to the Unity side and sets up crash reporting. Do packs module,
 * function and data into a JSON object, while DoString joins module and data with a colon. Both
 * deliver the text to the SDKManager object's CallGameFunc method and log it. Any exception is
 * printed rather than thrown, so callers never see a failure.
 */
package Common;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class EngineCallback {
    /**
     * 回调unity方法
     */
    public static void Do(String module, String func, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("module", module);
            json.put("func", func);
            json.put("data", data);
            UnityPlayer.UnitySendMessage("SDKManager", "CallGameFunc", json.toString());
            Log.i("EngineCallback", "EngineCallback:" + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void DoString(String module, String data) {
        try {
            // Example: module "Login" and data "ok" give the message "Login:ok", which reaches the
            // same Unity method as the JSON form built by Do.
            String message = module + ":" + data;
            UnityPlayer.UnitySendMessage("SDKManager", "CallGameFunc", message);
            Log.i("EngineCallback", "EngineCallback:" + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SetCrashReportInit(Context activity)
    {
        CrashReport.initCrashReport(activity);
    }

    public static void SetCrashReportUser(String openId)
    {
        CrashReport.setUserId(openId);
    }
}
