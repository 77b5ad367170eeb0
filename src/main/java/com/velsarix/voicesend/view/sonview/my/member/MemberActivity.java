/*
 * Shows a membership purchase screen that loads three plans from the server, lets the user pick a
 * plan and a payment channel, and starts either an Alipay or a WeChat payment. getprice runs on
 * every resume and rebuilds the shared info model, and the click handlers, price labels and
 * payment button all read from it. The fields viptype and play hold the chosen plan index and
 * channel, and the pay button uses both to pick a plan entry and a payment path. Alipay results
 * come back through mHandler, and a FirstEvent on EventBus reports another success path; both open
 * the same success dialog. The exit confirmation dialog and the success dialog share one
 * alertDialog field.
 */
package com.velsarix.voicesend.view.sonview.my.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.api.ApiRetrofit;
import com.velsarix.voicesend.entity.Alipayentity;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.entity.MemberPricesBean;
import com.velsarix.voicesend.entity.MemberPricessBean;
import com.velsarix.voicesend.entity.Wxplyentity;
import com.velsarix.voicesend.util.OnMultiClickListener;
import com.velsarix.voicesend.util.PayResult;
import com.velsarix.voicesend.util.Showbuffer;
import com.velsarix.voicesend.util.ToastUtil;
import com.velsarix.voicesend.util.sin.SignForInster;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.velsarix.voicesend.view.sonview.my.ContactmeActivity;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;
import com.velsarix.voicesend.weight.Barrage;
import com.velsarix.voicesend.weight.BarrageView;
import com.velsarix.voicesend.weight.CountdownView;
import com.velsarix.voicesend.weight.CountdowngoldenView;
import com.velsarix.voicesend.wxapi.WXEntryActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MemberActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Plan buttons in display order; a button's position here matches the viptype value and the
     * index into info.getPersonalvip() that the pay button uses.
     */
    private int[] rids = {R.id.purchase1, R.id.purchase2, R.id.purchase3};
    /**
     * Chosen payment channel: 0 means Alipay and 1 means WeChat. getprice forces it to 1 when the
     * first plan has no Alipay price.
     */
    int play = 0;
    /**
     * Index (0 to 2) of the selected plan. It starts at 2 to match the settype(R.id.purchase3)
     * call in onCreate, and getprice reads it to restore the selection after each reload.
     */
    int viptype = 2;
    private CountdownView countdownView;
    private LinearLayout datetimely, playwx, playzfb, monthvip, nomonthvip;
    private BarrageView mBarrageView;
    private ArrayList<Barrage> data;
    private IWXAPI api;
    private TextView discount2, discount3, pricetext1, pricetext2, pricetext3, pricedatetext1, pricedatetext2, pricedatetext3, timetext1, timetext2, timetext3;
    /**
     * Holds whichever dialog was built last, either the exit confirmation or the success dialog.
     * Each button listener dismisses the dialog stored here at the moment of the click.
     */
    private AlertDialog alertDialog;
    /**
     * Merged price model built by getprice. It stays null until the first successful response, and
     * the channel and pay listeners read it without checking.
     */
    private MemberPricesBean info;
    /**
     * Message.what value that tags the Alipay result posted from the payment thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        // From API 21 the status bar is made transparent and the layout is drawn under it. On API
        // 19 and 20 only the translucent status flag is available.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The close icon goes through the same exit confirmation as the back key and does not
        // finish the activity directly.
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdiogback();
            }
        });
        bindEvent();

        discount3 = findViewById(R.id.discount3);
        discount2 = findViewById(R.id.discount2);
        timetext1 = findViewById(R.id.timetext1);
        timetext2 = findViewById(R.id.timetext2);
        timetext3 = findViewById(R.id.timetext3);
        pricetext1 = findViewById(R.id.pricetext1);
        pricetext2 = findViewById(R.id.pricetext2);
        pricetext3 = findViewById(R.id.pricetext3);
        pricedatetext1 = findViewById(R.id.pricedatetext1);
        // Original prices are shown struck through. Setting the flags this way replaces the
        // paint's other flags instead of adding to them.
        pricedatetext1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        pricedatetext2 = findViewById(R.id.pricedatetext2);
        pricedatetext2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        pricedatetext3 = findViewById(R.id.pricedatetext3);
        pricedatetext3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Marks the third plan as selected so the highlight matches viptype = 2 before any prices
        // arrive.
        settype(R.id.purchase3);

        playzfb = findViewById(R.id.playzfb);
        // Switching to Alipay shows each plan's Alipay price and recomputes the savings for plans
        // 2 and 3 as original price minus Alipay price. It needs info to hold at least three
        // entries.
        playzfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------zfb------>");
                playzfb.setSelected(true);
                playwx.setSelected(false);
                play = 0;
                // Unlike getprice, these labels are written without the currency prefix.
                pricetext1.setText("" + info.getPersonalvip().get(0).getPrice());
                pricetext2.setText("" + info.getPersonalvip().get(1).getPrice());
                pricetext3.setText("" + info.getPersonalvip().get(2).getPrice());
                discount3.setText("优惠" + subtract(info.getPersonalvip().get(2).getOriginalPrice(), info.getPersonalvip().get(2).getPrice()));
                discount2.setText("优惠" + subtract(info.getPersonalvip().get(1).getOriginalPrice(), info.getPersonalvip().get(1).getPrice()));
            }
        });
        playwx = findViewById(R.id.playwx);
        // Switching to WeChat does the same as the Alipay listener but uses the WeChat price. A
        // plan that only has Alipay carries a WeChat price of "0", so its savings would equal the
        // full original price.
        playwx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------wx------>");
                playzfb.setSelected(false);
                playwx.setSelected(true);
                play = 1;
                pricetext1.setText("" + info.getPersonalvip().get(0).getWxprice());
                pricetext2.setText("" + info.getPersonalvip().get(1).getWxprice());
                pricetext3.setText("" + info.getPersonalvip().get(2).getWxprice());
                discount3.setText("优惠" + subtract(info.getPersonalvip().get(2).getOriginalPrice(), info.getPersonalvip().get(2).getWxprice()));
                discount2.setText("优惠" + subtract(info.getPersonalvip().get(1).getOriginalPrice(), info.getPersonalvip().get(1).getWxprice()));
            }
        });
        // Alipay starts out selected, which matches the default play = 0.
        playzfb.setSelected(true);

        // Sends the selected plan, info.getPersonalvip().get(viptype), to alipay when play is 0
        // and to addPreTradingRecord otherwise.
        findViewById(R.id.gotopayment).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Any viptype other than 0 to 2 falls into default and does nothing.
                switch (viptype) {
                    case 0:
                        if (play == 0) {
                            alipay(info.getPersonalvip().get(0));
                        } else {
                            addPreTradingRecord(info.getPersonalvip().get(0));
                        }
                        break;
                    case 1:
                        if (play == 0) {
                            alipay(info.getPersonalvip().get(1));
                        } else {
                            addPreTradingRecord(info.getPersonalvip().get(1));
                        }
                        break;
                    case 2:
                        if (play == 0) {
                            alipay(info.getPersonalvip().get(2));
                        } else {
                            addPreTradingRecord(info.getPersonalvip().get(2));
                        }
                        break;
                    default:
                }
            }
        });
        countdownView = findViewById(R.id.datetimeid);
        datetimely = findViewById(R.id.datetimely);
        // Registered here and unregistered in onDestroy. Because onMsgEvent is sticky, registering
        // also delivers the latest FirstEvent that was already posted.
        EventBus.getDefault().register(this);

        // Scrolling banner messages are fixed in code and do not come from the price response.
        mBarrageView = findViewById(R.id.barrageView);
        data = new ArrayList<Barrage>();
        data.add(new Barrage("用户127****7632已开通年费会员", R.drawable.icon_vipheard1));
        data.add(new Barrage("用户186****9685已开通年费会员", R.drawable.icon_vipheard2));
        data.add(new Barrage("用户173****1041已开通年费会员", R.drawable.icon_vipheard3));
        data.add(new Barrage("用户198****6468已开通年费会员", R.drawable.icon_vipheard1));
        data.add(new Barrage("用户173****6627已开通年费会员", R.drawable.icon_vipheard2));
        data.add(new Barrage("用户138****7962已开通年费会员", R.drawable.icon_vipheard3));

        mBarrageView = findViewById(R.id.barrageView);

        mBarrageView.setSentenceList(data);
        // Exactly one of these two layouts is visible at a time: monthvip for the first plan,
        // nomonthvip for the second and third.
        nomonthvip = findViewById(R.id.nomonthvip);
        monthvip = findViewById(R.id.monthvip);

    }

    /**
     * Uses the activity itself as the click listener for every button in rids, so onClick handles
     * all plan selections.
     */
    private void bindEvent() {
        for (int rid : rids) {
            findViewById(rid).setOnClickListener(this);
        }
    }

    /**
     * Each plan button sets viptype, moves the highlight and toggles the monthvip and nomonthvip
     * layouts. The first plan shows monthvip and the other two show nomonthvip.
     */
    @Override
    public void onClick(View v) {
        // If prices have not loaded, this only shows a toast. The selection below still changes.
        if (info == null) {
            Toast.makeText(MemberActivity.this, "支付系统故障", Toast.LENGTH_SHORT).show();
        }
        switch (v.getId()) {
            case R.id.purchase1:
                viptype = 0;
                settype(R.id.purchase1);
                nomonthvip.setVisibility(View.GONE);
                monthvip.setVisibility(View.VISIBLE);
                return;
            case R.id.purchase2:
                viptype = 1;
                settype(R.id.purchase2);
                nomonthvip.setVisibility(View.VISIBLE);
                monthvip.setVisibility(View.GONE);
                return;
            case R.id.purchase3:
                viptype = 2;
                settype(R.id.purchase3);
                nomonthvip.setVisibility(View.VISIBLE);
                monthvip.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Selects only the view whose id equals the argument and clears the other two, so exactly one
     * plan looks selected.
     */
    public void settype(int id) {
        for (int rid : rids) {
            findViewById(rid).setSelected(id == rid);
        }
    }

    /**
     * Prices are fetched on every resume, not only on creation, so returning from the login screen
     * or a payment app reloads them and reapplies the current viptype and play.
     */
    @Override
    public void onResume() {
        super.onResume();
        getprice();
    }

    /**
     * Matches the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back opens the exit confirmation. Returning false without calling super keeps the default
     * back handling from closing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showdiogback();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //todo 弹出会员购买成功的提示框
    public void showdiogsuccess(String id) {
        // Asks MainActivity to reload user info for this join type before the success dialog is
        // shown.
        MainActivity.getUserInfo(getString(R.string.joinType));
        View diview = LayoutInflater.from(this).inflate(R.layout.dialog_membersuccess, null);
        TextView membernumberid = diview.findViewById(R.id.membernumberid);
        membernumberid.setText(id);
        diview.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        diview.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(MemberActivity.this, ContactmeActivity.class));
                finish();
            }
        });

        // The dialog cannot be cancelled, so it closes only through cancel or confirm, and both of
        // those finish the activity.
        alertDialog = new AlertDialog.Builder(MemberActivity.this, R.style.TransparentDialog)
                .setView(diview)
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //todo 弹出不开通时的确认框
    public void showdiogback() {
        // The cancel button leaves the screen. The openvip button only closes the dialog so the
        // user stays on the purchase page.
        View diview = LayoutInflater.from(this).inflate(R.layout.dialog_memberback, null);
        diview.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                alertDialog.dismiss();
            }
        });
        diview.findViewById(R.id.openvip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The dialog's countdown uses the same target as a logged-in user's countdown
        // (gettimelongs). The page's own countdown row is also made visible.
        CountdowngoldenView countdowngoldenView = diview.findViewById(R.id.datetimeid);
        datetimely.setVisibility(View.VISIBLE);
        countdowngoldenView.setlongtime(gettimelongs());
        alertDialog = new AlertDialog.Builder(MemberActivity.this, R.style.TransparentDialog)
                .setView(diview)
                .create();
        // Dismissing the dialog with back or an outside touch counts as leaving and finishes the
        // activity.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();
    }

    // 查询会员价格
    private void getprice() {
        // The loading dialog closes in onCompleted or onError. If onNext throws, RxJava routes the
        // error to onError, which also closes it.
        Showbuffer showbuffer = new Showbuffer().showdialog(this);
        // Sends the join type, the stored appStore value and the user id, or the literal "no" when
        // no user id is saved.
        ApiRetrofit.getInstance().getApiService()
                .getPrices(getString(R.string.joinType), SharedUtil.getString("appStore"), SharedUtil.getString("userID") == null ? "no" : SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onNext(String content) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + content);
                        // The raw JSON is parsed into the per-channel price list. A code other
                        // than 1 leaves info and the labels unchanged.
                        MemberPricessBean bean = new Gson().fromJson(content, MemberPricessBean.class);
                        System.out.println(bean);
                        if (bean.getCode() == 1) {
                            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + bean.toString());
                            List<String> name = new ArrayList<>();
                            // Sorts the entries in place by quanZhong ascending. Each quanZhong
                            // must parse as an int or parseInt throws. For example, weights "3",
                            // "1", "2" put the "1" entry first.
                            List<MemberPricessBean.InfoBean> arrlist = (List<MemberPricessBean.InfoBean>) bean.getInfo();
                            Collections.sort(arrlist, new Comparator<MemberPricessBean.InfoBean>() {

                                @Override
                                public int compare(MemberPricessBean.InfoBean o1, MemberPricessBean.InfoBean o2) {
                                    int b = Integer.parseInt(o1.getQuanZhong());
                                    int c = Integer.parseInt(o2.getQuanZhong());
                                    return b - c;
                                }
                            });
                            // Collects each distinct goods name in sorted order, so a plan priced
                            // for both channels appears once, where its first (lowest-weight)
                            // entry falls.
                            for (MemberPricessBean.InfoBean bean1 : arrlist) {
                                if (!name.contains(bean1.getGoodsName())) {
                                    name.add(bean1.getGoodsName());
                                }
                            }
                            // 按 quanZhong 排序后，按商品名合并微信和支付宝的价格

                            List<MemberPricesBean.PersonalvipBean> personalvip = new ArrayList<>();
                            // For each name, merges its WeChat and Alipay entries into one plan.
                            // With both, the id, original price, days and text come from the
                            // WeChat entry and each channel keeps its own price. With only WeChat,
                            // both prices are the WeChat price. With only Alipay, the WeChat price
                            // is "0".
                            for (String s : name) {
                                MemberPricessBean.InfoBean w = getinfobean(s, "wx", bean);
                                MemberPricessBean.InfoBean z = getinfobean(s, "zfb", bean);
                                if (w != null && z != null) {
                                    // The per-day label here uses the Alipay price, while the
                                    // plan's other fields come from the WeChat entry.
                                    personalvip.add(new MemberPricesBean.PersonalvipBean(true, true, w.getId(), z.getPrice(), w.getPrice(), w.getYuanPrice(), w.getHuiyuanDays(), getdatepice(z.getPrice(), w.getHuiyuanDays()), w.getGoodsName(), w.getDescription()));
                                } else if (w != null) {
                                    personalvip.add(new MemberPricesBean.PersonalvipBean(false, true, w.getId(), w.getPrice(), w.getPrice(), w.getYuanPrice(), w.getHuiyuanDays(), getdatepice(w.getPrice(), w.getHuiyuanDays()), w.getGoodsName(), w.getDescription()));
                                } else if (z != null) {
                                    personalvip.add(new MemberPricesBean.PersonalvipBean(true, false, z.getId(), z.getPrice(), "0", z.getYuanPrice(), z.getHuiyuanDays(), getdatepice(z.getPrice(), z.getHuiyuanDays()), z.getGoodsName(), z.getDescription()));
                                }
                            }

                            for (MemberPricessBean.InfoBean bean1 : bean.getInfo()) {
                                Log.d("print", getClass().getSimpleName() + ">>>>------------->" + bean1.toString());
                            }
                            // The code that follows reads entries 0, 1 and 2, so the response must
                            // produce at least three distinct goods names.
                            info = new MemberPricesBean(true, true, personalvip);
                            // Only the first plan's status flags decide which channel buttons are
                            // shown. With no Alipay, the channel falls back to WeChat.
                            if (!info.getPersonalvip().get(0).isWxStatus()) {
                                playwx.setVisibility(View.GONE);
                            }
                            if (!info.getPersonalvip().get(0).isZfbStatus()) {
                                playzfb.setVisibility(View.INVISIBLE);
                                play = 1;
                            }

                            // Each plan label shows its per-day title and its original price with
                            // the text prefix.
                            timetext1.setText(personalvip.get(0).getDaytitle());
                            timetext2.setText(personalvip.get(1).getDaytitle());
                            timetext3.setText(personalvip.get(2).getDaytitle());

                            pricedatetext1.setText("原价" + personalvip.get(0).getOriginalPrice());
                            pricedatetext2.setText("原价" + personalvip.get(1).getOriginalPrice());
                            pricedatetext3.setText("原价" + personalvip.get(2).getOriginalPrice());
                            // Reapplies the current plan selection, so a reload on resume keeps
                            // the user's choice instead of resetting to the third plan.
                            if (viptype == 2) {
                                settype(R.id.purchase3);
                                nomonthvip.setVisibility(View.VISIBLE);
                                monthvip.setVisibility(View.GONE);
                            }
                            if (viptype == 1) {
                                settype(R.id.purchase2);
                                nomonthvip.setVisibility(View.VISIBLE);
                                monthvip.setVisibility(View.GONE);
                            }
                            if (viptype == 0) {
                                settype(R.id.purchase1);
                                nomonthvip.setVisibility(View.GONE);
                                monthvip.setVisibility(View.VISIBLE);
                            }

                            // Fills prices and savings for the channel in play. Savings are shown
                            // only for the second and third plans. For example, original "298" and
                            // price "198" show a saving of "100".
                            if (play == 0) {
                                playzfb.setSelected(true);
                                playwx.setSelected(false);
                                pricetext1.setText("￥" + personalvip.get(0).getPrice());
                                pricetext2.setText("￥" + personalvip.get(1).getPrice());
                                pricetext3.setText("￥" + personalvip.get(2).getPrice());
                                discount3.setText("优惠" + subtract(personalvip.get(2).getOriginalPrice(), personalvip.get(2).getPrice()));
                                discount2.setText("优惠" + subtract(personalvip.get(1).getOriginalPrice(), personalvip.get(1).getPrice()));
                            } else {
                                playzfb.setSelected(false);
                                playwx.setSelected(true);
                                pricetext1.setText("￥" + personalvip.get(0).getWxprice());
                                pricetext2.setText("￥" + personalvip.get(1).getWxprice());
                                pricetext3.setText("￥" + personalvip.get(2).getWxprice());
                                discount3.setText("优惠" + subtract(personalvip.get(2).getOriginalPrice(), personalvip.get(2).getWxprice()));
                                discount2.setText("优惠" + subtract(personalvip.get(1).getOriginalPrice(), personalvip.get(1).getWxprice()));
                            }

                            // 未登录时倒计时到今天结束，已登录时按注册时间计算
                            if (SharedUtil.getString("userID") == null) {
                                // A user who is not logged in counts down to the end of today. A
                                // logged-in user counts down to the next occurrence of the
                                // registration time of day.
                                datetimely.setVisibility(View.VISIBLE);
                                countdownView.setlongtime(gettimelong());
                            } else {
                                datetimely.setVisibility(View.VISIBLE);
                                countdownView.setlongtime(gettimelongs());
                            }
                        }
                    }
                });
    }

    /**
     * HOUR_OF_DAY = 24 rolls over to 00:00 on the next day because Calendar is lenient by default.
     * At 15:20 today, it returns next midnight in the default time zone.
     */
    public static long gettimelong() {   // 今天结束（次日零点）的时间
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps the registration time of day but moves it to today's date. For example, a registration
     * at 09:30:00 gives today 09:30 if that is still ahead, otherwise tomorrow 09:30.
     */
    public static long gettimelongs() {  // 今天或明天中与注册时刻时分秒相同的下一个时间
        long zctime;
        try {
            // registertime must match yyyy-MM-dd HH:mm:ss. A parse failure makes the method return
            // 0.
            if (SharedUtil.getString("registertime") != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                zctime = simpleDateFormat.parse(SharedUtil.getString("registertime")).getTime();
            } else {
                // With no registration time, the next midnight is used. Its time of day is
                // 00:00:00, so the result lands on the midnight that follows.
                zctime = gettimelong();
            }
            Calendar calendarnow = Calendar.getInstance();
            // 获取当前的年份、月份、天数，用于给下面赋值
            int nowYear = calendarnow.get(Calendar.YEAR);
            int nowMonth = calendarnow.get(Calendar.MONTH);
            int nowDay = calendarnow.get(Calendar.DATE);
            // Year, month and day are read before the clock is moved to zctime, so only the time
            // of day comes from the registration.
            calendarnow.setTimeInMillis(zctime);
            // 设置为刚才获取的年月日，但是时分秒保持原样
            calendarnow.set(Calendar.YEAR, nowYear);
            calendarnow.set(Calendar.MONTH, nowMonth);
            calendarnow.set(Calendar.DATE, nowDay);
            // Adding 24 hours instead of one calendar day can move the hour by one across a
            // daylight-saving change.
            if (System.currentTimeMillis() > calendarnow.getTimeInMillis()) {
                calendarnow.add(Calendar.HOUR_OF_DAY, 24);
            }
            return calendarnow.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //todo 支付宝支付
    public void alipay(final MemberPricesBean.PersonalvipBean mgoodse) {
        // Unlike the WeChat path, a user who is not logged in only gets a toast here and is not
        // sent to the login screen.
        if (SharedUtil.getString("userID")==null) {
            Toast.makeText(MemberActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("print",getClass().getSimpleName() +">>>>------支付宝------->");
        // Keys are sorted with String.compareTo, the same as natural order, so maptobody sees the
        // parameters in dictionary order.
        Map<String, String> reqposrMap = new TreeMap<String, String>(new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        // 对paramMap 进行字典排序
        reqposrMap.put("joinType", getString(R.string.joinType));
        reqposrMap.put("userToken", SharedUtil.getString("userID"));
        reqposrMap.put("goodsId", mgoodse.getId());
        // The Alipay channel sends the Alipay price as total_amount, while the WeChat path sends
        // the WeChat price.
        reqposrMap.put("total_amount", mgoodse.getPrice());
        reqposrMap.put("dayNum", mgoodse.getDay());

        // 生成签名
        String body = SignForInster.maptobody(reqposrMap);
        Log.d("print", getClass().getSimpleName() + ">>>>------------->");
        // The signed parameters go as a form-urlencoded body. The server answers with an order
        // string for the Alipay SDK.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);
//支付宝支付
        ApiRetrofit.getInstance().getApiService()
                .alipay(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipayentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print",getClass().getSimpleName() +">>>>------zh------->"+e);
                        ToastUtil.showTextToas(MemberActivity.this, "支付失败");
                    }

                    @Override
                    public void onNext(final Alipayentity response) {
                        System.out.println(response.toString());
                        // Code 1 means an order string was returned. Any other code only shows a
                        // failure toast.
                        if (response.getCode() == 1) {
                            Log.d("print",getClass().getSimpleName() +">>>>---支付宝订单---------->"+response.toString());
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(MemberActivity.this);
                                    // payV2 blocks until the Alipay flow returns. The second
                                    // argument asks the SDK to show its loading indicator.
                                    Map<String, String> result = alipay.payV2(response.getOrderString(), true);
                                    Log.i("msp", result.toString());
                                    Log.d("print",getClass().getSimpleName() +">>>>------------->"+result.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // The result map goes back to mHandler so the success dialog
                                    // is built on the main thread.
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            ToastUtil.showTextToas(MemberActivity.this, "支付失败");
                        }
                    }
                });
    }

    //todo 微信支付
    public void addPreTradingRecord(MemberPricesBean.PersonalvipBean membergoodsvo) {
        // A user who is not logged in is sent to one-key login and the payment is not started.
        if (SharedUtil.getString("userID")==null) {
            startActivity(new Intent(MemberActivity.this, OneKeyLoginActivity.class));
            Toast.makeText(MemberActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog stays up until the pre-order call completes or fails, not until
        // WeChat returns.
        Showbuffer showbuffer = new Showbuffer().showdialog(this);
        Map<String, String> reqposrMap = new TreeMap<String, String>(new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        // 对paramMap 进行字典排序
        reqposrMap.put("joinType", getString(R.string.joinType));
        reqposrMap.put("userToken", SharedUtil.getString("userID"));
        reqposrMap.put("goodsId", membergoodsvo.getId());
        // WeChat orders use the WeChat price, which is "0" for a plan that only has an Alipay
        // entry.
        reqposrMap.put("total_amount", membergoodsvo.getWxprice());
        reqposrMap.put("dayNum", membergoodsvo.getDay());

        // 生成签名
        String body = SignForInster.maptobody(reqposrMap);
        Log.d("print", getClass().getSimpleName() + ">>>>------------->");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);
        // 微信支付
        ApiRetrofit.getInstance().getApiService()
                .addPreTradingRecord(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wxplyentity>() {
                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showbuffer.closedialog();
                        System.out.println(e);
                        ToastUtil.showTextToas(MemberActivity.this, "支付失败");
                    }

                    @Override
                    public void onNext(final Wxplyentity response) {
                        System.out.println(response);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + response);
                        // The order is accepted only when errorMsg is exactly "success". Otherwise
                        // the server's msg is shown.
                        if (response.getInfo().getErrorMsg().equals("success")) {
                            api = WXAPIFactory.createWXAPI(MemberActivity.this, WXEntryActivity.WX_APP_ID, true);
                            api.registerApp(WXEntryActivity.WX_APP_ID);
                            // The WeChat API is created and registered on each payment. Without an
                            // installed client, the order is dropped after a toast.
                            if (!api.isWXAppInstalled()) {
                                Toast.makeText(MemberActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            PayReq req = new PayReq();
                            req.appId = response.getInfo().getResponseData().getApp_response().getAppid();
                            req.partnerId = response.getInfo().getResponseData().getApp_response().getPartnerid();
                            req.prepayId = response.getInfo().getResponseData().getApp_response().getPrepayid();
                            req.nonceStr = response.getInfo().getResponseData().getApp_response().getNoncestr();
                            req.timeStamp = "" + response.getInfo().getResponseData().getApp_response().getTimestamp();
                            // Every field of the pay request comes from the server's app_response
                            // except packageValue, which is the fixed "Sign=WXPay" used for app
                            // payments.
                            req.packageValue = "Sign=WXPay";
                            req.sign = response.getInfo().getResponseData().getApp_response().getSign();
                            api.sendReq(req);
                        } else {
                            Toast.makeText(MemberActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //todo 支付宝支付结果回调
    private Handler mHandler = new Handler() {
        // Created as a field initializer with no Looper argument, so it binds to the thread that
        // builds the activity and handles the Alipay result there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 同步返回需要验证的信息
                    String resultInfo = payResult.getResult();
                    // Only the status is checked. resultInfo is read but the code here never
                    // checks it.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------支付成功------->");
                        // The success dialog shows a random number from 30000 to 39999 in place of
                        // a member number.
                        showdiogsuccess("" + (new Random().nextInt(10000) + 30000));
                    } else {
                        Log.d("print",getClass().getSimpleName() +">>>>------支付失败------->");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles success events posted on EventBus on the main thread. Being sticky, an event posted
     * before this activity registered is still delivered once it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent event) {
        Log.d("printg", getClass().getSimpleName() + ">>>>-----修改--onMsgEvent------>" + event.getMsg());

        // Removing the sticky event stops it from being delivered again on the next registration
        // and opening a second success dialog.
        EventBus.getDefault().removeStickyEvent(event);
        // A substring match, so any message that contains "success" opens the success dialog.
        if (event.getMsg().contains("success")) {
            Log.d("print",getClass().getSimpleName() +">>>>------支付成功------->");
            showdiogsuccess("" + (new Random().nextInt(10000) + 30000));
        }
    }

    //todo 获取对应服务的信息
    public MemberPricessBean.InfoBean getinfobean(String name, String type, MemberPricessBean pricessBean) {
        // Returns the first entry whose goods name matches exactly and whose payType contains the
        // channel text ("wx" or "zfb"), or null when there is none.
        for (MemberPricessBean.InfoBean bean : pricessBean.getInfo()) {
            if (bean.getGoodsName().equals(name)&&bean.getPayType().contains(type)) {
                return bean;
            }
        }
        return null;
    }

    //todo 获取每天的价格
    public String getdatepice(String zong, String tian) {
        // Both strings must be valid decimal numbers, and a zero day count throws
        // ArithmeticException.
        BigDecimal big = new BigDecimal(zong);
        // Rounding mode 1 is ROUND_DOWN, so the result is cut to two decimals. For example, 198
        // over 365 days gives 0.5424… and shows "0.54/天".
        return big.divide(new BigDecimal(tian), 2, 1).toString() + "/天";
    }

    // todo 获得优惠的价格
    public String subtract(String zong, String xian) {
        // The result keeps BigDecimal scale, so "298.00" minus "198" gives "100.00" and "298"
        // minus "198" gives "100".
        BigDecimal big = new BigDecimal(zong);
        return big.subtract(new BigDecimal(xian)).toString();
    }
}
