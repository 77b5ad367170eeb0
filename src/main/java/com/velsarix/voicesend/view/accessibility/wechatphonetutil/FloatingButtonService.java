package com.velsarix.voicesend.view.accessibility.wechatphonetutil;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows a floating button over WeChat while a forwarding request runs.
 */
public class FloatingButtonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
