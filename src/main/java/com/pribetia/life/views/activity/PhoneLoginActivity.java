/*
 * Runs phone-number sign-in with an SMS code. Tapping "get code" validates the number and opens a
 * VerificationCodeDialog; after its image check passes, the SMS request goes through a lazily
 * created EduplatLoginPresenter, and the results are passed back to the dialog. The dialog's
 * confirm starts a 60-second countdown on the button. Login calls loginByPhone; its success stores
 * the returned userId, then fetches an API token, and the token callback logs in by that userId.
 * Success there saves the login flags and account and opens TabCatalogActivity.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.life.R;
import com.pribetia.life.net.entity.AepVerifyCodeEntity;
import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.GetApiTokenEntity;
import com.pribetia.life.net.entity.LoginByPhoneSucEntity;
import com.pribetia.life.net.entity.LoginSucEntity;
import com.pribetia.life.net.listener.ICodeVerifyListener;
import com.pribetia.life.net.listener.IGetApiTokenListener;
import com.pribetia.life.net.listener.ILoginListener;
import com.pribetia.life.net.listener.IPhoneLoginListener;
import com.pribetia.life.net.presenter.EduplatLoginPresenter;
import com.pribetia.life.net.presenter.GetApiTokenPresenter;
import com.pribetia.life.net.presenter.LoginPresenter;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.StringUtil;
import com.pribetia.life.utils.ToastUtil;
import com.pribetia.life.views.widget.VerificationCodeDialog;
import com.ytjojo.shadowlayout.ShadowLayout;

import java.util.UUID;

public class PhoneLoginActivity extends BaseActivity implements ICodeVerifyListener, IPhoneLoginListener, ILoginListener, IGetApiTokenListener {
    private ImageView ivback;
    private TextView tvregister;
    private TextView tvphonelogin;
    private EditText etinputphone;
    private EditText etinputverification;
    private TextView tvgetverification;
    private LinearLayout llcard;
    private View ivbgview;
    private TextView tvlogin;
    private TextView tvpwdlogin;
    private EduplatLoginPresenter mEduplatLoginPresenter;
    private ShadowLayout shadowLayout;
    /**
     * Drives the get-code countdown; it is replaced on each dialog confirm and cancelled in
     * onDestroy.
     */
    private TimeCount timer;
    /**
     * The dialog currently open; the onGetAepVerifyCode callbacks forward their results to it.
     */
    private VerificationCodeDialog verificationCodeDialog;
    /**
     * Set by onLoginByPhoneSuc and read later in getApiTokenSuccess, so it holds a value only
     * after a phone login succeeds.
     */
    private String userId;
    private NestedScrollView nestedscrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_phone_login);

        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating the button after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    public static void start(Context context){
        Intent intent = new Intent(context,PhoneLoginActivity.class);
        context.startActivity(intent);
    }

    private void initView(){
        ivbgview = findViewById(R.id.iv_bg_view);
        ivback = findViewById(R.id.iv_back);
        tvregister = findViewById(R.id.tv_register);
        tvphonelogin = findViewById(R.id.tv_phone_login);
        etinputphone = findViewById(R.id.et_input_phone);
        etinputverification = findViewById(R.id.et_input_verification);
        tvgetverification = findViewById(R.id.tv_get_verification);
        llcard = findViewById(R.id.ll_card);
        nestedscrollview = findViewById(R.id.nested_scrollview);
        tvlogin = findViewById(R.id.tv_login);
        tvpwdlogin = findViewById(R.id.tv_pwd_login);
        shadowLayout = findViewById(R.id.shadowLayout);
        // Prefills the phone number stored earlier, which LoginActivity also uses as a fallback
        // account.
        etinputphone.setText(PreferencesUtils.getPhoneNum(this));
    }

    private void initEvent(){
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvpwdlogin.setOnClickListener(view -> {
            // Finishing this screen after opening the password screen keeps only one login screen
            // on the stack.
            LoginActivity.start(this);
            finish();
        });
        tvgetverification.setOnClickListener(view -> {
            getVerification();
        });
        tvlogin.setOnClickListener(view -> {
            String verifyCode = etinputverification.getText().toString();
            // Only emptiness is checked here; the phone-format check happens only in
            // getVerification.
            if (TextUtils.isEmpty(etinputphone.getText().toString())||TextUtils.isEmpty(verifyCode)){
                ToastUtil.showToast(this,"手机号码或短信验证码不能为空");
            }else{
                login(verifyCode);
            }
        });
        tvregister.setOnClickListener(view -> {
            RegisterActivity.start(this);
        });
        ivback.setOnClickListener(view -> finish());
    }

    /**
     * 发送验证码
     */
    private void getVerification(){
        String phone = etinputphone.getText().toString();
        if(TextUtils.isEmpty(phone)){
            shortToast("手机号不能为空");
            return;
        }
        // A non-empty number must still pass StringUtil.isPhone before any dialog opens.
        if (!StringUtil.isPhone(phone)){
            shortToast("请输入正确的手机号码");
            return;
        }
        // Any dialog still showing is closed first, so only one is open and the field points to
        // the visible one.
        if (verificationCodeDialog!=null&&verificationCodeDialog.isShowing()){
            verificationCodeDialog.dismiss();
            verificationCodeDialog = null;
        }
        verificationCodeDialog = new VerificationCodeDialog(PhoneLoginActivity.this,phone,true);
        verificationCodeDialog.setOnConfirmListener(new VerificationCodeDialog.OnConfirmListener() {
            @Override
            public void onImgVerifyceSuc(String verificationCode) {
                getVerifyCode(verificationCode);
            }

            @Override
            public void onConfirm(String message) {
                ToastUtils.showLong(message);
                // The old timer is cancelled before a new one starts, so two countdowns never
                // write to the same label.
                if (timer != null) {
                    timer.cancel();
                }
                // Sixty seconds with one tick per second.
                timer = new TimeCount(60000, 1000);
                timer.start();
            }
        });
        verificationCodeDialog.show();
    }

    @Override
    public void onCheckVerifyCodeSuc(AepVerifyCodeEntity aepVerifyCodeEntity) {

    }

    @Override
    public void onCheckVerifyCodeFail(String msg) {

    }

    @Override
    public void onGetAepVerifyCodeSuc(AepVerifyCodeEntity aepVerifyCodeEntity) {
        // Within this screen, getVerifyCode runs only from the dialog callback, so the dialog
        // field is already set when this result returns.
        verificationCodeDialog.onGetAepVerifyCodeSuc(aepVerifyCodeEntity.getRetDesc());
    }

    @Override
    public void onGetAepVerifyCodeFail(String msg) {
        verificationCodeDialog.onGetAepVerifyCodeFail(msg);
    }

    @Override
    public void onLoginByPhoneSuc(LoginByPhoneSucEntity entity) {
        // The userId is saved before the token request because the token callback needs it for the
        // second login step.
        userId = entity.getData().getUserId();
        GetApiTokenPresenter getApiTokenPresenter = new GetApiTokenPresenter(this,this);
        getApiTokenPresenter.getApiToken();
    }

    @Override
    public void onLoginByPhoneFail(String msg) {
        dismissLoadingDialog();
        shortToast(msg);
    }

    @Override
    public void onLoginByUserId(LoginSucEntity entity) {
        dismissLoadingDialog();
        PreferencesUtils.setFlagAutoLogin(this,true);
        PreferencesUtils.setLoginFlag(this,1);
        PreferencesUtils.setLoginAccount(this,entity.getData().getLoginAccount());
        TabCatalogActivity.start(this);
    }

    @Override
    public void onAepLoginFail(String msg) {
        dismissLoadingDialog();
        ToastUtil.showToast(this,msg);
    }

    @Override
    public void getApiTokenSuccess(GetApiTokenEntity entity) {
        // The userId login goes ahead only when the token response carries data; each attempt
        // passes a new random UUID as the second argument.
        if (entity.getData()!=null){
            LoginPresenter loginPresenter = new LoginPresenter(this,PhoneLoginActivity.this,false);
            loginPresenter.doLoginByUserId(userId,UUID.randomUUID().toString());
        }
    }

    @Override
    public void getApiTokenFailed(String msg) {
        dismissLoadingDialog();
        shortToast("登录失败 "+msg);
    }

    @Override
    public void onGetCaptchaSuc(CaptchaEntity captchaEntity) {

    }

    private void getVerifyCode(String imgCode){
        // Creates the presenter on first use and reuses it for later code requests and logins.
        if (mEduplatLoginPresenter==null){
            mEduplatLoginPresenter = new EduplatLoginPresenter(this,this,this,"http://api.example");
        }
        // The current time in milliseconds goes with the image code and phone number.
        mEduplatLoginPresenter.getVerificationCodeByLogin(imgCode,etinputphone.getText().toString(),System.currentTimeMillis());
    }

    private void login(String verifyCode){
        showLoadingDialog("登录中,请稍后...");
        if (mEduplatLoginPresenter==null){
            mEduplatLoginPresenter = new EduplatLoginPresenter(this,this,this,"http://api.example");
        }
        // Sends the typed number and SMS code with the fixed value "web"; the loading dialog shown
        // above is dismissed by the fail or userId-login callbacks.
        mEduplatLoginPresenter.loginByPhone(etinputphone.getText().toString(),verifyCode,"web");
    }

    /* 定义一个倒计时的内部类
     *
     */
    class TimeCount extends CountDownTimer {        //  CountDownTimer 类 , 参数1 ：下计时的时间  参数2： 间隔时间
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The button is disabled at construction, before start() is called.
            setBtnStatus(tvgetverification,false);
        }

        @Override
        public void onTick(long millisUntilFinished) {                  // 接口方法 millisUntilFinished ：剩余时间的毫秒
            // Shows whole seconds left by integer division; for example 59500 ms becomes "59s".
            tvgetverification.setText(millisUntilFinished / 1000 + "s");
            if (millisUntilFinished / 1000 > 0) tvgetverification.setClickable(true);
        }

        @Override
        public void onFinish() {                                        // 接口方法
            tvgetverification.setText("获取验证码");
            // Restores the label and enables the button once the countdown ends.
            setBtnStatus(tvgetverification,true);
        }
    }
}
