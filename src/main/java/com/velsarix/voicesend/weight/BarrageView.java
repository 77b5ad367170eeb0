/*
 * Scrolls barrage items across a strip with two rows. A background thread cycles through a static
 * list shared by every instance. For each item it decodes the avatar and posts the item to a
 * Handler, then waits 3 to 6 seconds. The handler inflates an item layout, places it at the right
 * edge on alternating rows and animates it left over 10 seconds, removing it when the animation
 * ends. Layout params and size come from onLayout, so a list set before the first layout is
 * started there through IS_START. Detaching interrupts the thread, and reattaching starts a new
 * one.
 */
package com.velsarix.voicesend.weight;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsarix.voicesend.R;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/***
 * @explain  一个弹幕的自定义View
 *      每条弹幕由头像和文字组成，从右侧移动到左侧后移除。
 */
public class BarrageView  extends FrameLayout {
    /**
     * Static, so shared by all instances: setSentenceList sets it when no layout has happened yet,
     * and the next init() starts the thread and clears it.
     */
    static boolean IS_START = false;
    /**
     * Static and shared by every instance; setSentenceList replaces it and the polling thread
     * reads it.
     */
    private static ArrayList<Barrage> mData=new ArrayList(); // 设置蹦弹幕list
    private FrameLayout frameLayout; // 记录布局
    private FrameLayout.LayoutParams tvParams; // 保存控件的布局
    private int width; // 记录自己控件的宽度
    private int height; // 记录自己控件的高度
    /**
     * The polling thread writes it just before sending each message, and the handler reads it
     * later when it builds the item view.
     */
    private Bitmap nowBitmap; // 保存当前的图片
    /**
     * Index into mData of the next item the polling thread sends; it wraps to 0 after the last
     * item.
     */
    private int nowIndex = 0; // 记录当前弹幕的个数
    /**
     * Incremented on every getRandomY call; its parity picks the row.
     */
    int  nowY = 0;//  记录当前弹幕的行数
    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the view, where adding views and starting animators can happen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            final Barrage barrage = (Barrage) data.getSerializable("barrage");
             final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.barrage_itme,null);
            layout.setLayoutParams(tvParams);
            // Alternates rows using the height cached by the latest onLayout.
            layout.setY(getRandomY());
            // A freshly inflated view has not been laid out, so getWidth() is 0 here and the item
            // starts at x = width, the right edge of the strip.
            layout.setX(width+layout.getWidth());

            TextView textView = layout.findViewById(R.id.barrage_item_tv);
            // 给弹幕设置内容
            textView.setText(barrage.getBarrageInfo());
            CircleImageView imageView = layout.findViewById(R.id.barrage_item_img);
            // 加载头像
            if (nowBitmap!=null){
                // decodeResource returns null when the resource cannot be decoded; the image view
                // then keeps what the layout gives it.
                imageView.setImageBitmap(nowBitmap);
            }

            // 将弹幕加入容器
            frameLayout.addView(layout);
            // With one value the animator starts from the current translationX, which setX set to
            // width. The item therefore travels from x = width to x = -width, for example from
            // 1080 to -1080 on a 1080-px strip.
            final ObjectAnimator anim = ObjectAnimator.ofFloat(layout,"translationX",-width);
            anim.setDuration(10000);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    anim.cancel();
                    layout.clearAnimation();
                    // Removing each finished item keeps old items from piling up in the container.
                    frameLayout.removeView(layout);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();

        }
    };

    Thread thread = null;
    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取弹幕所在的行，两行交替
     * @return
     */
    private float getRandomY() {
        float y = 0;
        // Incremented before the switch, so the first item (nowY = 1) goes to the lower row at y =
        // height/2 + 8, e.g. 108 for a 200-px view. The next item goes to y = 8.
        nowY++;
        switch( nowY%2){
            case 0:
                y = 8;
                break;
            case 1:
                y = (height/2)+8;
                break;
        }
        return y;
    }


    /**
     * 设置弹幕数据并开始播放
     * @param  collection 蹦弹幕的list
     */
    public void setSentenceList(ArrayList<Barrage> collection) {
        // Every call starts a new polling thread, which first stops the one before it. The new
        // list plays from its first entry.
        mData = collection;
        nowIndex = 0;
        Log.d("print",getClass().getSimpleName() + ">>>>" + "------设置数据-------" + ">");
        // Before the first layout there are no row params yet: the first onLayout starts the
        // thread. Once laid out it starts here, and the flag is cleared so no second one starts.
        boolean isRefresh = tvParams != null;
        IS_START = true;
        if(isRefresh){
            startBarrageView();
            IS_START = false;
        }
    }

    public void stopSentence(){
        if(thread!=null){
            // This only sets the interrupt flag. The thread notices it at its next sleep, which
            // throws at once if the flag is already set, and then leaves its loop.
            thread.interrupt();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rows stopped on detach start again.
        if(thread!=null){
            startBarrageView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The polling thread holds this view, so it stops while the view is off the window.
        stopSentence();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for the handler and getRandomY, which run outside the layout pass.
        width = getWidth();
        height = getHeight();
        // Runs on every layout pass, so tvParams is rebuilt each time. A start left pending by
        // setSentenceList happens on the first pass after that call.
        init();


    }

    /**
     * 初始化一下
     */
    private void init(){
        // View.findViewById also matches this view itself, so the container is this view or a
        // descendant carrying that id.
        frameLayout = findViewById(R.id.barrageView);
        tvParams  = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every item is 50 pixels tall; its width wraps the content.
        tvParams.height = 50;
        if (IS_START){
            startBarrageView();
            IS_START = false;
        }
    }

    /**
     * Interrupts the previous polling thread first, so it ends at its next sleep and the new
     * thread takes over the list from nowIndex.
     */
    public void startBarrageView(){
        /**
         * 启动个线程开始轮询
         * 每隔3-6秒发送一条弹幕，移动动画时间10秒，移动距离到左侧隐藏
         */
        stopSentence();
        thread = new Thread() {
            @Override
            public void run() {
                boolean isRun = true;
                while (isRun) {
                    try {
                        if(mData!=null&&mData.size()!=0){
                            // Decoded on the polling thread, so the main thread only has to set
                            // the bitmap.
                            nowBitmap = BitmapFactory.decodeResource(getResources(), mData.get(nowIndex).getBarrageUrl());
                            Message msg = new Message();
                            Bundle data = new Bundle();

                            // 用于传递弹幕的信息
                            data.putSerializable("barrage", mData.get(nowIndex));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            // Waits 3000 to 5999 ms; e.g. Math.random() = 0.5 gives 4500 ms.
                            Thread.sleep((long) (Math.random() * 3000) + 3000);
                            nowIndex++;
                            // With 3 items, index 2 becomes 3 % 3 = 0, so the list repeats.
                            nowIndex =  nowIndex%mData.size();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // 被stopSentence中断后结束轮询
                        isRun = false;
                    }
                }
            }
        };
        thread.start();
    }
}
