/*
 * Shows the member area. onCreate wires the close, header, upgrade, privilege and invitation taps
 * and fills the invite count, revenue and discount views once from stored values, while onResume
 * refreshes the header every time the screen comes back. Both methods read the same stored
 * entries, and whether a "userID" is stored decides between a logged-in header (avatar, name, VIP
 * label, days left) and a logged-out prompt. Upgrade taps open MemberActivity only when a network
 * is available, and login prompts open OneKeyLoginActivity; both then finish this screen.
 */
package com.velsarix.voicesend.view.sonview.my.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.util.NetWorkUtils;
import com.velsarix.voicesend.util.OnMultiClickListener;
import com.velsarix.voicesend.view.sonview.my.invitation.InvitationActivity;
import com.velsarix.voicesend.view.sonview.my.login.LoginActivity;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberPrivilegesActivity extends AppCompatActivity {

    /**
     * These views are kept as fields because onResume rewrites them after onCreate has looked them
     * up; userheard also gets its background replaced for each handled member state.
     */
    private RelativeLayout userheard;
    private TextView memberprivilegesbc1;
    private ImageView viplabelimage, imagemyheard;
    private LinearLayout myphonely;
    private TextView nologin,mynametext, myvipdate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_privileges);
        Window window = getWindow();
        // On API 21 and up the content is laid out under a transparent status bar, and the inner M
        // branch sets the same layout flag again. On API 19–20 a translucent status bar is used
        // instead, and below 19 the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
         userheard=findViewById(R.id.userheard);
        // Tapping the header acts only when no userID is stored: it opens one-key login and
        // finishes this screen. A logged-in tap does nothing.
        userheard.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                    if (SharedUtil.getString("userID")==null){
                        startActivity(new Intent(MemberPrivilegesActivity.this, OneKeyLoginActivity.class));
                        finish();
                    }
            }
        });
        nologin=findViewById(R.id.nologin);

        myphonely=findViewById(R.id.myphonely);
        mynametext=findViewById(R.id.mynametext);
        myvipdate=findViewById(R.id.myvipdate);
        imagemyheard=findViewById(R.id.imagemyheard);
        viplabelimage=findViewById(R.id.viplabelimage);
        memberprivilegesbc1=findViewById(R.id.memberprivilegesbc1);
        memberprivilegesbc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // bannerClickLog is called with "8" before the network check, so the call is made
                // even when the tap ends in the no-network toast.
                LoginActivity.bannerClickLog("8");
                if (NetWorkUtils.isNetworkAvailable(MemberPrivilegesActivity.this)){
                    startActivity(new Intent(MemberPrivilegesActivity.this,MemberActivity.class));
                    finish();
                }else {
                    Toast.makeText(MemberPrivilegesActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Repeats the banner handler above: the same log call, the same network check, and the
        // same MemberActivity launch that finishes this screen.
        findViewById(R.id.addmemberid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.bannerClickLog("8");
                if (NetWorkUtils.isNetworkAvailable(MemberPrivilegesActivity.this)){
                    startActivity(new Intent(MemberPrivilegesActivity.this,MemberActivity.class));
                    finish();
                }else {
                    Toast.makeText(MemberPrivilegesActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.privilegeid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PrivilegeActivity is opened without finishing this screen, so going back returns
                // here.
                startActivity(new Intent(MemberPrivilegesActivity.this,PrivilegeActivity.class));
            }
        });

        TextView  invitationnumber=findViewById(R.id.invitationnumber);
        // The count stays 0 unless both a stored count and a userID exist. The stored count must
        // be a decimal integer string for parseInt; for example "3" puts 3 into the label.
        int invitedcount=0;
        if (SharedUtil.getString("Invitationnumber")!=null&&SharedUtil.getString("userID")!=null){
            invitedcount=Integer.parseInt(SharedUtil.getString("Invitationnumber"));
        }
        invitationnumber.setText("已邀请"+invitedcount+"人>");
        TextView tv_money=findViewById(R.id.tv_money);
        // The stored revenue string is shown as it is only for a logged-in user; a missing revenue
        // or a missing userID both show 0.0.
        if (SharedUtil.getString("totalrevenue")!=null){
            if (SharedUtil.getString("userID")!=null){
                tv_money.setText(SharedUtil.getString("totalrevenue"));
            }else {
                tv_money.setText("0.0");
            }
        }else {
            tv_money.setText("0.0");
        }
        // Unlike the invitation button below, this label opens InvitationActivity without any
        // login check.
        invitationnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MemberPrivilegesActivity.this, InvitationActivity.class));
            }
        });



        findViewById(R.id.invitation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap goes to one-key login with a toast and finishes this screen
                // instead.
                if (SharedUtil.getString("userID")!=null){
                    startActivity(new Intent(MemberPrivilegesActivity.this, InvitationActivity.class));
                }else {
                    startActivity(new Intent(MemberPrivilegesActivity.this, OneKeyLoginActivity.class));
                    Toast.makeText(MemberPrivilegesActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        });
        TextView discount=findViewById(R.id.discount);
        // The discount label follows the stored "Discount" flag only when logged in; logged-out
        // users always see it.
        if (SharedUtil.getString("userID")!=null){
            if (SharedUtil.getBoolean("Discount")) {
                discount.setVisibility(View.VISIBLE);
            }else {
                discount.setVisibility(View.GONE);
            }
        }else {
            discount.setVisibility(View.VISIBLE);
        }


        // Called with "2" once per creation, after every view is wired.
        LoginActivity.bannerClickLog("2");
    }

    /**
     * Runs on each return to the screen, so the stored login, name, avatar and membership values
     * are re-read without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SharedUtil.getString("userID")!=null){
            myphonely.setVisibility(View.VISIBLE);
            nologin.setVisibility(View.GONE);

            // The avatar is loaded only when a URL is stored; otherwise the image view keeps
            // whatever the layout or an earlier load put there.
            if (SharedUtil.getString("headimgurl")!=null){
                Glide.with(this).load(SharedUtil.getString("headimgurl")).into(imagemyheard);
            }
            if (SharedUtil.getString("username")!=null){
                // A stored name that contains this placeholder phrase is replaced by a fixed
                // generic label; any other name is shown as stored.
                if (SharedUtil.getString("username").contains("一键获取头像")){
                    mynametext.setText("普通用户");
                }else {
                    mynametext.setText(SharedUtil.getString("username"));
                }
            }

            Log.d("print", getClass().getSimpleName()+">>>>-------会员状态------>"+SharedUtil.getInt("memberstate"));
            // memberstate picks the label drawable and the banner text. Values 0, 1, 3, 4 and 5
            // each have a case; any other value, 2 included, leaves these views as the layout or a
            // previous resume left them.
            switch (SharedUtil.getInt("memberstate")) {
                case 0:
                    viplabelimage.setVisibility(View.VISIBLE);
                    viplabelimage.setImageResource(R.drawable.icon_viplabel0);
                    memberprivilegesbc1.setText("开通VIP，低至0.19/天");
                    userheard.setBackground(getDrawable(R.drawable.icon_memberprivilegesbc));
                    break;
                case 1:
                    viplabelimage.setVisibility(View.VISIBLE);
                    viplabelimage.setImageResource(R.drawable.icon_viplabel1);
                    memberprivilegesbc1.setText("开通高级会员,享更多权益");
                    userheard.setBackground(getDrawable(R.drawable.icon_memberprivilegesbc));
                    break;
                case 3:
                    viplabelimage.setVisibility(View.VISIBLE);
                    viplabelimage.setImageResource(R.drawable.icon_viplabel3);
                    memberprivilegesbc1.setText("充值会员");
                    userheard.setBackground(getDrawable(R.drawable.icon_memberprivilegesbc));
                    break;
                case 4:
                    viplabelimage.setVisibility(View.VISIBLE);
                    viplabelimage.setImageResource(R.drawable.icon_viplabel4);
                    memberprivilegesbc1.setText("充值会员");
                    userheard.setBackground(getDrawable(R.drawable.icon_memberprivilegesbc));
                    break;
                case 5:
                    viplabelimage.setVisibility(View.VISIBLE);
                    viplabelimage.setImageResource(R.drawable.icon_viplabel5);
                    memberprivilegesbc1.setText("充值会员");
                    userheard.setBackground(getDrawable(R.drawable.icon_memberprivilegesbc));
                    break;
            }
            if (SharedUtil.getString("membershipduetime")!=null){
                // The stored due time is parsed as yyyy-MM-dd HH:mm:ss in the device's default
                // time zone and compared with the current time in milliseconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(SharedUtil.getString("membershipduetime"));
                    //会员过期时间的时间戳
                    long startTime = date.getTime();
                    //当前时间的时间戳
                    Date date1=new Date();
                    long endTime = date1.getTime();
                    //定法定义 所需要的天数
                    int days = 0;
                    if (startTime > endTime) {
                        //这个时间就是日期差值
                        long diff = startTime - endTime;
                        // Whole days are truncated and then one is added, so any remaining part of
                        // a day counts as a full day. A due time 36 hours away gives diff
                        // 129600000 ms, days 1, and shows 2; a due time 5 hours away gives days 0
                        // and shows 1.
                        days = (int) (diff / 1000 / 60 / 60 / 24);
                        myvipdate.setText("VIP剩余时长："+(days+1)+"天后到期");
                        myvipdate.setTextColor(Color.parseColor("#E9BC93"));
                    } else {
                        //这里是如果到期日期小于当前日期给出的提示
                        myvipdate.setText("会员时长已到期");
                        myvipdate.setTextColor(Color.parseColor("#F12D2D"));
                        // For memberstate 0 the expired text is overwritten by a not-yet-member
                        // message in white. In both cases the banner text is then replaced,
                        // overriding what the switch set.
                        if (SharedUtil.getInt("memberstate")==0){
                            myvipdate.setText("您暂未开通会员");
                            myvipdate.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        memberprivilegesbc1.setText("充值会员，继续享受权益");

                    }
                } catch (ParseException e) {
                    // An unparseable due time is only printed; the status text keeps its previous
                    // content.
                    e.printStackTrace();
                }
            }
        }else {
            // Logged out: the profile block and VIP label are hidden and the login prompt is
            // shown. The banner text and header background are not reset here.
            myphonely.setVisibility(View.GONE);
            nologin.setVisibility(View.VISIBLE);
            viplabelimage.setVisibility(View.GONE);
        }

    }
}
