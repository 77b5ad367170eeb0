package com.velsarix.voicesend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.velsarix.voicesend.api.ApiRetrofit;
import com.velsarix.voicesend.entity.Alipayentity;
import com.velsarix.voicesend.util.sin.SignForInster;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.velsarix.voicesend.view.sonview.my.login.LoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;
import com.weixin.tool.util.SharedUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in, profile, click log and the purchase screen's calls against the server stand-in, which
 * this class starts (stubs/server/AppServer.java) and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/AppServer.java")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        assertTrue("server stand-in: " + first, first != null && first.startsWith("AppServer listening"));
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Waits for background calls, idling the main looper, until done holds (10 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RequestBody form(Map<String, String> params) {
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), SignForInster.maptobody(params));
    }

    private static String get(String path) throws Exception {
        return new String(new URL("http://127.0.0.1:8765/" + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void signingInStoresTheProfileTheCardShowsItAndClicksAreLogged() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView card = main.get().findViewById(R.id.memberdatenumber);
        assertEquals("您当前暂未登录", card.getText().toString());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        long before = System.currentTimeMillis() / 1000 * 1000;
        login.get().findViewById(R.id.login).performClick();
        await(() -> SharedUtil.getString("registertime") != null);
        assertTrue(login.get().isFinishing());
        assertEquals(32, SharedUtil.getString("userID").length());
        long registered = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SharedUtil.getString("registertime")).getTime();
        assertTrue(registered >= before && registered <= System.currentTimeMillis());
        assertEquals(0, SharedUtil.getInt("memberstate"));
        assertNull(SharedUtil.getString("membershipduetime"));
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

        main.get().findViewById(R.id.oppenmember).performClick();
        String token = SharedUtil.getString("userID");
        await(() -> {
            try {
                return get("log/click").contains("\"type\":\"7\",\"userToken\":\"" + token + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        login.destroy();
        main.destroy();
    }

    @Test
    public void purchaseScreenGetsPricesAndSignedOrdersAndAWrongSignIsRefused() throws Exception {
        Map<String, String> params = new TreeMap<>();
        params.put("joinType", "official");
        String token = ApiRetrofit.getInstance().getApiService().login(form(params)).toBlocking().first()
                .getAsJsonObject("info").get("userToken").getAsString();
        SharedUtil.putString("userID", token);

        ActivityController<MemberActivity> member = Robolectric.buildActivity(MemberActivity.class).create();
        // BarrageView's first row can arrive before its first layout (a purchase-screen fault):
        // lay it out first.
        member.get().findViewById(R.id.barrageView).layout(0, 0, 720, 200);
        member.start().postCreate(null).resume().visible();
        TextView price3 = member.get().findViewById(R.id.pricetext3);
        await(() -> price3.getText().toString().equals("￥69"));
        assertEquals("￥19.9", ((TextView) member.get().findViewById(R.id.pricetext1)).getText().toString());
        assertEquals("0.18/天", ((TextView) member.get().findViewById(R.id.timetext3)).getText().toString());
        assertEquals("原价198", ((TextView) member.get().findViewById(R.id.pricedatetext3)).getText().toString());
        // The WeChat prepay record is accepted; payment stops at the missing WeChat app.
        member.get().findViewById(R.id.playwx).performClick();
        member.get().findViewById(R.id.gotopayment).performClick();
        await(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        member.destroy();

        params.put("userToken", token);
        params.put("goodsId", "32");
        params.put("total_amount", "69");
        params.put("dayNum", "365");
        Alipayentity order = ApiRetrofit.getInstance().getApiService().alipay(form(params)).toBlocking().first();
        assertEquals(1, order.getCode());
        assertTrue(order.getOrderString().endsWith("&subject=年度会员&total_amount=69"));

        String wrong = SignForInster.maptobody(params).replaceAll("sign=.*", "sign=0");
        assertEquals("签名错误", ApiRetrofit.getInstance().getApiService()
                .addPreTradingRecord(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), wrong))
                .toBlocking().first().getMsg());
        params.put("total_amount", "1");
        assertEquals(0, ApiRetrofit.getInstance().getApiService().alipay(form(params)).toBlocking().first().getCode());
    }
}
