package com.velsarix.voicesend;

import android.app.Application;

import com.weixin.tool.util.SharedUtil;

/**
 * Sets up SharedUtil before any screen reads it.
 */
public class VoiceSendApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedUtil.init(this);
    }
}
