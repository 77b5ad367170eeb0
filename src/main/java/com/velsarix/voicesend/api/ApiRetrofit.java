/*
 * Declares the server's endpoints as a Retrofit interface and lazily builds one shared
 * implementation of it. init stores the application Context. The first getInstance call then reads
 * the base address from resources, so init must have run by then. Responses come back as RxJava
 * Observables, parsed either as raw strings or by Gson into the entity classes.
 */
package com.velsarix.voicesend.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.entity.Alipayentity;
import com.velsarix.voicesend.entity.Wxplyentity;

import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The app's one client of its server, made on first use. The server's address is the string
 * resource api_base_url; the Application hands over the Context to read it (init).
 */
public class ApiRetrofit {
    /**
     * The application Context is stored rather than the caller's, so this static field never holds
     * onto an Activity.
     */
    private static Context context;
    private static ApiRetrofit instance;
    private final ApiService apiService;

    public interface ApiService {
        @GET("goods/prices")
        Observable<String> getPrices(@Query("joinType") String joinType, @Query("appStore") String appStore, @Query("userID") String userID);

        /** Signed form (SignForInster): joinType, userToken, goodsId, total_amount, dayNum. */
        @POST("pay/alipay")
        Observable<Alipayentity> alipay(@Body RequestBody body);

        @POST("pay/wxprepay")
        Observable<Wxplyentity> addPreTradingRecord(@Body RequestBody body);

        /** Signed form: joinType. Answers info.userToken. */
        @POST("user/login")
        Observable<JsonObject> login(@Body RequestBody body);

        /** Answers the profile in info. */
        @GET("user/info")
        Observable<JsonObject> getUserInfo(@Query("joinType") String joinType, @Query("userToken") String userToken);

        /** Signed form: type, and userToken when signed in. */
        @POST("log/click")
        Observable<String> bannerClickLog(@Body RequestBody body);
    }

    public static void init(Context context) {
        ApiRetrofit.context = context.getApplicationContext();
    }

    private ApiRetrofit() {
        // Scalars is registered before Gson so that methods declared as Observable<String> get the
        // raw body text. Gson handles the entity and JsonObject types.
        apiService = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so that two threads calling for the first time at once cannot each build a
     * client.
     */
    public static synchronized ApiRetrofit getInstance() {
        if (instance == null) {
            instance = new ApiRetrofit();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
