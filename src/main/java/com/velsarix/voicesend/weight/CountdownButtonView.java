/*
 * Shows an hh:mm:ss countdown to the next daily occurrence of the time of day stored under
 * "registertime", or to the next midnight when none is stored. The constructor inflates the layout
 * and starts a one-second CountDownTimer at once. Detaching cancels and clears the timer, and
 * attaching starts a new one whose length gettimelong recomputes from the current clock. Three
 * formatting methods split the remaining milliseconds into two-digit hour, minute and second
 * strings.
 */
package com.velsarix.voicesend.weight;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Description:
 * 1.写到按钮上，直接没有外框，只有hh：mm：ss的倒计时，倒计时到每天的注册时刻，没有注册时间时到凌晨0点
 */
public class CountdownButtonView extends FrameLayout {
    private TextView hourid, minuteid, secondid;//小时,分钟,秒
    private CountDownTimer timer;

    public CountdownButtonView(Context context) {
        this(context, null);
    }

    public CountdownButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_countdownbutton, this, true);
        hourid = findViewById(R.id.hourid);//时
        minuteid = findViewById(R.id.minuteid);//分
        secondid = findViewById(R.id.secondid);//秒
        startlongtime();//开始计时
    }

    /**
     * 获取ms时间 第二天时间
     * @return
     */
    public static long gettimelongm() {
        //设置时间到凌晨 0:00
        Calendar mCalendar = Calendar.getInstance();
        // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day.
        mCalendar.set(Calendar.HOUR_OF_DAY, 24);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }


    /**
     * 获取距离下一个注册时刻的剩余ms时间
     * @return
     */
    public static long gettimelong() {
        long time = 0;
        SimpleDateFormat mSimpleDate =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long registertime = 0;
            // With no stored value the target is the next midnight. After the date is replaced
            // below, this becomes today's 00:00, which has passed, so a day is added.
            if (SharedUtil.getString("registertime")==null){
                registertime = gettimelongm();
            }else {
                Date mDate = mSimpleDate.parse(SharedUtil.getString("registertime"));
                 registertime = mDate.getTime();
            }
            Calendar mCalendar = Calendar.getInstance();
            //保留注册时刻的时分秒，日期改为今天
            int mYear = mCalendar.get(Calendar.YEAR);
            int mMonth = mCalendar.get(Calendar.MONTH);
            int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            mCalendar.setTimeInMillis(registertime);
            mCalendar.set(Calendar.YEAR, mYear);
            mCalendar.set(Calendar.MONTH, mMonth);
            mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
            //如果大于当天的时 加一天
            if (System.currentTimeMillis()>mCalendar.getTimeInMillis()){
                // E.g. stored time 09:30:00 and now 14:00: today's 09:30 has passed, so the target
                // moves to tomorrow's 09:30, and 19.5 h (70,200,000 ms) remain.
                mCalendar.add(Calendar.HOUR,24);
            }
            time = mCalendar.getTimeInMillis()-System.currentTimeMillis();
        } catch (ParseException e) {
            // If the stored string does not match the pattern, time stays 0 and 0 is returned.
            e.printStackTrace();
        }
        return time;
    }
    /**
     * 开始
     */
    public void startlongtime() {
        // Keeps a single timer: the constructor has already started one, so the call from
        // onAttachedToWindow returns here unless a detach cleared it.
        if (timer!=null){
            return;
        }
        timer = new CountDownTimer(gettimelong(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                hourid.setText(gethourid(millisUntilFinished));
                minuteid.setText(getminuteid(millisUntilFinished));
                secondid.setText(getsecondid(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                hourid.setText("00");
                hourid.setText("00");
                minuteid.setText("00");
                secondid.setText("00");
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A countdown cancelled on detach starts again toward the next registration moment.
        startlongtime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer holds this view, so it stops while the view is off the window.
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    public String gethourid(long ms) {
        // Whole hours modulo 24: 70,200,000 ms → 70,200 s → 19.
        long mhourid = ms / 1000/ 60 / 60 % 24;//24小时
        String mhour;
        if (mhourid < 10){
            mhour = "0"+mhourid;
        }else {
            mhour = mhourid+"";
        }
        return mhour;
    }

    public String getminuteid(long ms) {
        // Seconds left within the hour, then whole minutes: 70,200 % 3600 = 1800 → 30.
        long mminuteid = ms / 1000 % 3600 / 60;//60分
        String mminute;
        if (mminuteid < 10){
            mminute = "0"+mminuteid;
        }else {
            mminute = mminuteid+"";
        }
        return mminute;
    }

    public String getsecondid(long ms) {
        // 70,200 % 60 = 0, which is shown as "00".
        long msecondid = ms / 1000 % 60;//60秒
        String msecond;
        // Values below 10 get a leading zero so each field always shows two digits.
        if (msecondid < 10){
            msecond = "0"+msecondid;
        }else {
            msecond = msecondid+"";
        }
        return msecond;
    }
}
