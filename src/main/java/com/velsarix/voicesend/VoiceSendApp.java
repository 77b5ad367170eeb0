/*
 * Process start-up hook that runs once, before any activity starts.
 */
package com.velsarix.voicesend;

import android.app.Application;

import com.velsarix.voicesend.api.ApiRetrofit;
import com.weixin.tool.util.SharedUtil;

/**
 * Sets up SharedUtil before any screen reads it, and hands ApiRetrofit the Context it reads the
 * server's address with.
 */
public class VoiceSendApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedUtil.init(this);
        // ApiRetrofit.getInstance reads the Context stored here on its first call, so this init
        // must run before any request is built.
        ApiRetrofit.init(this);
    }
}
