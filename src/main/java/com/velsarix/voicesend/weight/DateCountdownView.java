/*
 * Shows a dd hh:mm:ss countdown to an absolute end time, in epoch milliseconds, set through
 * setlongtime. No timer runs until an end time in the future is set. Then a one-second
 * CountDownTimer fills the day, hour, minute and second fields, and onFinish sets all four to
 * "00". Detaching cancels and clears the timer; attaching calls setlongtime with the stored end
 * time, so the countdown resumes from the time still left.
 */
package com.velsarix.voicesend.weight;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsarix.voicesend.R;

/**
 * Description:
 * 1.dd hh：mm：ss的倒计时，结束时间由setlongtime设置
 */
public class DateCountdownView extends LinearLayout {
    private TextView dateid,hourid,minuteid,secondid;//天,小时,分钟,秒
    /**
     * Epoch milliseconds; 0 until setlongtime is called, so an early attach starts nothing.
     */
    private long time = 0;//记录结束时间
    private CountDownTimer timer;

    public DateCountdownView(Context context) {
        this(context,null);
    }

    public DateCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DateCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_datecountdown,this,true);
        dateid = findViewById(R.id.dateid);//天
        hourid =  findViewById(R.id.hourid);//时
        minuteid = findViewById(R.id.minuteid);//分
        secondid = findViewById(R.id.secondid);//秒
    }

    /**
     * 获取距离结束时间的剩余ms时间
     * @return
     */
    public long gettimelong(){
        return time-System.currentTimeMillis();
    }
    /**
     * 设置倒计时
     */
    public void setlongtime(long sTime){
        this.time = sTime;
        // An end time already reached is stored, but no timer starts.
        if (time-System.currentTimeMillis()<=0){//不存在倒计时
            return;
        }
        // Only one timer: a later call while it runs changes time but not the running countdown,
        // which keeps its original length.
        if (timer!=null){
            return;
        }
        timer = new CountDownTimer(gettimelong(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                dateid.setText(getdate(millisUntilFinished));
                hourid.setText(gethourid(millisUntilFinished));
                minuteid.setText(getminuteid(millisUntilFinished));
                secondid.setText(getsecondid(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                dateid.setText("00");
                hourid.setText("00");
                minuteid.setText("00");
                secondid.setText("00");
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A countdown cancelled on detach starts again toward the end time last set.
        setlongtime(time);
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
    public String getdate(long ms) {
        // Whole days, not wrapped, so the field can grow past two digits; e.g. 100,000,000 ms → 1
        // → "01".
        long mdayid = ms / 1000/ 60 / 60/24;//天数
        String mday;
        if (mdayid < 10){
            mday = "0"+mdayid;
        }else {
            mday = mdayid+"";
        }
        return mday;
    }
    public String gethourid(long ms) {
        // Hours left after whole days: 100,000 s / 3600 = 27, and 27 % 24 = 3.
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
        // 100,000 % 3600 = 2800 s → 46 minutes.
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
        // 100,000 % 60 = 40 seconds.
        long msecondid = ms / 1000 % 60;//60秒
        String msecond;
        if (msecondid < 10){
            msecond = "0"+msecondid;
        }else {
            msecond = msecondid+"";
        }
        return msecond;
    }
}
