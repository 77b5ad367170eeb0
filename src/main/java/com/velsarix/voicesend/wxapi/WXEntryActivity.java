package com.velsarix.voicesend.wxapi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * WeChat's callback activity.
 */
public class WXEntryActivity extends AppCompatActivity {
    public static final String WX_APP_ID = "wx0000000000000000";
}
