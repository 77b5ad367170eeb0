/*
 * Keeps a square stop button on the right edge, over other apps, for as long as the service runs.
 * onCreate builds the button and attaches it at once. A tap detaches it and stops the service, and
 * onDestroy detaches it if it is still attached. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.velsarix.voicesend.view.accessibility.wechatphonetutil;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velsarix.voicesend.R;

/**
 * Shows a floating button over WeChat while a forwarding request runs. Tapping it removes the
 * button and stops the service.
 */
public class FloatingButtonService extends Service {
    private WindowManager windowManager;
    private TextView button;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        button = new TextView(this);
        button.setText("停止");
        button.setTextColor(0xFFFFFFFF);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.shape_button_theme);
        // Turns dp into pixels: on a density-3 screen, 56 dp gives a 168 px square.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        // From API 26 (O), app overlays must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE before
        // that. Not focusable, so key presses and back still reach the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>----停止--------->");
                removeButton();
                stopSelf();
            }
        });
        windowManager.addView(button, params);
    }

    private void removeButton() {
        if (button != null) {
            windowManager.removeView(button);
            // Nulling the field turns the second call, from onDestroy after stopSelf, into a no-op
            // instead of removing a view that is already detached.
            button = null;
        }
    }

    @Override
    public void onDestroy() {
        removeButton();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
