package com.pribetia.message.sdk.request;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseApi;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.message.sdk.config.IMSettingConfig;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The IM requests to the project's back end, at the base URL of IMSettingConfig.
 */
public class IMApiServiceBiz extends BaseApi {

    interface IMApiService {
        @FormUrlEncoded
        @POST("bzt/im/api/user/sig")
        Observable<IMUserSigEntity> getUserSig(@Field("userId") String userId);
    }

    private final IMApiService service;

    public IMApiServiceBiz(Context context) {
        service = RetrofitFactory.getInstance().getRetrofit(IMSettingConfig.getInstance().getBaseUrl()).create(IMApiService.class);
    }

    /**
     * Asks the back end for the user's IM token (UserSig).
     */
    public void getUserSig(String userId, BaseDisposableObserver<IMUserSigEntity> observer) {
        addRequest(BztHttp.getInstance().request(service.getUserSig(userId), observer));
    }
}
