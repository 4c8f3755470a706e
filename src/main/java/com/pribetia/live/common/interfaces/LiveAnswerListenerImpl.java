/*
 * Default answer listener: successes are broadcast through the ObservableManager singleton under
 * string keys, and failures show the message as a short toast.
 */
package com.pribetia.live.common.interfaces;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.model.LiveAnswerVoEntity;

public class LiveAnswerListenerImpl implements ILiveAnswerListener {

    public LiveAnswerListenerImpl() {
    }

    @Override
    public void onGetAnswerMachineSuc(LiveAnswerVoEntity entity) {
        // The fetched entity is passed along with the key, so receivers get the full answer
        // machine data.
        ObservableManager.getInstance().notifyObserver("liveAnswerMachineDistribute", entity);
    }

    @Override
    public void onGetAnswerMachineFail(String message) {
        ToastUtils.showShort(message);
    }

    @Override
    public void onSubmitAnswerSuc(String message) {
        // Only the key is sent; the success message is dropped.
        ObservableManager.getInstance().notifyObserver("liveAnswerSubmitDistribute");
    }

    @Override
    public void onSubmitAnswerFail(String message) {
        ToastUtils.showShort(message);
    }
}
