/*
 * Drives MemberActivity under Robolectric against ServerStandIn, which is started once for the
 * class. The tests check the price cards each payment channel shows, the countdown rows, the leave
 * dialogs, the barrage rows, and what the Alipay and WeChat payment answers lead to. Helpers read
 * views as text: card joins a plan's texts, shown turns a countdown's fields into seconds, and
 * assertShowsLeft compares that with a target moment to within two seconds. resumed and open build
 * the screen without layout, signIn stores a user through LoginActivity, and wechatAnswers routes
 * a PayResp to WXEntryActivity.
 */
package com.velsarix.voicesend.purchase;

import static com.velsarix.voicesend.ServerStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.ServerStandIn;
import com.velsarix.voicesend.view.sonview.my.ContactmeActivity;
import com.velsarix.voicesend.view.sonview.my.login.LoginActivity;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;
import com.velsarix.voicesend.weight.Barrage;
import com.velsarix.voicesend.weight.BarrageView;
import com.velsarix.voicesend.weight.CountdownButtonView;
import com.velsarix.voicesend.weight.CountdownView;
import com.velsarix.voicesend.weight.CountdowngoldenView;
import com.velsarix.voicesend.weight.DateCountdownView;
import com.velsarix.voicesend.weight.DateCountdownsView;
import com.velsarix.voicesend.weight.DateCountdownssView;
import com.velsarix.voicesend.wxapi.WXEntryActivity;
import com.weixin.tool.util.SharedUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The membership purchase screen against the server stand-in, its countdowns, barrage and payment answers. */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {
    /**
     * One hour in milliseconds (3 600 000), used to place registration times a few hours ahead or
     * behind now.
     */
    private static final long HOUR = 3600 * 1000L;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so a test that stops or restarts the server must start
        // it again with the default price list before it returns, as the server-down test does in
        // its finally blocks.
        ServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    private static String due(long fromNow) {
        // Formats a moment fromNow milliseconds away in the device's time zone, in the shape the
        // tests store under registertime; a negative fromNow gives a past moment, so -HOUR gives
        // the time one hour ago.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
    }

    private static String text(View root, int id) {
        // Casts without checking, so id must name a TextView inside root; an id that is not found
        // makes getText throw NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of a plan's card, joined by spaces. */
    private static String card(Activity screen, int id) {
        ViewGroup plan = screen.findViewById(id);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < plan.getChildCount(); i++) {
            // Every child of the card must be a TextView; the first child gets no leading space,
            // so children a, b, c give "a b c".
            texts.append(i == 0 ? "" : " ").append(((TextView) plan.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    /** Seconds a countdown view shows (days, if it has them, hours, minutes, seconds). */
    private static long shown(View countdown) {
        // Views without a dateid field count as zero days, so the same helper reads both the
        // hour-only countdowns and the countdowns that show days.
        long days = countdown.findViewById(R.id.dateid) == null ? 0 : Long.parseLong(text(countdown, R.id.dateid));
        // For example, fields 01, 02, 03, 04 give ((1 × 24 + 2) × 60 + 3) × 60 + 4 = 93 784
        // seconds.
        return ((days * 24 + Long.parseLong(text(countdown, R.id.hourid))) * 60
                + Long.parseLong(text(countdown, R.id.minuteid))) * 60 + Long.parseLong(text(countdown, R.id.secondid));
    }

    private static void assertShowsLeft(long untilMillis, View countdown) {
        // Integer division drops the partial second, and the 2.0 delta absorbs the time between
        // the view's last tick and this read.
        assertEquals((untilMillis - System.currentTimeMillis()) / 1000, shown(countdown), 2.0);
    }

    /**
     * The screen, resumed but not laid out, so its barrage does not start: under Robolectric a
     * row's whole 10 s slide runs inside one idle and moves the clock the countdowns read.
     */
    private static ActivityController<MemberActivity> resumed() {
        // Stops at resume, so no layout pass runs and the barrage stays idle, as the note above
        // requires.
        return Robolectric.buildActivity(MemberActivity.class).create().start().postCreate(null).resume();
    }

    /** The screen with its price list loaded. */
    private static ActivityController<MemberActivity> open() throws Exception {
        ActivityController<MemberActivity> screen = resumed();
        // Polls until the countdown row becomes visible, which these tests treat as the sign that
        // the price list arrived; with the server down this row stays GONE, so that test calls
        // resumed instead.
        await(() -> screen.get().findViewById(R.id.datetimely).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void signIn() throws Exception {
        // setup runs the full lifecycle; after the login click, the await holds until registertime
        // is stored, and later countdowns read that value.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.login).performClick();
        await(() -> SharedUtil.getString("registertime") != null);
        // Destroyed once the sign-in is stored, so only the member screen stays alive for the rest
        // of the test.
        login.destroy();
    }

    /** Clicks after the double-tap guard's second has passed. */
    private static void tap(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    private static Dialog latestDialog() {
        // This is whichever dialog was shown last, whether the loading, leave or success dialog,
        // so callers check for the views they expect.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean successShown() {
        // The success dialog is recognised by holding membernumberid; any other latest dialog
        // returns null here.
        return latestDialog().isShowing() && latestDialog().findViewById(R.id.membernumberid) != null;
    }

    private static void assertMemberNumber() {
        // Read from the decor view, because the number sits in the dialog's window rather than in
        // the activity.
        int number = Integer.parseInt(text(latestDialog().getWindow().getDecorView(), R.id.membernumberid));
        // Accepts any number from 30000 through 39999.
        assertTrue(number >= 30000 && number <= 39999);
    }

    /** WeChat's answer to a payment, as WeChat hands it to the app's WXEntryActivity. */
    private static ActivityController<WXEntryActivity> wechatAnswers(int errCode) {
        // Builds the response WeChat would send and passes it through MMessageActV2 to this app's
        // WXEntryActivity. The started intent is then picked up and the activity is built from it
        // with setup, so it handles the response while being created.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + WXEntryActivity.WX_APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // send starts the activity from the application context, so the intent is read from the
        // application's shadow rather than from an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void plansLoadWhileTheLoadingDialogShowsAndTheRowCountsDownToMidnight() throws Exception {
        // Built with resumed rather than open, so the loading dialog can be caught while it is
        // still showing, before the price list arrives.
        ActivityController<MemberActivity> screen = resumed();
        Dialog loading = latestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        MemberActivity member = screen.get();
        // The first channel starts selected, so the cards carry ￥ prices; card 3, not card 1, is
        // selected by default.
        assertEquals("0.66/天 ￥19.9 原价30", card(member, R.id.purchase1));
        assertEquals("0.44/天 ￥39.9 原价90 优惠50.1", card(member, R.id.purchase2));
        assertEquals("0.18/天 ￥69 原价198 优惠129", card(member, R.id.purchase3));
        assertTrue(member.findViewById(R.id.purchase3).isSelected());
        assertFalse(member.findViewById(R.id.purchase1).isSelected());
        assertTrue(member.findViewById(R.id.playzfb).isSelected());
        // The row's seconds must match the moment gettimelong returns, within two seconds.
        assertShowsLeft(MemberActivity.gettimelong(), member.findViewById(R.id.datetimeid));
        screen.destroy();
    }

    @Test
    public void plansAndChannelsSwitchWhatIsShown() throws Exception {
        ActivityController<MemberActivity> screen = open();
        MemberActivity member = screen.get();
        // Choosing card 1 shows monthvip and hides nomonthvip; choosing another card flips them
        // back.
        member.findViewById(R.id.purchase1).performClick();
        assertTrue(member.findViewById(R.id.purchase1).isSelected());
        assertFalse(member.findViewById(R.id.purchase3).isSelected());
        assertEquals(View.VISIBLE, member.findViewById(R.id.monthvip).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.nomonthvip).getVisibility());
        member.findViewById(R.id.purchase2).performClick();
        assertTrue(member.findViewById(R.id.purchase2).isSelected());
        assertEquals(View.GONE, member.findViewById(R.id.monthvip).getVisibility());
        assertEquals(View.VISIBLE, member.findViewById(R.id.nomonthvip).getVisibility());

        // Switching to playwx rewrites all three cards with that channel's prices and discounts.
        // Switching back restores the first channel's prices, and from then on no card shows the ￥
        // sign.
        member.findViewById(R.id.playwx).performClick();
        assertTrue(member.findViewById(R.id.playwx).isSelected());
        assertFalse(member.findViewById(R.id.playzfb).isSelected());
        assertEquals("0.66/天 18.9 原价30", card(member, R.id.purchase1));
        assertEquals("0.44/天 37.9 原价90 优惠52.1", card(member, R.id.purchase2));
        assertEquals("0.18/天 66 原价198 优惠132", card(member, R.id.purchase3));
        member.findViewById(R.id.playzfb).performClick();
        assertTrue(member.findViewById(R.id.playzfb).isSelected());
        assertEquals("0.44/天 39.9 原价90 优惠50.1", card(member, R.id.purchase2));
        assertEquals("0.18/天 69 原价198 优惠129", card(member, R.id.purchase3));
        screen.destroy();
    }

    @Test
    public void withTheServerDownNoPlansShowAndAChannelTheListLacksIsHidden() throws Exception {
        // Writes a copy of the price list that keeps only lines without ",zfb,", so a server
        // restarted from it offers one channel.
        File wxOnly = File.createTempFile("prices", ".csv");
        wxOnly.deleteOnExit();
        Files.write(wxOnly.toPath(), Files.readAllLines(Path.of("stubs/server/prices.csv")).stream()
                .filter(line -> !line.contains(",zfb,")).collect(Collectors.toList()));
        // Stopped before the screen is built, so the price request fails; the second card then
        // holds the texts asserted below and the countdown row stays GONE.
        ServerStandIn.stop();
        try {
            ActivityController<MemberActivity> screen = resumed();
            Dialog loading = latestDialog();
            await(() -> !loading.isShowing());
            assertEquals("季卡 ￥0 原价0 优惠0", card(screen.get(), R.id.purchase2));
            assertEquals(View.GONE, screen.get().findViewById(R.id.datetimely).getVisibility());
            screen.destroy();
        } finally {
            // Placed in finally so that a failed assertion still leaves a server running, this
            // time with the filtered list.
            ServerStandIn.start(wxOnly.getPath());
        }
        try {
            ActivityController<MemberActivity> screen = open();
            // With no zfb lines, playzfb is INVISIBLE (it still takes its space), playwx starts
            // selected, and card 3 shows that channel's 66 with a ￥ sign.
            assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.playzfb).getVisibility());
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.playwx).getVisibility());
            assertTrue(screen.get().findViewById(R.id.playwx).isSelected());
            assertEquals("0.18/天 ￥66 原价198 优惠132", card(screen.get(), R.id.purchase3));
            screen.destroy();
        } finally {
            // Stopped before starting again, because the running server was started from the
            // filtered file and must come back with the default price list.
            ServerStandIn.stop();
            ServerStandIn.start();
        }
    }

    @Test
    public void alipayNeedsSignInAndOnlyAPaidAnswerShowsTheSuccessDialog() throws Exception {
        ActivityController<MemberActivity> screen = open();
        MemberActivity member = screen.get();
        // With no user stored, the toast appears at once without any server call, so no await is
        // needed.
        tap(member, R.id.gotopayment);
        assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());
        // A user the server does not know gets no order.
        SharedUtil.putString("userID", "nobody");
        // The order request then fails, ending in the failure toast the await watches for.
        tap(member, R.id.gotopayment);
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        signIn();
        // The user is signed in, but no paying answer has been set, so the failure is only logged
        // under the print tag and no success dialog appears.
        tap(member, R.id.gotopayment);
        await(() -> ShadowLog.getLogsForTag("print").stream().anyMatch(log -> log.msg.contains("支付失败------->")));
        assertFalse(successShown());

        // "9000" is the answer that makes the next Alipay payment count as paid, as the success
        // dialog awaited below shows.
        PayTask.answerNext("9000");
        // Cleared so that the later await can pass only after the profile has been fetched again.
        SharedUtil.putString("username", null);
        tap(member, R.id.gotopayment);
        await(MemberActivityTest::successShown);
        assertMemberNumber();
        // MainActivity.getUserInfo reloaded the profile.
        await(() -> "普通用户".equals(SharedUtil.getString("username")));
        // Cancel on the success dialog finishes the member screen.
        latestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(member.isFinishing());
        screen.destroy();
    }

    @Test
    public void wechatPayNeedsSignInAndWeChatsPaidAnswerShowsTheSuccessDialog() throws Exception {
        ActivityController<MemberActivity> screen = open();
        // No signIn has happened yet, so this tap opens OneKeyLoginActivity instead of starting a
        // payment.
        screen.get().findViewById(R.id.playwx).performClick();
        screen.get().findViewById(R.id.gotopayment).performClick();
        assertEquals(OneKeyLoginActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        screen.destroy();

        signIn();
        // Overrides the registration time that signIn stored, placing it three hours ahead so the
        // row's target is known.
        SharedUtil.putString("registertime", due(3 * HOUR));
        screen = open();
        MemberActivity member = screen.get();
        // Signed in, the row counts down to the registration time of day.
        assertShowsLeft(System.currentTimeMillis() + 3 * HOUR, member.findViewById(R.id.datetimeid));
        member.findViewById(R.id.playwx).performClick();
        member.findViewById(R.id.gotopayment).performClick();
        // The app answers with this toast because no WeChat client is present, so the payment
        // answers are fed in directly below.
        await(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

        // errCode -2 makes WXEntryActivity finish without the success dialog appearing.
        ActivityController<WXEntryActivity> cancelled = wechatAnswers(-2);
        assertTrue(cancelled.get().isFinishing());
        assertFalse(successShown());
        ActivityController<WXEntryActivity> paid = wechatAnswers(0);
        assertTrue(paid.get().isFinishing());
        // The success dialog shows on the member screen only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(successShown());
        assertMemberNumber();
        // Confirm opens ContactmeActivity from the member screen and finishes the screen.
        latestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(ContactmeActivity.class.getName(),
                shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        assertTrue(member.isFinishing());
        cancelled.destroy();
        paid.destroy();
        screen.destroy();
    }

    @Test
    public void leavingAsksFirstWithACountdownToTheRegistrationTimeOfDay() throws Exception {
        // Set before open, so both the row and the leave dialog's countdown aim three hours ahead.
        SharedUtil.putString("registertime", due(3 * HOUR));
        ActivityController<MemberActivity> screen = open();
        MemberActivity member = screen.get();
        member.findViewById(R.id.imgclose).performClick();
        // The leave dialog is shown only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog back = latestDialog();
        assertShowsLeft(System.currentTimeMillis() + 3 * HOUR, back.findViewById(R.id.datetimeid));
        // openvip dismisses the dialog and keeps the screen open.
        back.findViewById(R.id.openvip).performClick();
        assertFalse(back.isShowing());
        assertFalse(member.isFinishing());

        // The back key raises a new dialog rather than the first one again; cancelling it finishes
        // the screen once the looper runs.
        member.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(latestDialog() != back && latestDialog().isShowing());
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(member.isFinishing());
        screen.destroy();

        // A fresh screen, to check that cancel on the close dialog finishes the screen without any
        // idling.
        screen = open();
        screen.get().findViewById(R.id.imgclose).performClick();
        latestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void barrageRowsSlideAcrossAndLeave() throws Exception {
        // Frames, and so the slide, run only as far as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // setup lays the screen out, unlike resumed, so the barrage starts.
        ActivityController<MemberActivity> screen = Robolectric.buildActivity(MemberActivity.class).setup();
        BarrageView barrage = screen.get().findViewById(R.id.barrageView);
        // Allows up to 200 rounds of 50 ms wall time, about 10 s, for the first row to arrive,
        // idling one frame per round.
        for (int i = 0; i < 200 && barrage.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        View row = barrage.getChildAt(0);
        // The slide's first frame.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        // The first row carries the first entry of the list the screen hands to the barrage.
        assertEquals("用户127****7632已开通年费会员", text(row, R.id.barrage_item_tv));
        float start = row.getTranslationX();
        // The row enters from the right, starting beyond 90% of the barrage's width.
        assertTrue(start > barrage.getWidth() * 0.9f);
        // Halfway through the 10 s slide, the row has moved left but is not yet past the left
        // edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(row.getTranslationX() < start && row.getTranslationX() > -barrage.getWidth());
        // 5 + 6 = 11 s is longer than the 10 s slide, so by now the row has been removed from the
        // barrage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(row.getParent());
        // Stops the barrage's row thread so it does not outlive the test.
        barrage.stopSentence();
        screen.destroy();
    }

    /** The live threads, other than those given, that play a barrage's rows. */
    private static Set<Thread> barrageThreads(Set<Thread> others) {
        // Matching on the class-name prefix catches BarrageView's nested and anonymous Thread
        // subclasses, whose names begin with BarrageView's own; threads in others are skipped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !others.contains(t)
                && t.getClass().getName().startsWith(BarrageView.class.getName())).collect(Collectors.toSet());
    }

    @Test
    public void barrageSetAgainOrMovedOffTheWindowKeepsOneThread() throws Exception {
        // Snapshot taken before the screen exists, so later counts include only the threads this
        // screen starts.
        Set<Thread> others = barrageThreads(Set.of());
        ShadowChoreographer.setPaused(true);
        ActivityController<MemberActivity> screen = Robolectric.buildActivity(MemberActivity.class).setup();
        BarrageView barrage = screen.get().findViewById(R.id.barrageView);
        // Rows come a frame at a time; they take 10 s to slide away.
        IntSupplier rows = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            return barrage.getChildCount();
        };
        // The second row comes after the first, so the next one would be the list's third.
        await(() -> rows.getAsInt() == 2);
        // The threads playing the original list.
        Set<Thread> first = barrageThreads(others);
        ArrayList<Barrage> shorter = new ArrayList<>();
        shorter.add(new Barrage("新列表", R.drawable.icon_vipheard1));
        barrage.setSentenceList(shorter);
        // The newest row is the last child; once it shows the new list's only entry, the new list
        // is playing.
        await(() -> "新列表".equals(text(barrage.getChildAt(rows.getAsInt() - 1), R.id.barrage_item_tv)));
        // The old threads must have ended, and exactly one barrage thread must remain.
        await(() -> first.stream().noneMatch(Thread::isAlive) && barrageThreads(others).size() == 1);
        ViewGroup parent = (ViewGroup) barrage.getParent();
        parent.removeView(barrage);
        // Taking the barrage off the window must end its thread.
        await(() -> barrageThreads(others).isEmpty());
        parent.addView(barrage);
        // Putting it back starts one thread at once, checked without waiting.
        assertEquals(1, barrageThreads(others).size());
        barrage.stopSentence();
        screen.destroy();
    }

    @Test
    public void countdownsStopOffTheWindowAndGoOnWhenBack() {
        // A plain Activity hosts the views, so no screen logic interferes with them.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        long end = System.currentTimeMillis() + 3 * HOUR;
        CountdownView hms = new CountdownView(screen);
        hms.setlongtime(end);
        CountdowngoldenView golden = new CountdowngoldenView(screen);
        golden.setlongtime(end);
        DateCountdownView date = new DateCountdownView(screen);
        date.setlongtime(end);
        DateCountdownsView dates = new DateCountdownsView(screen);
        dates.setlongtime(end);
        DateCountdownssView datess = new DateCountdownssView(screen);
        datess.setlongtime(end);
        // CountdownButtonView counts to the registration time, which is set here to the same three
        // hours as end.
        SharedUtil.putString("registertime", due(3 * HOUR));
        ViewGroup root = screen.findViewById(android.R.id.content);
        // Each view in turn is attached and idled so it starts, then detached. Its shown value
        // must stay frozen across 5 s, and once re-attached it must match the time left again.
        for (View view : new View[] {hms, golden, date, dates, datess, new CountdownButtonView(screen)}) {
            root.addView(view);
            shadowOf(Looper.getMainLooper()).idle();
            root.removeView(view);
            long stopped = shown(view);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(stopped, shown(view));
            root.addView(view);
            shadowOf(Looper.getMainLooper()).idle();
            assertShowsLeft(end, view);
            root.removeView(view);
        }
    }

    @Test
    public void countdownViewsShowTheTimeLeft() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        // (26 × 60 + 3) × 60 + 4 = 93 784 s, plus 500 ms, gives 93 784 500 ms. Since 26 h is one
        // day and two hours, every day view shows 01 in dateid.
        long left = ((26 * 60 + 3) * 60 + 4) * 1000L + 500;
        long end = System.currentTimeMillis() + left;
        DateCountdownView date = new DateCountdownView(screen.get());
        date.setlongtime(end);
        DateCountdownsView dates = new DateCountdownsView(screen.get());
        dates.setlongtime(end);
        DateCountdownssView datess = new DateCountdownssView(screen.get());
        datess.setlongtime(end);
        SharedUtil.putString("registertime", due(5 * HOUR));
        CountdownButtonView button = new CountdownButtonView(screen.get());
        // The views are never attached; a single idle is enough for them to show their values.
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : new View[] {date, dates, datess}) {
            assertEquals("01", text(view, R.id.dateid));
            assertShowsLeft(end, view);
        }
        // The button takes its target from registertime rather than from setlongtime, hence five
        // hours.
        assertShowsLeft(System.currentTimeMillis() + 5 * HOUR, button);
        screen.destroy();
    }

    @Test
    public void perDayPriceDiscountAndRegistrationMomentAtTheirEdges() {
        // Only created, with no wait for the server, since these calls work from their arguments
        // and from registertime.
        ActivityController<MemberActivity> screen = Robolectric.buildActivity(MemberActivity.class).create();
        // Cut off, never rounded up; the discount keeps the larger scale.
        assertEquals("0.66/天", screen.get().getdatepice("2", "3"));
        assertEquals("20.10", screen.get().subtract("30.00", "9.9"));
        long now = System.currentTimeMillis();
        // One hour in the past: the next occurrence of that time of day is tomorrow, 24 − 1 = 23
        // hours ahead, within 2 s.
        SharedUtil.putString("registertime", due(-HOUR));
        assertEquals(now + 23 * HOUR, MemberActivity.gettimelongs(), 2000.0);
        // One hour ahead: the moment is still today, so the target is one hour away.
        SharedUtil.putString("registertime", due(HOUR));
        assertEquals(now + HOUR, MemberActivity.gettimelongs(), 2000.0);
        // A value that is not in due's layout makes gettimelongs return 0.
        SharedUtil.putString("registertime", "2024/01/01 10:00");
        assertEquals(0, MemberActivity.gettimelongs());
        screen.destroy();
    }
}
