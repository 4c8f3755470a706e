/*
 * Dialog that shows an image captcha for a phone number, fetched through EduplatLoginPresenter,
 * and lets the user type the code. isAep picks both the presenter's base URL and the request
 * refreshVerifyPic sends. The presenter answers through the IImgVerifyListener callbacks. Image
 * callbacks decode the base64 part of the data into ivVerifyPic. Verify-code callbacks either pass
 * the result to OnConfirmListener and close, or fetch a new image and clear the input.
 */
package com.pribetia.life.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.life.R;
import com.pribetia.life.net.entity.AepImgVerifyEntity;
import com.pribetia.life.net.entity.ImgVerifyEntity;
import com.pribetia.life.net.entity.VerificationCodeEntity;
import com.pribetia.life.net.listener.IImgVerifyListener;
import com.pribetia.life.net.presenter.EduplatLoginPresenter;
import com.pribetia.life.utils.ToastUtil;
import com.pribetia.live.util.BztImageLoader;

/**
 * 自定义验证码图片弹框
 */
public class VerificationCodeDialog extends Dialog implements View.OnClickListener, IImgVerifyListener {

    /**
     * These five views are assigned by findViewById in initView.
     */
    ImageView ivVerifyPic;
    TextView tvRefresh;
    VerificationInput verificationInput;
    TextView tvConfirm;
    TextView tvClose;
    private Context mContext;
    private String phoneNum;
    private OnConfirmListener onConfirmListener;
    private EduplatLoginPresenter mEduplatLoginPresenter;
    /**
     * Chooses both the presenter's base URL and which image request refreshVerifyPic sends.
     */
    private boolean isAep;

    public VerificationCodeDialog(Context context, String phoneNum, boolean isAep) {
        super(context, R.style.life_common_dialog_style);
        mContext = context;
        this.phoneNum = phoneNum;
        this.isAep = isAep;
        // The content view must be set before binding and before initView looks up views.
        // initEvent uses those views, so it runs after initView.
        setContentView(R.layout.life_dialog_verificationcode);
        ButterKnife.bind(this);

        initView();
        initEvent();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        // The 280 dp width lasts only until the dialog is shown, when show replaces it with
        // WRAP_CONTENT.
        mParams.width = SizeUtils.dp2px(280F);
        mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0); //消除边距
        getWindow().setAttributes(mParams);
        ivVerifyPic = findViewById(R.id.iv_verify_pic);
        tvRefresh = findViewById(R.id.tv_refresh_verify);
        verificationInput = findViewById(R.id.verify_input);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvClose = findViewById(R.id.tv_close);

        // The presenter is built once, with this dialog as its listener, so its callbacks land in
        // the methods below.
        if (mEduplatLoginPresenter == null) {
            if (isAep) {
                mEduplatLoginPresenter = new EduplatLoginPresenter(mContext, this, "http://gateway.example");
            } else {
                mEduplatLoginPresenter = new EduplatLoginPresenter(mContext, this, "http://portal.example");
            }
        }

        // The first image is requested during construction, before the dialog is shown.
        refreshVerifyPic(phoneNum);

