/*
 * Robolectric tests of the bridge between game and SDK: requests go in by name through
 * EngineActivity.callMethodCallback, replies are read back by name through Engine.messages or
 * Engine.await, and calls into the channel are checked through Engine.quick. Most tests start with
 * Engine.start; some call SySdk directly to reach a path the game cannot trigger.
 */
package com.dravirel.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravirel.sdk.InitResult;
import com.dravirel.sdk.PayResult;
import com.dravirel.sdk.SDKParams;
import com.dravirel.sdk.listener.SySdkListener;
import com.dravirel.sdk.verify.SyAccount;
import com.dravirel.sdk.verify.SyToken;
import com.suyousdk.SySdk;

import Common.EngineActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import support.Engine;
import support.Main;

@RunWith(RobolectricTestRunner.class)
public class SDKDelegateTest {

    /**
     * The JSON is left unclosed, so each test can append a type, optionally vip, and the closing
     * brace.
     */
    private static final String ROLE = "{\"user_id\":\"u1\",\"real_server\":3,\"server_name\":\"s3\","
            + "\"role_id\":\"r1\",\"role_name\":\"hero\",\"reg_time\":1700000000,\"role_level\":\"12\",\"balance\":50";
    /**
     * Also left unclosed, so order_num and pay_money can be appended per call.
     */
    private static final String PAY = "{\"balance\":50,\"product_id\":\"p6\",\"product_name\":\"gems\","
            + "\"role_id\":\"r1\",\"role_level\":12,\"role_name\":\"hero\",\"real_server\":\"3\","
            + "\"server_name\":\"s3\",\"vip\":\"2\"";

    @Test
    public void loginChecksEachAccountAndLogoutAfterTheLoginWindow() throws Exception {
        EngineActivity activity = Engine.start();
        JSONObject alice = Engine.login(activity, "alice");
        // A login reply must carry checkLogin 1 and a paramstr with the same uid and a non-empty
        // token.
        assertEquals(1, alice.getInt("checkLogin"));
        JSONObject param = new JSONObject(alice.getString("paramstr"));
        assertEquals(alice.getInt("uid"), param.getInt("uid"));
        assertEquals("quick", param.getString("channel"));
        assertTrue(param.getString("token").length() > 0);

        // A logout right after login gets no reply; only after Engine.later(1000) does the second
        // request get "{}".
        activity.callMethodCallback("LoginOut", "");
        Engine.idle();
        assertEquals(0, Engine.messages("LoginOut").size());
        Engine.later(1000);
        activity.callMethodCallback("LoginOut", "");
        assertEquals("{}", Engine.await("LoginOut", 1));

        JSONObject bob = Engine.login(activity, "bob");
        // Different accounts get different uids, and logging alice in again after bob gives her
        // the first uid back.
        assertNotEquals(alice.getInt("uid"), bob.getInt("uid"));
        Engine.later(1000);
        activity.callMethodCallback("LoginOut", "");
        Engine.await("LoginOut", 2);
        assertEquals(alice.getInt("uid"), Engine.login(activity, "alice").getInt("uid"));
    }

