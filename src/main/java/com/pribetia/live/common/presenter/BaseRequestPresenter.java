/*
 * Tracks the APIs a presenter issues so onDestroy can cancel all their requests through
 * clearRequest and empty the list.
 */
package com.pribetia.live.common.presenter;

import com.pribetia.http.base.BaseApi;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRequestPresenter {

    protected List<BaseApi> apiList = new ArrayList<>();

    public void addApi(BaseApi api) {
        // A null api is silently ignored.
        if (api == null || apiList == null) return;
        apiList.add(api);
    }

    public void clearApi() {
        if (apiList == null) return;
        for (BaseApi api : apiList) {
            api.clearRequest();
        }
        apiList.clear();
    }

    /**
     * presenter释放
     */
    public void onDestroy() {
        clearApi();
    }
}
