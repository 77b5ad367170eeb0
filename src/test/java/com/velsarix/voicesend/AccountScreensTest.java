/*
 * Drives the home screen's membership card, the member centre and the withdrawal list from values
 * stored through SharedUtil. It also checks sign-in and profile loading when nothing listens on
 * the server port. Each test first stores the account values, then builds an activity or posts a
 * "HomeFragment" event. It idles the main looper so queued work runs, then reads the resulting
 * texts, drawables, toasts and started intents through Robolectric shadows. Started intents are
 * taken from the shadow's queue one at a time, so each click is checked right after it happens.
 */
package com.velsarix.voicesend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsarix.voicesend.adapter.WithdrawalAdapter;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.entity.WithdrawRecordentity;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.velsarix.voicesend.view.sonview.my.invitation.InvitationActivity;
import com.velsarix.voicesend.view.sonview.my.login.LoginActivity;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberPrivilegesActivity;
import com.velsarix.voicesend.view.sonview.my.member.PrivilegeActivity;
import com.weixin.tool.util.SharedUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's membership card, the member centre and the withdrawal rows, from stored
 * account values; and signing in with the server down (no server runs here).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * One hour in milliseconds, 3,600,000, computed as a long, so due(36 * HOUR) is 36 hours
     * ahead.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Formats now plus fromNow in yyyy-MM-dd HH:mm:ss form, to the second; a negative offset gives
     * a time already past, so due(-HOUR) is one hour ago.
     */
    private static String due(long fromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
    }

    /**
     * The cast fails with a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window from the decor view, so views inside the activity's fragments are
     * found too.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Clears the active network in the shadow ConnectivityManager; for the rest of the test,
     * clicks are expected to show the network-check toast instead of opening screens.
     */
    private static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Consumes the next intent from the activity's started queue and compares its component class;
     * when nothing was started, getComponent throws a NullPointerException.
     */
    private static void assertOpened(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric records the resource id each drawable was created from, so images are compared
     * by resource rather than by pixels.
     */
    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeCardFollowsTheAccountAndOpensThePurchaseScreenOnlyOnline() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity home = main.get();
        // The token is stored once before the cases, which then vary only the due time and the
        // member state.
        SharedUtil.putString("userID", "token");
        // due time, memberstate, card text; an unparseable due time leaves the card as it was.
        String[][] cases = {{due(-HOUR), "0", "您当前暂未开通会员"}, {due(-HOUR), "1", "会员已到期"},
                {due(36 * HOUR), "1", "会员时长：2天"}, {"2024/01/01", "1", "会员时长：2天"}};
        // Each case posts the refresh event and idles so the subscriber's update runs before the
        // card is read; 36 hours ahead is expected to read as two days. The last case depends on
        // the one before it: its expected text is the one the third case left on the card, because
        // its slash-separated due time does not parse.
        for (String[] c : cases) {
            SharedUtil.putString("membershipduetime", c[0]);
            SharedUtil.putInt("memberstate", Integer.parseInt(c[1]));
            EventBus.getDefault().post(new FirstEvent("HomeFragment"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], text(home, R.id.memberdatenumber));
        }
        // With userID cleared, the card is expected to show the signed-out text whatever
        // membership values remain stored.
        SharedUtil.putString("userID", null);
        EventBus.getDefault().post(new FirstEvent("HomeFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您当前暂未登录", text(home, R.id.memberdatenumber));

        // The first child of the banner's first child, the view whose click is tested here
        // alongside the open-member button.
        View banner = ((ViewGroup) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0)).getChildAt(0);
        // Online, both the open-member button and the banner page open MemberActivity.
        home.findViewById(R.id.oppenmember).performClick();
        assertOpened(home, MemberActivity.class);
        banner.performClick();
        assertOpened(home, MemberActivity.class);
        goOffline();
        home.findViewById(R.id.oppenmember).performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        banner.performClick();
        // shownToastCount counts every toast shown in this test, so 2 also proves that the two
        // online clicks showed none.
        assertEquals(2, ShadowToast.shownToastCount());
        // Both earlier intents were already consumed, so null here means neither offline click
        // started anything.
        assertNull(shadowOf(home).getNextStartedActivity());
        main.destroy();
    }

    @Test
    public void memberCentreSignedOutLeadsToSignInAndItsLinks() {
        // Counts are stored without a userID; the expectations below show the signed-out centre
        // ignores them and shows zero invitations and 0.0.
        SharedUtil.putString("Invitationnumber", "3");
        SharedUtil.putString("totalrevenue", "12.5");
        ActivityController<MemberPrivilegesActivity> centre = Robolectric.buildActivity(MemberPrivilegesActivity.class).setup();
        Activity a = centre.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.nologin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.myphonely).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.viplabelimage).getVisibility());
        assertEquals("已邀请0人>", text(a, R.id.invitationnumber));
        assertEquals("0.0", text(a, R.id.tv_money));
        assertEquals(View.VISIBLE, a.findViewById(R.id.discount).getVisibility());

        // Parallel arrays: the link at each index must open the screen at the same index, and each
        // start is checked before the next click.
        int[] links = {R.id.addmemberid, R.id.memberprivilegesbc1, R.id.privilegeid, R.id.invitationnumber};
        Class<?>[] screens = {MemberActivity.class, MemberActivity.class, PrivilegeActivity.class, InvitationActivity.class};
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            assertOpened(a, screens[i]);
        }
        // The invitation entry is the link that requires sign-in: it opens the one-key login
        // screen and shows a toast asking the user to sign in first.
        a.findViewById(R.id.invitation).performClick();
        assertOpened(a, OneKeyLoginActivity.class);
        assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());
        // Offline, the purchase link shows the network toast instead of opening a screen.
        goOffline();
        a.findViewById(R.id.addmemberid).performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        centre.destroy();

        // A fresh centre, still offline, checks that the avatar opens the one-key login and
        // finishes the centre, which needs no network.
        centre = Robolectric.buildActivity(MemberPrivilegesActivity.class).setup();
        centre.get().findViewById(R.id.userheard).performClick();
        assertOpened(centre.get(), OneKeyLoginActivity.class);
        assertTrue(centre.get().isFinishing());
        centre.destroy();
    }

    @Test
    public void memberCentreShowsNameLabelAndExpiryForEachState() {
        // Signed-in values shared by every case; only memberstate and the due time change.
        SharedUtil.putString("userID", "token");
        SharedUtil.putString("username", "小明");
        SharedUtil.putString("Invitationnumber", "3");
        SharedUtil.putString("totalrevenue", "12.5");
        // memberstate, due time, label, button text, expiry text (the layout's own when unparseable or absent)
        Object[][] cases = {
                {0, due(-HOUR), R.drawable.icon_viplabel0, "充值会员，继续享受权益", "您暂未开通会员"},
                {1, due(36 * HOUR), R.drawable.icon_viplabel1, "开通高级会员,享更多权益", "VIP剩余时长：2天后到期"},
                {3, due(-HOUR), R.drawable.icon_viplabel3, "充值会员，继续享受权益", "会员时长已到期"},
                {4, "2024/01/01", R.drawable.icon_viplabel4, "充值会员", "暂未开通会员"},
                {5, null, R.drawable.icon_viplabel5, "充值会员", "暂未开通会员"}};
        // Each case stores its values, builds a new centre and destroys it, so no screen carries
        // values into the next case. The label drawable follows memberstate, and a null or
        // unparseable due time leaves the layout's own expiry text.
        for (Object[] c : cases) {
            SharedUtil.putInt("memberstate", (Integer) c[0]);
            SharedUtil.putString("membershipduetime", (String) c[1]);
            ActivityController<MemberPrivilegesActivity> centre = Robolectric.buildActivity(MemberPrivilegesActivity.class).setup();
            Activity a = centre.get();
            // Signed in, the phone row replaces the sign-in prompt, the stored invitation count
            // and revenue are shown, and the discount badge is hidden.
            assertEquals(View.VISIBLE, a.findViewById(R.id.myphonely).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.nologin).getVisibility());
            assertEquals("小明", text(a, R.id.mynametext));
            assertEquals(c[2], drawableOf(a.findViewById(R.id.viplabelimage)));
            assertEquals(c[3], text(a, R.id.memberprivilegesbc1));
            assertEquals(c[4], text(a, R.id.myvipdate));
            assertEquals("已邀请3人>", text(a, R.id.invitationnumber));
            assertEquals("12.5", text(a, R.id.tv_money));
            assertEquals(View.GONE, a.findViewById(R.id.discount).getVisibility());
            centre.destroy();
        }
    }

    @Test
    public void withTheServerDownNoOneIsSignedInAndTheProfileStays() throws Exception {
        // This class starts no server, so the sign-in request fails; await polls for up to 10 s
        // for the failure toast, then userID must still be unset and the login screen still open.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.login).performClick();
        ServerStandIn.await(() -> "无法连接服务器，登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedUtil.getString("userID"));
        assertFalse(login.get().isFinishing());
        login.destroy();

        // With a stored signed-in state, the home screen's profile fetch fails and is logged under
        // the "print" tag, and the stored memberstate 3 must survive the failure.
        SharedUtil.putString("userID", "token");
        SharedUtil.putInt("memberstate", 3);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ServerStandIn.await(() -> ShadowLog.getLogsForTag("print").stream().anyMatch(l -> l.msg.contains("用户信息获取失败")));
        assertEquals(3, SharedUtil.getInt("memberstate"));
        main.destroy();
    }

    @Test
    public void withdrawalRecordsBindIntoTheirRows() {
        // Gson's fromJson accepts the unquoted names and single quotes; status '1' and '2' select
        // the pending and withdrawn stamps listed in stamps, and the second row's bare addtime
        // shows times are printed verbatim.
        List<WithdrawRecordentity.InfoBean.ResultBean> rows = new Gson().fromJson(
                "[{amount:'5.00',addtime:'2024-01-02 10:00:00',odd:'W1',status:'1'},{amount:'8',addtime:'t',odd:'W2',status:'2'}]",
                new TypeToken<List<WithdrawRecordentity.InfoBean.ResultBean>>() { }.getType());
        Context context = RuntimeEnvironment.getApplication();
        WithdrawalAdapter adapter = new WithdrawalAdapter(context);
        adapter.setDatas(rows);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        int[] stamps = {R.drawable.icon_pendingapproval, R.drawable.icon_withdrawns};
        for (int i = 0; i < 2; i++) {
            // Each row gets its own holder, created with the list as parent and view type 0 and
            // bound by position without any layout pass; amount, time and serial number are
            // expected with fixed prefixes.
            WithdrawalAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals("+" + rows.get(i).getAmount(), text(holder.itemView, R.id.profitnumber));
            assertEquals("提现发起时间：" + rows.get(i).getAddtime(), text(holder.itemView, R.id.withdrawaltime));
            assertEquals("提现流水号：" + rows.get(i).getOdd(), text(holder.itemView, R.id.withdrawalodd));
            assertEquals(stamps[i], shadowOf(holder.itemView.findViewById(R.id.bclogo).getBackground()).getCreatedFromResId());
        }
    }
}