    @Test
    public void failedOrCancelledLoginAsksAgainAndARefusedCheckToasts() throws Exception {
        EngineActivity activity = Engine.start();
        activity.callMethodCallback("LoginRequest", "");
        Engine.idle();
        AlertDialog first = Engine.dialog();
        // An empty account entry fails, and 1500 ms later a new login dialog must be showing.
        Engine.enterAccount("");
        Engine.later(1500);
        AlertDialog second = Engine.dialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // Cancelling must likewise bring up another dialog after the same delay.
        Engine.click(DialogInterface.BUTTON_NEGATIVE);
        Engine.later(1500);
        assertNotSame(second, Engine.dialog());

        SyAccount account = new SyAccount();
        account.setSdkUserID("1#carol");
        // An account with an empty token inside its token JSON is sent straight to SySdk.account.
        account.setToken("{\"token\":\"\"}");
        SySdk.getInstance().account(account);
        // Within 10 s the failure toast must appear, and the game must get no LoginRequest reply.
        Main.until(() -> "获取用户信息失败，请重新登陆".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(0, Engine.messages("LoginRequest").size());
    }

    @Test
    public void roleDataOfTypes102To104ReachesQuick() throws Exception {
        EngineActivity activity = Engine.start();
        // Four submissions with types 102, 103 and 101 plus one with type 104 and no vip.
        activity.callMethodCallback("SubmitExtendData", ROLE + ",\"type\":\"102\",\"vip\":2}");
        activity.callMethodCallback("SubmitExtendData", ROLE + ",\"type\":\"103\",\"vip\":2}");
        activity.callMethodCallback("SubmitExtendData", ROLE + ",\"type\":\"101\",\"vip\":2}");
        activity.callMethodCallback("SubmitExtendData", ROLE + ",\"type\":\"104\"}");
        Engine.idle();
        List<String> submitted = Engine.quick("setGameRoleInfo");
        // Exactly two channel calls must result; the first is a role creation that carries
        // reg_time as roleCreateTime, and the second is not a creation.
        assertEquals(2, submitted.size());
        assertTrue(submitted.get(0).startsWith("setGameRoleInfo isCreateRole=true"));
        assertTrue(submitted.get(0).contains("roleCreateTime=1700000000"));
        assertTrue(submitted.get(1).startsWith("setGameRoleInfo isCreateRole=false"));
    }

    @Test
    public void payMakesABackendOrderThenPaysItInYuan() throws Exception {
        EngineActivity activity = Engine.start();
        activity.callMethodCallback("PayRequest", PAY + ",\"order_num\":\"g1\",\"pay_money\":6}");
        // Each payment waits up to 10 s for the backend order before the channel pay call is
        // counted.
        Main.until(() -> Engine.quick("pay").size() == 1, 10000);
        activity.callMethodCallback("PayRequest", PAY + ",\"order_num\":\"g2\",\"pay_money\":0.99}");
        Main.until(() -> Engine.quick("pay").size() == 2, 10000);
        List<String> paid = Engine.quick("pay");
        // The order id must be SY followed by digits and must reappear in extrasParams, and 6 yuan
        // must become amount=6.0.
        assertTrue(paid.get(0), paid.get(0).matches("pay \\{cpOrderID=(SY\\d+), .*amount=6.0, .*extrasParams=\\1}.*"));
        // 0.99 must become 0.9, so the amount is cut to one decimal, not rounded.
        assertTrue(paid.get(1), paid.get(1).contains("amount=0.9,"));
        // The first 25 characters reach into cpOrderID, so the two payments must get different
        // order ids.
        assertNotEquals(paid.get(0).substring(0, 25), paid.get(1).substring(0, 25));
        assertTrue(ShadowLog.getLogsForTag("SDKDelegate").toString().contains("plat=xj_dravirel"));

        // A request without order_num and one for 0.05, which cuts to 0.0 the same way, must both
        // fail to pay.
        activity.callMethodCallback("PayRequest", PAY + ",\"pay_money\":6}");
        activity.callMethodCallback("PayRequest", PAY + ",\"order_num\":\"g3\",\"pay_money\":0.05}");
        Main.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // The toast must say the price must be positive, and the pay count stays at 2.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("price must be positive"));
        assertEquals(2, Engine.quick("pay").size());
    }

    @Test
    public void aSwitchFromTheChannelLogsOutThenChecksTheNewAccount() throws Exception {
        EngineActivity activity = Engine.start();
        int alice = Engine.login(activity, "alice").getInt("uid");
        // Waiting 1000 ms first takes the test past the window in which a logout gets no reply.
        Engine.later(1000);
        // The login is started from the channel side, not by the game.
        com.quicksdk.User.getInstance().login(activity);
        Engine.idle();
        Engine.enterAccount("dave");
        // The game first gets LoginOut with noLogin 1, then a LoginRequest whose uid is not
        // alice's.
        assertEquals("{\"noLogin\":1}", Engine.await("LoginOut", 1));
        assertNotEquals(alice, new JSONObject(Engine.await("LoginRequest", 2)).getInt("uid"));
    }

    @Test
    public void exitConfirmedEndsTheGame() throws Exception {
        EngineActivity activity = Engine.start();
        activity.callMethodCallback("SDKExit", "");
        Engine.idle();
        // Confirming the exit dialog must finish the game activity.
        Engine.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fcmGoesThroughTheBackendAndOtherNamesGetNoReply() throws Exception {
        EngineActivity activity = Engine.start();
        // Sent in this order, the first FCM call has no min and the second has min 18; an unknown
        // name goes between them.
        activity.callMethodCallback("FCM", "{\"name\":\"x\"}");
        activity.callMethodCallback("Other", "{\"min\":18}");
        activity.callMethodCallback("FCM", "{\"min\":18}");
        JSONObject result = new JSONObject(Engine.await("FCMRequest", 1));
        assertEquals("fcm", result.getString("func"));
        // The reply echoes func "fcm" and returns min as the string "18", although it was sent as
        // the number 18.
        assertEquals("18", result.getJSONObject("data").getString("min"));
        // Waiting 300 ms and then idling gives any late reply time to arrive before the counts are
        // checked.
        Thread.sleep(300);
        Engine.idle();
        // Only one FCMRequest reply may exist in total, and "Other" must get none.
        assertEquals(1, Engine.messages("FCMRequest").size());
        assertEquals(0, Engine.messages("Other").size());
    }

    @Test
    public void initResultWaitsForTheChannel() throws Exception {
        // A one-element array lets the anonymous listener change the count, since locals it
        // captures must be effectively final.
        final int[] inits = new int[1];
        // The activity is built but not set up, so no lifecycle call runs before init.
        EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).get();
        SySdk.getInstance().setSDKListener(new SySdkListener() {
            public void onResult(int code, String message) { }
            public void onInitResult(InitResult result) { inits[0]++; }
            public void onLoginResult(String jsonStr) { }
            public void onAuthResult(SyToken result) { }
            public void onSwitchAccount() { }
            public void onSwitchAccount(SyAccount syAccount) { }
            public void onLogout() { }
            public void onPayResult(PayResult result) { }
            public void onCustomData(String notifyFunc, String value) { }
        });
        SySdk.getInstance().init(activity);
        assertEquals(0, inits[0]);
        Engine.idle();
        // No result arrives during init itself; exactly one arrives after the main looper idles.
        assertEquals(1, inits[0]);

        // a failed channel init (the stand-in fails on an empty code) is asked again until it succeeds
        Field field = SDKParams.class.getDeclaredField("properties");
        // Reflection reaches the private properties of the SDK parameters so that ProductCode can
        // be blanked for this run.
        field.setAccessible(true);
        Properties settings = (Properties) field.get(SySdk.getInstance().getSDKParams());
        String code = settings.getProperty("ProductCode");
        settings.setProperty("ProductCode", "");
        try {
            SySdk.getInstance().init(activity);
            Engine.later(1500);
            // With the code blank, no new result arrives within 1500 ms.
            assertEquals(1, inits[0]);
        } finally {
            // Restoring the code in finally keeps it set for later tests even when the assertion
            // fails.
            settings.setProperty("ProductCode", code);
        }
        Engine.later(1500);
        // 1500 ms after the code is back, a second result arrives, so the count becomes 2.
        assertEquals(2, inits[0]);
    }
}
