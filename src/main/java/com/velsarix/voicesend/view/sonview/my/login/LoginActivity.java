/*
 * Signs a user in with one tap. The button sends a form holding the join type, and an answer with
 * code 1 carries the user token. The token is stored under "userID", which
 * MainActivity.getUserInfo then uses to load and store the profile while this screen closes. A
 * failure ends in a toast, leaves the screen open and stores nothing. A static helper reuses the
 * same form encoding to log clicks on membership entries.
 */
package com.velsarix.voicesend.view.sonview.my.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.api.ApiRetrofit;
import com.velsarix.voicesend.util.ToastUtil;
import com.velsarix.voicesend.util.sin.SignForInster;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.weixin.tool.util.SharedUtil;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sign-in stand-in: the real sign-in service can't be had here. The button asks the server
 * (stand-in: stubs/server) for a new user token, stores it as "userID", loads the profile
 * (MainActivity.getUserInfo) and closes. When the server can't be reached a toast says so and no
 * one is signed in.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A TreeMap keeps the parameters sorted by key, so their order is the same on
                // every call.
                Map<String, String> params = new TreeMap<String, String>();
                params.put("joinType", getString(R.string.joinType));
                ApiRetrofit.getInstance().getApiService()
                        .login(form(params))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("print", getClass().getSimpleName() + ">>>>-------登录失败------>" + e);
                                // A network or parse failure stores no token, so the user stays
                                // signed out and may tap again.
                                ToastUtil.showTextToas(LoginActivity.this, "无法连接服务器，登录失败");
                            }

                            @Override
                            public void onNext(JsonObject response) {
                                // Any code other than 1 shows the server's msg text and keeps the
                                // screen open for another try.
                                if (response.get("code").getAsInt() != 1) {
                                    ToastUtil.showTextToas(LoginActivity.this, "登录失败：" + response.get("msg").getAsString());
                                    return;
                                }
                                // The token must be stored before getUserInfo runs, because that
                                // method reads it from SharedUtil to build its request.
                                SharedUtil.putString("userID", response.getAsJsonObject("info").get("userToken").getAsString());
                                MainActivity.getUserInfo(getString(R.string.joinType));
                                // Closing at once is fine: the profile load is static, and its
                                // result arrives through SharedUtil and the event bus, not through
                                // this activity.
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Turns the parameters into a string through SignForInster.maptobody and sends it as a
     * url-encoded form body.
     */
    private static RequestBody form(Map<String, String> params) {
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), SignForInster.maptobody(params));
    }

    /**
     * Records a click on a membership entry (type names the entry). Failures are ignored.
     */
    public static void bannerClickLog(String type) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("type", type);
        // Signed-out users are still logged, just without a token.
        if (SharedUtil.getString("userID") != null) {
            params.put("userToken", SharedUtil.getString("userID"));
        }
        ApiRetrofit.getInstance().getApiService()
                .bannerClickLog(form(params))
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("print", "LoginActivity>>>>-------点击记录失败------>" + e);
                    }

                    @Override
                    public void onNext(String response) {
                    }
                });
    }
}
