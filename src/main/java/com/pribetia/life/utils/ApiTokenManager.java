/*
 * Holds the current API token in one shared instance and, once refreshApiToken is called,
 * refreshes it every two hours on a single background thread, calling the refresh endpoint and
 * storing the returned token. isLogin only reports whether a token is held, and
 * closeExecutorService stops the refreshing.
 */
package com.pribetia.life.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pribetia.life.net.biz.ApiRequestBiz;
import com.pribetia.life.net.entity.RefreshApiTokenEntity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import rx.Observer;

public class ApiTokenManager {

    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static ApiTokenManager sInstance;
    /**
     * A null value means no token, and that is all isLogin checks; an empty string still counts as
     * logged in.
     */
    public String apiToken;
    private ScheduledExecutorService mCheckApiTokenService;
    private ScheduledFuture<?> mCheckApiTokenFuture;


    public static ApiTokenManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApiTokenManager();
        }
        return sInstance;
    }


    public boolean isLogin() {

        return getApiToken() != null;
    }


    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }


    /**
     * The first run happens two hours after this call, not immediately, and every run reuses the
     * refreshToken passed here.
     */
    public void refreshApiToken(Context context, String refreshToken) {
        if (mCheckApiTokenService == null) {
            mCheckApiTokenService = Executors.newSingleThreadScheduledExecutor();
        }

        synchronized (ApiTokenManager.class) {
            // Cancelling the earlier schedule keeps only one repeating refresh alive;
            // cancel(false) lets a run that is already in progress finish.
            if (mCheckApiTokenFuture != null) {
                mCheckApiTokenFuture.cancel(false);
            }
            mCheckApiTokenFuture = mCheckApiTokenService.scheduleAtFixedRate(() -> {
                try {
                    new ApiRequestBiz(context, "http://api-gateway.example", false)
                            .refreshApiToken(refreshToken)
                            .subscribe(new Observer<RefreshApiTokenEntity>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(RefreshApiTokenEntity refreshApiTokenEntity) {
                                    // Only a non-empty retCode equal to "000000" replaces the
                                    // token; errors and any other code leave the old token in
                                    // place.
                                    if (refreshApiTokenEntity != null && !TextUtils.isEmpty(refreshApiTokenEntity.getRetCode())) {
                                        if (TextUtils.equals(refreshApiTokenEntity.getRetCode(), "000000")) {
                                            ApiTokenManager.getInstance().setApiToken(refreshApiTokenEntity.getData().getApiToken());
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Exceptions thrown while building or subscribing are caught here, because a
                    // task that throws would stop all later runs of the fixed-rate schedule.
                    e.printStackTrace();
                }

            }, 2, 2, TimeUnit.HOURS);
        }
    }


    public void closeExecutorService() {
        if (mCheckApiTokenService != null) {
            mCheckApiTokenService.shutdownNow();
            // Clearing the field lets a later refreshApiToken create a fresh executor, since an
            // executor that has been shut down cannot accept new tasks.
            mCheckApiTokenService = null;
        }
    }
}
