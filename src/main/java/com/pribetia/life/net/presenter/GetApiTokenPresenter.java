/*
 * Fetches an API token from the gateway and reports the outcome to the attached view. On success
 * the token is first stored in the ApiTokenManager singleton and then the view is told, so the
 * view can read the stored token right away. Other outcomes go to getApiTokenFailed.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pribetia.life.net.biz.GetApiTokenBiz;
import com.pribetia.life.net.entity.GetApiTokenEntity;
import com.pribetia.life.net.listener.IGetApiTokenListener;
import com.pribetia.life.utils.ApiTokenManager;

import rx.Observer;

/**
 * 获取API TOKEN
 */
public class GetApiTokenPresenter extends BasePresenter<IGetApiTokenListener> {

    /**
     * Built in the constructor against the gateway base URL, so every token request goes to that
     * host.
     */
    private GetApiTokenBiz biz;

    public GetApiTokenPresenter(Context context, IGetApiTokenListener view) {
        super(view);
        biz = new GetApiTokenBiz(context, "https://gateway.example");
    }

    public void getApiToken(){
        // The view is checked only here, when the request starts.
        if (getView() == null) {
            return;
        }

        biz.getApiToken().subscribe(new Observer<GetApiTokenEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                getView().getApiTokenFailed(e.toString());
            }

            @Override
            public void onNext(GetApiTokenEntity getApiTokenEntity) {
                // Success needs a non-null entity whose retCode is exactly "000000". Any other
                // code, such as "000001", takes the failure branch.
                if (getApiTokenEntity != null && !TextUtils.isEmpty(getApiTokenEntity.getRetCode()) && TextUtils.equals(getApiTokenEntity.getRetCode(), "000000")) {
                    ApiTokenManager.getInstance().setApiToken(getApiTokenEntity.getData().getApiToken());
                    getView().getApiTokenSuccess(getApiTokenEntity);
                } else {
                    // This fallback text is used when the entity is null or its retDesc is empty.
                    // Otherwise the server's retDesc is shown.
                    String errorMsg = "请求错误";
                    if (getApiTokenEntity != null) {
                        if (!TextUtils.isEmpty(getApiTokenEntity.getRetDesc())) {
                            errorMsg = getApiTokenEntity.getRetDesc();
                        }
                        getView().getApiTokenFailed(errorMsg);
                    } else {
                        getView().getApiTokenFailed(errorMsg);
                    }
                }
            }
        });
    }

}
