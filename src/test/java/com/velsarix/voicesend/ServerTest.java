/*
 * Runs sign-in, profile, click-log and order calls against a server started once before the class
 * and stopped after it. The calls go both through the app's screens and directly through
 * ApiRetrofit. Screen calls run on background threads, so those tests poll with await while the
 * main looper is idled; direct API calls block for the first result. Request bodies are
 * form-encoded by SignForInster.maptobody from key-sorted maps.
 */
package com.velsarix.voicesend;

import static com.velsarix.voicesend.ServerStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velsarix.voicesend.api.ApiRetrofit;
import com.velsarix.voicesend.entity.Alipayentity;
import com.velsarix.voicesend.util.sin.SignForInster;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.velsarix.voicesend.view.sonview.my.login.LoginActivity;
import com.weixin.tool.util.SharedUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Sign-in, profile, click log and the purchase calls against the server stand-in, which this class
 * starts (stubs/server/AppServer.java) and stops. The purchase screen: purchase/MemberActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    /**
     * Wraps the encoded parameters from maptobody as a form body for the API service.
     */
    private static RequestBody form(Map<String, String> params) {
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), SignForInster.maptobody(params));
    }

    /**
     * A plain HTTP GET on the server, read fully as UTF-8; the tests use it to read the click log.
     */
    private static String get(String path) throws Exception {
        return new String(new URL("http://127.0.0.1:8765/" + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void signingInStoresTheProfileTheCardShowsItAndClicksAreLogged() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView card = main.get().findViewById(R.id.memberdatenumber);
        // A home screen already running before sign-in is used to check that its card refreshes
        // afterwards.
        assertEquals("您当前暂未登录", card.getText().toString());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The current time is cut down to whole seconds because registertime has no milliseconds:
        // a sign-in at 10:00:00.700 is stored as 10:00:00, which parses to exactly before rather
        // than to a time below it.
        long before = System.currentTimeMillis() / 1000 * 1000;
        login.get().findViewById(R.id.login).performClick();
        // Once registertime appears, the profile has been stored; the login screen must then be
        // finishing and the token must be 32 characters long.
        await(() -> SharedUtil.getString("registertime") != null);
        assertTrue(login.get().isFinishing());
        assertEquals(32, SharedUtil.getString("userID").length());
        long registered = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SharedUtil.getString("registertime")).getTime();
        assertTrue(registered >= before && registered <= System.currentTimeMillis());
        // A new account is expected with member state 0, a due time equal to its registration
        // time, no membership, zero invitations and revenue, the discount flag set, the default
        // name and no avatar.
        assertEquals(0, SharedUtil.getInt("memberstate"));
        assertEquals(SharedUtil.getString("registertime"), SharedUtil.getString("membershipduetime"));
        assertFalse(SharedUtil.getBoolean("ismember"));
        assertEquals("0", SharedUtil.getString("Invitationnumber"));
        assertEquals("0.0", SharedUtil.getString("totalrevenue"));
        assertTrue(SharedUtil.getBoolean("Discount"));
        assertEquals("普通用户", SharedUtil.getString("username"));
        assertNull(SharedUtil.getString("headimgurl"));
        assertEquals(0, SharedUtil.getInt("voice"));
        assertEquals(0, SharedUtil.getInt("Groupvoice"));
        assertEquals(-1, SharedUtil.getInt("WechatGroupSendFriendss"));
        // The "HomeFragment" event refreshed the card of the running home screen.
        assertEquals("您当前暂未开通会员", card.getText().toString());

        // The open-member click must log a click of type 7 carrying this token, and the log is
        // polled until that entry appears.
        main.get().findViewById(R.id.oppenmember).performClick();
        String token = SharedUtil.getString("userID");
        await(() -> {
            try {
                return get("log/click").contains("\"type\":\"7\",\"userToken\":\"" + token + "\"");
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed request ends the
                // wait at once as an assertion failure.
                throw new AssertionError(e);
            }
        });
        login.destroy();
        main.destroy();
    }

    @Test
    public void signedOrdersAreAcceptedAndAWrongSignOrAmountIsRefused() throws Exception {
        // TreeMap keeps the parameters in key order, and the same map is reused for each call as
        // fields are added.
        Map<String, String> params = new TreeMap<>();
        params.put("joinType", "official");
        // toBlocking().first() waits on the calling thread for the first response.
        String token = ApiRetrofit.getInstance().getApiService().login(form(params)).toBlocking().first()
                .getAsJsonObject("info").get("userToken").getAsString();
        params.put("userToken", token);
        params.put("goodsId", "32");
        params.put("total_amount", "69");
        params.put("dayNum", "365");
        // Goods 32 at amount 69 for 365 days is expected to be accepted with code 1 and an order
        // string ending in its subject and amount.
        Alipayentity order = ApiRetrofit.getInstance().getApiService().alipay(form(params)).toBlocking().first();
        assertEquals(1, order.getCode());
        assertTrue(order.getOrderString().endsWith("&subject=年度会员&total_amount=69"));

        // Replaces everything from "sign=" to the end of the body with a wrong signature, which
        // the pre-trading call must refuse.
        String wrong = SignForInster.maptobody(params).replaceAll("sign=.*", "sign=0");
        assertEquals("签名错误", ApiRetrofit.getInstance().getApiService()
                .addPreTradingRecord(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), wrong))
                .toBlocking().first().getMsg());
        // The same, correctly signed order with amount 1 instead of 69 is expected to be refused
        // with code 0.
        params.put("total_amount", "1");
        assertEquals(0, ApiRetrofit.getInstance().getApiService().alipay(form(params)).toBlocking().first().getCode());
    }
}
