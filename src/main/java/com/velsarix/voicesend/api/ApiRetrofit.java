package com.velsarix.voicesend.api;

import com.velsarix.voicesend.entity.Alipayentity;
import com.velsarix.voicesend.entity.Wxplyentity;

import okhttp3.RequestBody;
import rx.Observable;

/**
 * The app's one client of its server.
 */
public class ApiRetrofit {

    public interface ApiService {
        Observable<String> getPrices(String joinType, String appStore, String userID);

        Observable<Alipayentity> alipay(RequestBody body);

        Observable<Wxplyentity> addPreTradingRecord(RequestBody body);
    }

    public static ApiRetrofit getInstance() {
        throw new UnsupportedOperationException("the server client is not written yet");
    }

    public ApiService getApiService() {
        throw new UnsupportedOperationException("the server client is not written yet");
    }
}
