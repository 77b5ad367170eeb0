/*
 * Hosts the main screen: a radio group puts one of four tab fragments into a single container, and
 * a separate button opens the member screen. Tab changes go from onCheckedChanged to showFragment,
 * which reuses each tab's instance by its tag and caps the lifecycle of the others. The activity
 * also listens on the default EventBus for a request to go back to the home tab. When a user token
 * is stored, it refreshes the profile through getUserInfo, which writes the profile into
 * SharedUtil and then announces it with a "HomeFragment" event.
 */
package com.velsarix.voicesend.view.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonObject;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.api.ApiRetrofit;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.view.main.fragment.CollectionFragment;
import com.velsarix.voicesend.view.main.fragment.ComposeFragment;
import com.velsarix.voicesend.view.main.fragment.ExportFragment;
import com.velsarix.voicesend.view.main.fragment.HomeFragment;
import com.velsarix.voicesend.view.sonview.my.member.MemberPrivilegesActivity;
import com.weixin.tool.util.SharedUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The launcher: four tabs (home, merge, export, collection), one shown at a time and each kept
 * alive across switches, plus the entry to the member centre.
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Kept so that an event can switch the checked tab back to home.
     */
    private RadioGroup tabs;
    /**
     * The tab fragment now visible, which the next switch hides; it is null until the first switch
     * in this instance.
     */
    private Fragment showFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // tab_my has no case in onCheckedChanged; it only opens the member screen.
        findViewById(R.id.tab_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MemberPrivilegesActivity.class));
            }
        });
        tabs = findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        // Checking home after the listener is set makes onCheckedChanged run, so the first tab
        // fragment is added here.
        tabs.check(R.id.tab_home);
        // Registered for the activity's whole life and unregistered in onDestroy, so events still
        // arrive while another screen covers this one.
        EventBus.getDefault().register(this);
        // Only a stored user token starts the profile load; without one, the screens read whatever
        // the store already holds.
        if (SharedUtil.getString("userID") != null) {
            getUserInfo(getString(R.string.joinType));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_home:
                showFragment(HomeFragment.class);
                break;
            case R.id.tab_compose:
                showFragment(ComposeFragment.class);
                break;
            case R.id.tab_export:
                showFragment(ExportFragment.class);
                break;
            case R.id.tab_collection:
                showFragment(CollectionFragment.class);
                // The collection may have changed on another tab, so it reloads when shown.
                EventBus.getDefault().post(new FirstEvent("CollectionFragment"));
                break;
        }
    }

    /**
     * Shows the one instance of the tab class, tagged by its name, and hides the current one. The
     * screens reload in onResume and take events only while resumed, so only the shown tab, and
     * with it the inner tabs and pages it holds in its own manager, may be resumed; every other tab
     * is held at STARTED. A tab added here is not listed yet, so it reaches RESUMED too.
     */
    private void showFragment(Class<? extends Fragment> tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (showFragment != null) {
            transaction.hide(showFragment);
        }
        // The class name is the tag, so each tab class has at most one instance in the manager.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tab.getName());
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor; without one, the reflective
                // failure is rethrown unchecked and the switch stops.
                fragment = tab.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            transaction.add(R.id.main_container, fragment, tab.getName());
        } else {
            transaction.show(fragment);
        }
        // Example: when switching from home to an export tab that was added earlier, export is
        // capped at RESUMED and home at STARTED, so home gets onPause while export gets onResume.
        for (Fragment other : getSupportFragmentManager().getFragments()) {
            transaction.setMaxLifecycle(other, other == fragment ? Lifecycle.State.RESUMED : Lifecycle.State.STARTED);
        }
        showFragment = fragment;
        // commitNow applies the hide, the add and the lifecycle caps before it returns, so a quick
        // second switch already finds this tab by its tag and hides the right fragment.
        transaction.commitNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        // Other event names are ignored here; checking home fires onCheckedChanged, which performs
        // the switch.
        if (event.getMsg().equals("gotoHomeFragment")) {
            tabs.check(R.id.tab_home);
        }
    }

    /**
     * Loads the signed-in user's profile, stores what the screens read, then posts "HomeFragment".
     */
    public static void getUserInfo(String joinType) {
        // Static, so the sign-in screen can call it without this activity. The request runs on an
        // IO thread and the answer is handled on the main thread, so the store writes and the
        // event post happen there.
        ApiRetrofit.getInstance().getApiService()
                .getUserInfo(joinType, SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("print", "MainActivity>>>>-------用户信息获取失败------>" + e);
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        Log.d("print", "MainActivity>>>>-------用户信息------>" + response);
                        // A failed request or any code other than 1 leaves the stored profile as
                        // it was.
                        if (response.get("code").getAsInt() != 1) {
                            return;
                        }
                        // Each field is copied under its own key. The text fields go through text,
                        // so a missing or null value clears the key instead of leaving a stale
                        // one.
                        JsonObject info = response.getAsJsonObject("info");
                        SharedUtil.putInt("memberstate", info.get("memberstate").getAsInt());
                        SharedUtil.putString("membershipduetime", text(info, "membershipduetime"));
                        SharedUtil.putBoolean("ismember", info.get("ismember").getAsBoolean());
                        SharedUtil.putString("registertime", text(info, "registertime"));
                        SharedUtil.putString("Invitationnumber", text(info, "Invitationnumber"));
                        SharedUtil.putString("totalrevenue", text(info, "totalrevenue"));
                        SharedUtil.putBoolean("Discount", info.get("Discount").getAsBoolean());
                        SharedUtil.putString("username", text(info, "username"));
                        SharedUtil.putString("headimgurl", text(info, "headimgurl"));
                        SharedUtil.putInt("voice", info.get("voice").getAsInt());
                        SharedUtil.putInt("Groupvoice", info.get("Groupvoice").getAsInt());
                        SharedUtil.putInt("WechatGroupSendFriendss", info.get("WechatGroupSendFriendss").getAsInt());
                        // Posted only after every write, so a subscriber that reads SharedUtil
                        // sees the new profile.
                        EventBus.getDefault().post(new FirstEvent("HomeFragment"));
                    }
                });
    }

    /**
     * The field as text, or null (which SharedUtil stores as removed) when it is absent or null.
     */
    private static String text(JsonObject info, String name) {
        // Example: {"username": null}, or no username key at all, gives null, and putString then
        // removes "username"; {"username": "a"} gives "a".
        return info.has(name) && !info.get(name).isJsonNull() ? info.get(name).getAsString() : null;
    }
}
