package com.pribetia.life.net.biz;

import android.content.Context;

import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.life.net.entity.PublishCircleEntity;
import com.pribetia.life.net.entity.UploadPhotoEntity;
import com.pribetia.life.net.service.CircleApiServices;
import com.pribetia.life.utils.PreferencesUtils;

import rx.Observable;

/**
 * Circle posts and album photos of CircleApiServices on the portal. Arguments are handed on in the
 * order the service declares them, the post with the user's session; results arrive on the main
 * thread.
 */
public class CircleBiz {

    private Context context;
    private CircleApiServices service;

    public CircleBiz(Context context) {
        this.context = context;
        service = RetrofitFactory.getInstance().getRetrofit(EduplatBztBiz.BASE_URL).create(CircleApiServices.class);
    }

    public Observable<PublishCircleEntity> publishCircle(String circleCode, String content, String picturePaths) {
        return EduplatBztBiz.onMain(service.publishCircle(circleCode, content, picturePaths, PreferencesUtils.getAccount(context)));
    }

    public Observable<UploadPhotoEntity> uploadPhoto(String pictureNameAndUrlJson) {
        return EduplatBztBiz.onMain(service.uploadPhoto(pictureNameAndUrlJson));
    }
}
