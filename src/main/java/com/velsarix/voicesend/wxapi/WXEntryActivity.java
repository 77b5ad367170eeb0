/*
 * Receives WeChat's answers through the open SDK and turns a successful payment into a sticky
 * event. onCreate and onNewIntent both pass the intent to handleIntent, which calls onReq or
 * onResp. Each of those finishes the activity, so it never stays on screen.
 */
package com.velsarix.voicesend.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velsarix.voicesend.entity.FirstEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's callback activity: WeChat opens it with the answer to a request. A paid WeChat payment
 * posts the sticky FirstEvent "success" that MemberActivity waits for; every answer closes it,
 * and so does an intent that is no WeChat message.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public static final String WX_APP_ID = "wx0000000000000000";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // An intent that is no WeChat message leaves nothing to show.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the running instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("print", getClass().getSimpleName() + ">>>>-------微信回调------>" + resp.getType() + " " + resp.errCode);
        // errCode 0 is the SDK's success code, so cancelled or failed payments only close the
        // activity. The event is sticky so that MemberActivity receives it even if it registers
        // after the post.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
            EventBus.getDefault().postSticky(new FirstEvent("success"));
        }
        finish();
    }
}
