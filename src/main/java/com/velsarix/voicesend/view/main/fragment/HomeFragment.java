/*
 * Drives a home screen that shows a membership card, an auto-turning image banner and a set of
 * tabbed child screens picked by radio buttons. onCreateView wires the views, fills the banner and
 * shows a first tab. setmembervip recomputes the card text on every resume, and again when a
 * matching event arrives while the fragment is resumed. Tabs are kept as tagged child fragments
 * and swapped by hiding and showing, so each tab keeps its state after it is first added. Static
 * helpers give the end of the current day and a device-derived identifier, and an inner holder
 * binds banner images.
 */
package com.velsarix.voicesend.view.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.util.NetWorkUtils;
import com.velsarix.voicesend.util.SilkUtil;
import com.velsarix.voicesend.view.sonview.groupsend.FriendFragment;
import com.velsarix.voicesend.view.sonview.groupsend.GroupFragment;
import com.velsarix.voicesend.view.sonview.groupsend.LabelFragment;
import com.velsarix.voicesend.view.sonview.groupsend.VoicesFragment;
import com.velsarix.voicesend.view.sonview.my.login.LoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private TextView memberdatenumber;
    private TextView membertext;
    private Button oppenmember;
    private ConvenientBanner convenientBanner;
    /**
     * Banner page data: drawable resource ids rather than URLs, which each holder hands to Glide.
     */
    private List<Integer> localImages;
    private RelativeLayout memberid;

    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    /**
     * The tab currently visible; it stays null until the first showFragment call, so the first
     * transaction has nothing to hide.
     */
    private Fragment showFragment;

    public HomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reptile, container, false);
        memberdatenumber = view.findViewById(R.id.memberdatenumber);
        membertext = view.findViewById(R.id.membertext);
        memberid = view.findViewById(R.id.memberid);
        oppenmember = view.findViewById(R.id.oppenmember);
        oppenmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bannerClickLog is called before the network check, so it runs even when offline.
                LoginActivity.bannerClickLog("7");
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    startActivity(new Intent(getContext(), MemberActivity.class));
                } else {
                    Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        convenientBanner = view.findViewById(R.id.convenientBanner);
        localImages = new ArrayList<Integer>();
        localImages.add(R.drawable.icon_banner1);
        localImages.add(R.drawable.icon_banner2);
        localImages.add(R.drawable.icon_banner3);
        // The creator returns a fresh holder for each page, which matters because a holder keeps a
        // single ImageView. startTurning(3000) advances a page every 3000 ms. A click on any
        // position opens the same member screen, because the position is ignored.
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, localImages)
                .startTurning(3000)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.page, R.drawable.page_now})
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    startActivity(new Intent(getContext(), MemberActivity.class));
                } else {
                    Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tabs live in this fragment's own manager, so they follow its view when that is destroyed
        // and made again, and the tag lookup in showFragment covers only these tabs.
        fragmentManager = getChildFragmentManager();
        // Adding GroupFragment before the radio group is wired gives a visible tab even if the
        // click below changes nothing.
        showFragment(new GroupFragment());
        radioGroup = view.findViewById(R.id.rg);
        radioGroup.setOnCheckedChangeListener(this);
        // Clicking the first child checks it. If it was not checked yet, this fires
        // onCheckedChanged and switches to the tab mapped to its id. An already checked button
        // raises no change, so GroupFragment stays visible.
        radioGroup.getChildAt(0).performClick();
        return view;
    }

    /**
     * Decodes one fixed recording asynchronously into a new PCM file under a fixed external
     * storage folder; the result is only logged.
     */
    public void transcode2PCM() {
        //输出文件
        File fileOut = new File("/storage/emulated/0/silkOutput");
        if (!fileOut.exists()) {
            // mkdir creates only the last folder level, so the parent path must already exist.
            fileOut.mkdir();
        }
        // The millisecond timestamp gives names such as silk_out_1700000000000.pcm, so later calls
        // do not overwrite earlier output.
        final File outFile = new File(fileOut, "silk_out_" + System.currentTimeMillis() + ".pcm");

        SilkUtil.transcode2PCMAsync("/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg/eac20fd9e02bdaccc5a502b76e979a53/voice2/22/12/msg_460747051222d8f356335d8102.amr", 12000, outFile.getAbsolutePath(), new SilkUtil.DecodeListener() {
            @Override
            public void onStart() {
                //开始

            }

            @Override
            public void onProgress(int progress) {
                //进度

            }

            // Logs both the path built here and the path the decoder reports, so the two can be
            // compared.
            @Override
            public void onEnd(String pcmPath) {
                //结束
                Log.d("print", getClass().getSimpleName() + ">>>>----输出路径--------->" + outFile);
                Log.d("print", getClass().getSimpleName() + ">>>>----输出路径--------->" + pcmPath);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        setmembervip();
        // Registering only between onResume and onPause keeps register and unregister balanced,
        // since EventBus rejects a second registration of the same subscriber. Events posted while
        // paused are missed, but the setmembervip call above re-reads stored state on every
        // return.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        // Only messages equal to "HomeFragment" refresh the card. Delivery on the main thread lets
        // the views be touched directly.
        if (event.getMsg().equals("HomeFragment")) {
            setmembervip();
        }
    }

    /**
     * Picks one of four card states from stored values: logged out, active with days left, never a
     * member, or expired.
     */
    public void setmembervip() {
        // With no stored user id, the due time is cleared and the state set to -1, so the check
        // below falls through to the logged-out branch.
        if (SharedUtil.getString("userID") == null) {
            SharedUtil.putString("membershipduetime", null);
            SharedUtil.putInt("memberstate", -1);
        }
        if (SharedUtil.getString("membershipduetime") != null) {
            try {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Parsing uses the device's default time zone. If parsing fails, the catch leaves
                // the card as it was.
                Date s3 = sdf2.parse(SharedUtil.getString("membershipduetime"));
                long s4 = s3.getTime() - new Date().getTime();
                if (s4 > 0) {//会员到期时间晚于现在时间
                    // Integer division floors to whole days, and the +1 counts a partial day. For
                    // example, 36 hours left is 129,600,000 ms, which gives 1 and shows 2 days; 5
                    // minutes left shows 1 day.
                    long s2 = s4 / 1000 / 60 / 60 / 24;
                    int s = (int) (s2 + 1);
                    memberdatenumber.setText("会员时长：" + s + "天");
                    membertext.setText("邀请好友,得现金奖励");
                    oppenmember.setText("充值会员");
                    memberid.setBackgroundResource(R.drawable.shape_memberbc1);
                    oppenmember.setBackgroundResource(R.drawable.shape_oppenmemberss);
                } else {
                    // Once the due time has passed, state 0 shows the never-opened text. Any other
                    // state shows the expired text with a renewal button.
                    if (SharedUtil.getInt("memberstate") == 0) {
                        memberdatenumber.setText("您当前暂未开通会员");
                        membertext.setText("开通会员，全站功能无限制使用");
                        oppenmember.setText("立即开通");
                        memberid.setBackgroundResource(R.drawable.shape_memberbc1);
                        oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);
                    } else {
                        memberdatenumber.setText("会员已到期");
                        membertext.setText("充值会员，继续享受权益");
                        oppenmember.setText("立即续费");
                        memberid.setBackgroundResource(R.drawable.shape_memberbc1);
                        oppenmember.setBackgroundResource(R.drawable.shape_oppenmembers);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            memberdatenumber.setText("您当前暂未登录");
            membertext.setText("开通会员，全站功能无限制使用");
            oppenmember.setText("立即开通");
            memberid.setBackgroundResource(R.drawable.shape_memberbc1);
            oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        switch (checkId) {
            case R.id.gb1:
                showFragment(new VoicesFragment());
                break;
            case R.id.gb2:
                showFragment(new GroupFragment());
                break;
            case R.id.gb3:
                showFragment(new FriendFragment());
                break;
            case R.id.gb4:
                showFragment(new LabelFragment());
                break;
        }
    }

    /**
     * Hides the visible tab, then looks up a fragment tagged with the class name of the passed
     * one. If one exists, it is shown and the passed instance is dropped. Otherwise the passed
     * instance is added under that tag. This keeps one instance per tab class, along with its
     * state.
     */
    protected void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (null != showFragment) {
            transaction.hide(showFragment);
        }
        Fragment tempFragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
        if (null == tempFragment) {
            transaction.add(R.id.fl_fragmentgroup, fragment, fragment.getClass().getName());
            showFragment = fragment;
        } else {
            transaction.show(tempFragment);
            showFragment = tempFragment;
        }
        transaction.commit();
    }

    //获取当天结束时间
    public static long gettimelong() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 24);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }

    /**
     * banner适配
     */
    public static class NetworkImageHolderView implements Holder<Integer> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_homebanner, null, false);
            imageView = itemView.findViewById(R.id.imagebaner);

            return itemView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            Glide.with(context).load(data).into(imageView);
        }
    }

    /**
     * 由android_id和设备信息生成伪唯一标识
     *
     * @return
     */
    public static String getPesudoUniqueID() {
        // Builds the stored android_id followed by 13 digits, each the length of one build field
        // modulo 10; a field 12 characters long adds "2". If the stored value is null, Java
        // concatenation starts the result with the text "null".
        String m_szDevIDShort = SharedUtil.getString("android_id");
        String m_szLongID = m_szDevIDShort;

        m_szLongID += Build.BOARD.length() % 10;

        m_szLongID += Build.BRAND.length() % 10;

        m_szLongID += Build.CPU_ABI.length() % 10;

        m_szLongID += Build.DEVICE.length() % 10;

        m_szLongID += Build.DISPLAY.length() % 10;

        m_szLongID += Build.HOST.length() % 10;

        m_szLongID += Build.ID.length() % 10;

        m_szLongID += Build.MANUFACTURER.length() % 10;

        m_szLongID += Build.MODEL.length() % 10;

        m_szLongID += Build.PRODUCT.length() % 10;

        m_szLongID += Build.TAGS.length() % 10;

        m_szLongID += Build.TYPE.length() % 10;

        m_szLongID += Build.USER.length() % 10;

        return m_szLongID;
    }

}
