/*
 * Checks MainActivity's bottom tabs, the event that returns to the home tab, and forwarding a
 * chosen collection voice. It also checks that the home tab's voice page reloads after the
 * activity is recreated. Each tab is a fragment found by its class name as tag, and switching
 * shows one tab while hiding the others; the "my" tab starts the member centre instead. Tests idle
 * the main looper after each click or event so fragment transactions and subscribers finish before
 * the assertions.
 */
package com.velsarix.voicesend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.scan.VoiceTree;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.velsarix.voicesend.view.main.fragment.CollectionFragment;
import com.velsarix.voicesend.view.main.fragment.ComposeFragment;
import com.velsarix.voicesend.view.main.fragment.ExportFragment;
import com.velsarix.voicesend.view.main.fragment.HomeFragment;
import com.velsarix.voicesend.view.sonview.groupsend.VoicesFragment;
import com.velsarix.voicesend.view.sonview.my.member.MemberPrivilegesActivity;
import com.weixin.tool.util.Constant;
import com.weixin.tool.util.SharedUtil;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the fragment added under the tag equal to the class's full name, or null when that
     * tab was never added, in which case the caller's isVisible throws.
     */
    private static Fragment tab(MainActivity activity, Class<?> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void tabsShowOneAtATimeAndTheEntryOpensTheMemberCentre() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idling lets the initial fragment transaction commit before the home tab is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = tab(activity, HomeFragment.class);
        assertTrue(home.isVisible());
        assertEquals("您当前暂未登录", ((TextView) activity.findViewById(R.id.memberdatenumber)).getText().toString());

        int[] ids = {R.id.tab_compose, R.id.tab_export, R.id.tab_collection};
        Class<?>[] types = {ComposeFragment.class, ExportFragment.class, CollectionFragment.class};
        // Each tab click must show its own fragment, while the home fragment stays added but
        // hidden.
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tab(activity, types[i]).isVisible());
            assertTrue(home.isHidden());
        }
        // With no collected voices stored, the collection page shows its empty text.
        assertEquals("暂无收藏音频", ((TextView) tab(activity, CollectionFragment.class).getView()
                .findViewById(R.id.tv_no_date)).getText().toString());

        activity.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reference equality shows that returning home reuses the same fragment instance instead
        // of creating a new one.
        assertTrue(home == tab(activity, HomeFragment.class) && home.isVisible());
        assertTrue(tab(activity, ComposeFragment.class).isHidden());

        // The "my" tab starts an activity; its intent is then built into a real
        // MemberPrivilegesActivity to check that the screen can be set up and destroyed.
        activity.findViewById(R.id.tab_my).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberPrivilegesActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MemberPrivilegesActivity.class, next).setup().destroy();
        controller.destroy();
    }

    @Test
    public void gotoHomeFragmentSwitchesToTheHomeTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tab_collection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(activity, HomeFragment.class).isVisible());

        // The event named gotoHomeFragment must bring the home tab back from the collection tab.
        EventBus.getDefault().post(new FirstEvent("gotoHomeFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(activity, HomeFragment.class).isVisible());
        assertTrue(tab(activity, CollectionFragment.class).isHidden());
        controller.destroy();
    }

    @Test
    public void aVoiceChosenInTheCollectionIsForwardedFromTheHomeTab() throws Exception {
        WeChatStandIn.install();
        ShadowSettings.setCanDrawOverlays(true);
        SharedUtil.putString("userID", "token");
        SharedUtil.putBoolean("ismember", true);
        VoiceTree.store("listsc", Arrays.asList("/sdcard/voice2/msg_1.amr", "/sdcard/voice2/msg_2.amr"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tab_collection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View collection = tab(activity, CollectionFragment.class).getView();
        // Ticks the second row, so one voice, msg_2, is chosen; forwarding then shows a toast
        // asking for a target and reveals the voices page.
        VoiceTree.row(collection, 1).findViewById(R.id.checkBox).performClick();
        collection.findViewById(R.id.gotowechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择转发对象", ShadowToast.getTextOfLatestToast());

        View voices = VoiceTree.fragment(activity, VoicesFragment.class).getView();
        assertTrue(voices.isShown());
        assertEquals("当前已选择1个语音", ((TextView) voices.findViewById(R.id.voicenumber)).getText().toString());
        voices.findViewById(R.id.gotowechat).performClick();
        assertEquals("/sdcard/voice2/msg_2.amr", Constant.sendingtext);
        assertEquals(WeChatStandIn.PACKAGE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        controller.destroy();
    }

    @Test
    public void afterTheScreenIsMadeAgainTheHomeTabsVoicePageStillReloadsOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate rebuilds the activity and its fragments; the list is stored only afterwards, so
        // the voice on the page can only come from the reload on resume.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        VoiceTree.store("voicelist", Arrays.asList("/sdcard/voice2/msg_1.amr"));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View voices = VoiceTree.fragment(controller.get(), VoicesFragment.class).getView();
        assertTrue(voices.isShown());
        assertEquals("当前已选择1个语音", ((TextView) voices.findViewById(R.id.voicenumber)).getText().toString());
        controller.destroy();
    }
}