        verificationInput.showSoftInput();
    }

    /**
     * 展示
     */
    @Override
    public void show() {
        // The attributes are rewritten after super.show, so the width, height and centring apply
        // to the window that is now showing.
        super.show();
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(mParams);
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        tvRefresh.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    /**
     * 获取图片验证码
     */
    private void refreshVerifyPic(String phoneNum) {
        if (isAep) {
            // The AEP request also sends the current time in milliseconds.
            mEduplatLoginPresenter.getAepImgVerify(phoneNum, System.currentTimeMillis());
        } else {
            mEduplatLoginPresenter.getImgVer(phoneNum);
        }
    }

    /**
     * 检验验证码
     */
    private void checkCaptcha() {
        String phoneCode = verificationInput.getPhoneCode();
        // Only the length is checked: "123" shows a toast, while "1234" or longer goes to
        // onImgVerifyceSuc. Nothing is sent to the presenter here.
        if (TextUtils.isEmpty(phoneCode) || phoneCode.length() < 4) {
            ToastUtils.showShort("请输入完整的验证码");
        } else {
            if (onConfirmListener != null) {
                onConfirmListener.onImgVerifyceSuc(phoneCode);
            }
        }
    }

    /**
     * 设置确定按钮的监听事件
     *
     * @param li      监听接口
     */
    public void setOnConfirmListener(OnConfirmListener li) {
        onConfirmListener = li;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_refresh_verify) {
            refreshVerifyPic(phoneNum);
        } else if (id == R.id.tv_close) {
            dismiss();
        } else if (id == R.id.tv_confirm) {
            checkCaptcha();
        }
    }

    public interface OnConfirmListener {
        /**
         * onConfirm receives the result of a verify-code request; onImgVerifyceSuc receives the
         * code the user typed.
         */
        void onConfirm(String password);

        void onImgVerifyceSuc(String verttifyCode);
    }

    /**
     * 获取验证码图片成功回调
     *
     * @param imgVerifyEntity 验证码图片数据
     */
    @Override
    public void onGetImgVerifySuc(ImgVerifyEntity imgVerifyEntity) {

        try {
            if (imgVerifyEntity == null || TextUtils.isEmpty(imgVerifyEntity.getData())) {
                ToastUtils.showShort("图片验证码数据错误");
                return;
            }
            // The data is split on commas and only the second piece is decoded. Data with no comma
            // loads nothing and shows no message.
            if (imgVerifyEntity.getData().split(",").length > 1) {
                String base64Pic = imgVerifyEntity.getData().split(",")[1];
                BztImageLoader blurImageLoader = new BztImageLoader.Builder(mContext).disableCache().into(ivVerifyPic).build();
                blurImageLoader.load(base64ToBitmap(base64Pic));
            }
        } catch (Exception e) {
            // Decoding errors, such as malformed base64, are caught and only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onGetImgVerifyFail(String message) {
        ToastUtils.showLong(message);
    }

    @Override
    public void onGetVerifyCodeSuc(VerificationCodeEntity verificationCodeEntity) {
        if (onConfirmListener != null) {
            // Passes the response msg to onConfirm, then closes the dialog whether or not a
            // listener is set.
            onConfirmListener.onConfirm(verificationCodeEntity.getMsg());
        }
        dismiss();
    }

    @Override
    public void onGetVerifyCodeFail(String message) {
        // A failed check fetches a fresh image and empties the input, so the user retries against
        // the new image.
        refreshVerifyPic(phoneNum);
        verificationInput.clearInput();
        ToastUtils.showLong(message);
    }

    @Override
    public void onGetAepImgVerifySuc(AepImgVerifyEntity imgVerifyEntity) {
        try {
            // If getData() returns null, the call throws inside the try and ends in the catch, so
            // no toast is shown in that case.
            if (imgVerifyEntity == null || TextUtils.isEmpty(imgVerifyEntity.getData().getImgBase64())) {
                ToastUtils.showShort("图片验证码数据错误");
                return;
            }
            if (imgVerifyEntity.getData().getImgBase64().split(",").length > 1) {
                String base64Pic = imgVerifyEntity.getData().getImgBase64().split(",")[1];
                BztImageLoader blurImageLoader = new BztImageLoader.Builder(mContext).disableCache().into(ivVerifyPic).build();
                blurImageLoader.load(base64ToBitmap(base64Pic));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetAepImgVerifyFail(String message) {
        ToastUtil.showToast(mContext, message);
    }

    /**
     * Hands perCode to onConfirm and then closes the dialog. An empty perCode closes the dialog
     * first, and the listener is still called with it.
     */
    public void onGetAepVerifyCodeSuc(String perCode) {
        if (TextUtils.isEmpty(perCode)) {
            dismiss();
        }
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm(perCode);
        }
        dismiss();
    }

    public void onGetAepVerifyCodeFail(String message) {
        // Same recovery as onGetVerifyCodeFail: a new image, cleared input and the message as a
        // toast.
        refreshVerifyPic(phoneNum);
        verificationInput.clearInput();
        ToastUtils.showLong(message);
    }

    /**
     * base64转成图片
     *
     * @param base64Data base64数据
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws on malformed input, and BitmapFactory returns null when the bytes
        // are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
