/*
 * Robolectric tests of the routes that forward a chosen voice or label into WeChat: the sign-in,
 * membership and free-use checks, the group and label choices, the overlay permission and the
 * floating button service. Choices are made by writing JSON lists into SharedUtil. Where a screen
 * is already showing, MainActivity is paused and resumed so it reads them again. A forward counts
 * as done only when three effects are seen together: the Constant.flagstart value, an activity
 * start into WeChatStandIn's package and a start of FloatingButtonService.
 */
package com.velsarix.voicesend.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velsarix.voicesend.R;
import com.velsarix.voicesend.WeChatStandIn;
import com.velsarix.voicesend.scan.VoiceTree;
import com.velsarix.voicesend.view.accessibility.groupsend.SelectgroupnamesActivity;
import com.velsarix.voicesend.view.accessibility.wechatphonetutil.FloatingButtonService;
import com.velsarix.voicesend.view.accessibility.wechatphonetutil.Permissionutil;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.velsarix.voicesend.view.sonview.groupsend.LabelFragment;
import com.velsarix.voicesend.view.sonview.groupsend.VoicesFragment;
import com.velsarix.voicesend.view.sonview.my.login.LoginActivity;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;
import com.weixin.tool.util.Constant;
import com.weixin.tool.util.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Forwarding into WeChat from HomeFragment's sub-tabs (voices gb1, labels gb4), the group choice,
 * the overlay permission and the floating button.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {
    /**
     * Voice path saved by chooseVoice, and expected back in Constant.sendingtext after a forward.
     */
    private static final String VOICE = "/sdcard/voice2/msg_1.amr";
    private Application app;
    /**
     * Held so tearDown can close the activity that tab opened; stays null in tests that never call
     * tab.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is granted by default so forwards get past the permission check; the
        // refused-overlay test turns it off.
        WeChatStandIn.install();
        ShadowSettings.setCanDrawOverlays(true);
        // These static fields outlive a test, so each test starts them at zero and null.
        Constant.flagstart = 0;
        Constant.sendingtext = null;
        Constant.powder = 0;
        Constant.timeinterval = 0;
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the app, taps the home sub-tab and returns that tab's view. */
    private View tab(int tabId, Class<? extends Fragment> type) {
        // Builds and fully starts MainActivity, clicks the sub-tab and finds the fragment by type
        // through VoiceTree; idling after each step runs the work it posted first.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(tabId).performClick();
        idle();
        return VoiceTree.fragment(main.get(), type).getView();
    }

    /** Leaves the app and comes back, as after another screen. */
    private void resume() {
        // Pausing and then resuming makes the screen read saved choices again, as the counts shown
        // after resume confirm.
        main.pause().resume();
        idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs in once the app is up (MainActivity loads a profile for a user signed in at start). */
    private static void signIn(boolean member) {
        SharedUtil.putString("userID", "7");
        SharedUtil.putBoolean("ismember", member);
    }

    private static void chooseVoice() {
        // Saves a one-path JSON list under voicelist, the form the voice tab reads as the chosen
        // voices.
        SharedUtil.putString("voicelist", "{\"list\":[\"" + VOICE + "\"]}");
    }

    private void assertOpened(Class<?> type) {
        assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The activity start and then the service start are taken from Robolectric's queues, so any
     * earlier starts must already have been read.
     */
    private void assertForwarded(int flagstart) {
        assertEquals(flagstart, Constant.flagstart);
        assertEquals(WeChatStandIn.PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Both start queues must be empty, so any check that used them earlier must already have
     * consumed its start.
     */
    private void assertNothingStarted() {
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the label at position in LabelFragment's grid. */
    private static RecyclerView chooseLabel(View label, int position) {
        // The grid is laid out before the tap so a holder exists at position, and again after it
        // so the rebound rows show the new selection.
        RecyclerView rv = label.findViewById(R.id.rv);
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        layout(rv);
        return rv;
    }

    private static void layout(View view) {
        // Exact 720 by 1000 measure specs give the RecyclerView a size, so it lays out its rows
        // without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1000);
    }

    /**
     * Sets the per-label forward count that the label tab checks before sending.
     */
    private static void count(View label, String n) {
        ((EditText) label.findViewById(R.id.selectcheckboxnumber)).setText(n);
    }

    @Test
    public void friendsModeForwardsTheChosenVoiceForAMember() {
        chooseVoice();
        View voices = tab(R.id.gb1, VoicesFragment.class);
        // The member signs in after the tab is built; the forward sets sendingtext to the chosen
        // path and flagstart to 53.
        signIn(true);
        click(voices, R.id.gotowechat);
        assertEquals(VOICE, Constant.sendingtext);
        assertForwarded(53);
    }

    @Test
    public void friendsModeNeedsSignInThenAVoiceThenMembershipOrFreeUses() {
        View voices = tab(R.id.gb1, VoicesFragment.class);
        // Checks run in order: signed out opens one-key login; signed in with no voice gives a
        // toast and starts nothing; with a voice but no membership or free uses it opens
        // MemberActivity and never the floating button.
        click(voices, R.id.gotowechat);
        assertOpened(OneKeyLoginActivity.class);

        signIn(false);
        click(voices, R.id.gotowechat);
        assertEquals("请选择需要转发的语音", ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        chooseVoice();
        resume();
        assertEquals("当前已选择1个语音", text(voices, R.id.voicenumber));
        click(voices, R.id.gotowechat);
        assertOpened(MemberActivity.class);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void groupModeChoosesGroupsThenForwardsForAMember() {
        chooseVoice();
        // Three group names are offered; once the group switch is set, gotowechat first demands a
        // chosen group.
        SharedUtil.putString("groupnamelist", "{\"list\":[\"群一\",\"群二\",\"群三\"]}");
        View voices = tab(R.id.gb1, VoicesFragment.class);
        signIn(true);
        click(voices, R.id.gb2voice);
        click(voices, R.id.gotowechat);
        assertEquals("请选择需要群发的群", ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        click(voices, R.id.groupnamelist);
        // The select screen is built from the intent that the group button started, so it opens
        // the way the app would open it.
        ActivityController<SelectgroupnamesActivity> select = Robolectric.buildActivity(
                SelectgroupnamesActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ListView listView = select.get().findViewById(R.id.listview);
        // Items 0 and 2 are picked, so confirm must save just 群一 and 群三 under
        // groupnamelistsendmessage and finish the screen.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        click(select.get().getWindow().getDecorView(), R.id.confirm);
        assertTrue(select.get().isFinishing());
        select.pause().stop().destroy();
        assertEquals("{\"list\":[\"群一\",\"群三\"]}", SharedUtil.getString("groupnamelistsendmessage"));

        resume();
        assertEquals("当前已选择2个群", text(voices, R.id.selectgroupnamenumber));
        click(voices, R.id.gotowechat);
        assertEquals(VOICE, Constant.sendingtext);
        assertForwarded(52);
    }

    @Test
    public void groupModeOffersANonMemberItsFreeUsesThenMembership() {
        chooseVoice();
        SharedUtil.putString("groupnamelistsendmessage", "{\"list\":[\"群一\"]}");
        // One free group use left shows as 1/2 in the dialog title; accepting forwards with flag
        // 52, and with the count at 0 the next tap goes straight to MemberActivity.
        SharedUtil.putInt("Groupvoice", 1);
        View voices = tab(R.id.gb1, VoicesFragment.class);
        signIn(false);
        click(voices, R.id.gb2voice);
        click(voices, R.id.gotowechat);
        AlertDialog dialog = latestDialog();
        assertEquals("体验会员只能群发2个群哦~", text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertEquals("免费次数 1/2", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertNothingStarted();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertForwarded(52);

        SharedUtil.putInt("Groupvoice", 0);
        click(voices, R.id.gotowechat);
        assertOpened(MemberActivity.class);
    }

    @Test
    public void labelDetectionLaunchesWeChatWithTheScanRequest() {
        // The label tab's groupnamelist button launches WeChat with flagstart 19, with no sign-in
        // or label set.
        click(tab(R.id.gb4, LabelFragment.class), R.id.groupnamelist);
        assertForwarded(19);
    }

    @Test
    public void labelSendForwardsTheChosenLabelForAMember() {
        SharedUtil.putString("labelnamelist", "{\"list\":[\"朋友\",\"同事\"]}");
        View label = tab(R.id.gb4, LabelFragment.class);
        signIn(true);
        // Choosing position 1 saves only 同事 as the label to send and marks just that row as
        // selected.
        RecyclerView rv = chooseLabel(label, 1);
        assertEquals("{\"list\":[\"同事\"]}", SharedUtil.getString("labellistsendmessage"));
        assertTrue(rv.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(rv.findViewHolderForAdapterPosition(0).itemView.isSelected());
        // The count typed, 3, is copied into both Constant.powder and Constant.timeinterval before
        // the forward with flag 17.
        count(label, "3");
        click(label, R.id.gotowechat);
        assertEquals(3, Constant.powder);
        assertEquals(3, Constant.timeinterval);
        assertForwarded(17);
    }

    @Test
    public void labelSendChecksSignInLabelsChoiceAndCountInOrder() {
        View label = tab(R.id.gb4, LabelFragment.class);
        // When signed out, label send opens LoginActivity, not the one-key screen; after that it
        // checks that labels exist, then that one is chosen, then the count.
        click(label, R.id.gotowechat);
        assertOpened(LoginActivity.class);

        signIn(true);
        click(label, R.id.gotowechat);
        assertEquals("请重新检测微信标签", ShadowToast.getTextOfLatestToast());

        SharedUtil.putString("labelnamelist", "{\"list\":[\"朋友\"]}");
        resume();
        click(label, R.id.gotowechat);
        assertEquals("请选择微信标签", ShadowToast.getTextOfLatestToast());

        chooseLabel(label, 0);
        // 0 and 11 both get the same range toast, so accepted counts run from 1 to 10; an empty
        // field gets a toast of its own.
        for (String n : new String[]{"0", "11"}) {
            count(label, n);
            click(label, R.id.gotowechat);
            assertEquals("必须大于0小于11", ShadowToast.getTextOfLatestToast());
        }
        count(label, "");
        click(label, R.id.gotowechat);
        assertEquals("请输入多选逐条转发条数", ShadowToast.getTextOfLatestToast());
        assertNothingStarted();
    }

    @Test
    public void labelSendOffersANonMemberTheFreeUseOrTheEndDialog() {
        SharedUtil.putString("labelnamelist", "{\"list\":[\"朋友\"]}");
        View label = tab(R.id.gb4, LabelFragment.class);
        signIn(false);
        chooseLabel(label, 0);
        // A non-member first gets a free-use dialog titled 0/1; its negative button opens
        // MemberActivity without starting the floating button, and its positive button forwards
        // with flag 17.
        click(label, R.id.gotowechat);
        assertEquals("免费次数 0/1", text(latestDialog().getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertOpened(MemberActivity.class);
        assertNull(shadowOf(app).getNextStartedService());

        click(label, R.id.gotowechat);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertForwarded(17);

        // With the WechatGroupSendFriendss count set to -1 the end dialog shows instead; its
        // confirm closes it and opens MemberActivity and nothing else.
        SharedUtil.putInt("WechatGroupSendFriendss", -1);
        click(label, R.id.gotowechat);
        AlertDialog end = latestDialog();
        click(end.getWindow().getDecorView(), R.id.confirm);
        assertFalse(end.isShowing());
        assertOpened(MemberActivity.class);
        assertNothingStarted();
    }

    @Test
    public void refusedOverlayOpensTheGrantScreenAndLaunchesNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        chooseVoice();
        View voices = tab(R.id.gb1, VoicesFragment.class);
        signIn(true);
        click(voices, R.id.gotowechat);
        // From the activity, the grant screen is opened for this package without
        // FLAG_ACTIVITY_NEW_TASK, and nothing is forwarded: flagstart stays 0.
        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        assertEquals(0, grant.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNothingStarted();
        assertEquals(0, Constant.flagstart);

        // Outside an activity the grant screen needs a task of its own.
        assertFalse(Permissionutil.ispremission(app));
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void floatingButtonShowsOverOtherAppsUntilTappedOrDestroyed() {
        ServiceController<FloatingButtonService> service = Robolectric.buildService(FloatingButtonService.class).create();
        // The window manager shadow taken from the first service still sees the second service's
        // view, so both runs are checked against it.
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(WindowManager.class));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        // The one view added is an application overlay, so it can show above other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) views.get(0).getLayoutParams()).type);
        // Tapping the button removes it and makes the service stop itself; destroying a fresh
        // service removes its view as well.
        views.get(0).performClick();
        assertTrue(windows.getViews().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        service = Robolectric.buildService(FloatingButtonService.class).create();
        assertEquals(1, windows.getViews().size());
        service.destroy();
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void groupChoiceCloseSavesNothingAndNoNamesShowTheEmptyText() {
        SharedUtil.putString("groupnamelist", "{\"list\":[\"群一\"]}");
        ActivityController<SelectgroupnamesActivity> select = Robolectric.buildActivity(SelectgroupnamesActivity.class).setup();
        ListView listView = select.get().findViewById(R.id.listview);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // The close button finishes the screen without saving the checked group, so nothing is
        // stored under groupnamelistsendmessage.
        click(select.get().getWindow().getDecorView(), R.id.imgclose);
        assertTrue(select.get().isFinishing());
        assertNull(SharedUtil.getString("groupnamelistsendmessage"));
        select.pause().stop().destroy();

        // With no saved group names, the empty text shows and the list is hidden.
        SharedUtil.putString("groupnamelist", null);
        select = Robolectric.buildActivity(SelectgroupnamesActivity.class).setup();
        assertEquals(View.VISIBLE, select.get().findViewById(R.id.tv_no_date).getVisibility());
        assertEquals(View.GONE, select.get().findViewById(R.id.listview).getVisibility());
        select.pause().stop().destroy();
    }
}
