/*
 * Runs a two-step password reset. Step one asks for a valid phone number, shows an image-code
 * dialog and forwards the presenter's image-code results to it, and starts a 60-second countdown
 * once the dialog confirms a code was sent. Next step sends the phone number and code to
 * getModifyCode. On success step two appears, and the new password, hex-encrypted with RSAUtil, is
 * sent with the code that was returned. A successful change clears the login and leaves only the
 * login screen. Either step's first request creates the shared presenter lazily.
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

import com.pribetia.basecomponent.utils.ToastUtil;
import com.pribetia.life.R;
import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.net.entity.AepVerifyCodeEntity;
import com.pribetia.life.net.listener.IChangePwdListener;
import com.pribetia.life.net.listener.ICodeVerifyListener;
import com.pribetia.life.net.presenter.EduplatLoginPresenter;
import com.pribetia.life.utils.EditWatchUtil;
import com.pribetia.life.utils.RSAUtil;
import com.pribetia.life.utils.StringUtil;
import com.pribetia.life.views.widget.VerificationCodeDialog;
import com.socks.library.KLog;

public class FindPassWordActivity extends BaseActivity implements ICodeVerifyListener, IChangePwdListener {

    /**
     * Intent extra key; the value 1 sets the "修改密码" title, and any other value keeps the layout's
     * title.
     */
    private static final String CHANGE_TYPE = "changeType";
    private TextView tvTitle, tvmodifyguide, tvsubmodifyguide, tvgetverification, tvnextstep;
    private ImageView ivback;
    private EditText etphonenum, etinputverification, etpwdnew, etpwdnewconfirm;
    private TextView tvsure;
    private LinearLayout llstepone, llsteptwo;
    private EduplatLoginPresenter mEduplatLoginPresenter;
    /**
     * Replaced each time a code is sent and cancelled in onDestroy.
     */
    private TimeCount timer;//验证码限制时间
    private VerificationCodeDialog verificationCodeDialog;
    // 获取页面输入参数
    private String phoneNum, newPwd, newPwdConfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_find_pwd);
        setStatusBarFontIconDark(true);
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled so its ticks don't touch views after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * @param context 上下文
     * @param type    1*修改密码
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, FindPassWordActivity.class);
        intent.putExtra(CHANGE_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * @Description 事件监听
     **/
    private void initEvent() {
        //监听返回
        ivback.setOnClickListener(v -> finish());
        //获取验证码
        tvgetverification.setOnClickListener(v -> getVerification());
        //监听手机号和验证码输入是否为空
        new EditWatchUtil(etphonenum, etinputverification)
                .setOnCompleteListener(status ->
                        setBtnStatus(tvnextstep, StringUtil.isStrNotEmpty(
                                etphonenum.getText().toString(),
                                etinputverification.getText().toString())));

        // The presenter is created here or in getVerifyCode, whichever runs first, and is then
        // shared.
        tvnextstep.setOnClickListener(v -> {
            if (mEduplatLoginPresenter == null) {
                mEduplatLoginPresenter = new EduplatLoginPresenter(FindPassWordActivity.this, FindPassWordActivity.this, this, "https://api.example");
            }
            // The reply arrives in onCheckVerifyCodeSuc or onCheckVerifyCodeFail.
            mEduplatLoginPresenter.getModifyCode(etphonenum.getText().toString(), etinputverification.getText().toString());
        });


    }

    /**
     * @Description 页面显示元素
     **/
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivback = findViewById(R.id.iv_back);
        tvmodifyguide = findViewById(R.id.tv_modify_guide);
        tvsubmodifyguide = findViewById(R.id.tv_sub_modify_guide);
        etphonenum = findViewById(R.id.et_phone_num);
        etinputverification = findViewById(R.id.et_input_verification);
        tvgetverification = findViewById(R.id.tv_get_verification);
        tvnextstep = findViewById(R.id.tv_next_step);
        llstepone = findViewById(R.id.ll_step_one);
        etpwdnew = findViewById(R.id.et_pwd_new);
        etpwdnewconfirm = findViewById(R.id.et_pwd_new_confirm);
        tvsure = findViewById(R.id.tv_sure);
        llsteptwo = findViewById(R.id.ll_step_two);

        //设置界面显示区分
        int changeType = getIntent().getIntExtra(CHANGE_TYPE, 0);
        if (changeType == 1) {
            tvTitle.setText("修改密码");
        }
        //校验按钮初始设为 无用
        setBtnStatus(tvnextstep, false);
    }


    /**
     * @Description 获取图形验证码 在弹出框中
     **/
    private void getVerification() {
        String phone = etphonenum.getText().toString();
        // An empty or malformed phone number stops here, before any dialog opens.
        if (TextUtils.isEmpty(phone)) {
            shortToast("手机号不能为空");
            return;
        }
        if (!StringUtil.isPhone(phone)) {
            shortToast("请输入正确的手机号码");
            return;
        }
        // 清空之前的图像验证码弹出框
        if (verificationCodeDialog != null && verificationCodeDialog.isShowing()) {
            verificationCodeDialog.dismiss();
            verificationCodeDialog = null;
        }
        // 重新获取这些数据
        verificationCodeDialog = new VerificationCodeDialog(FindPassWordActivity.this, phone, true);
        verificationCodeDialog.setOnConfirmListener(new VerificationCodeDialog.OnConfirmListener() {
            @Override
            public void onImgVerifyceSuc(String verificationcode) {
                // The image code typed in the dialog goes on to the presenter check in
                // getVerifyCode.
                getVerifyCode(verificationcode);
            }

            @Override
            public void onConfirm(String data) {
                ToastUtil.longToast(mContext, data);
                if (timer != null) {
                    timer.cancel();
                }
                // Each confirm restarts the countdown: 60000 ms with 1000 ms ticks updates the
                // label about once a second for a minute.
                timer = new TimeCount(60000, 1000);
                timer.start();
            }
        });
        verificationCodeDialog.show();
    }

    /**
     * @Description 获取图形验证码成功
     **/
    @Override
    public void onGetAepVerifyCodeSuc(AepVerifyCodeEntity aepVerifyCodeEntity) {
        // Relies on verificationCodeDialog, which getVerification sets before any image-code
        // request can be made.
        verificationCodeDialog.onGetAepVerifyCodeSuc(aepVerifyCodeEntity.getRetDesc());
    }

    /**
     * @Description 获取图形验证码失败
     **/
    @Override
    public void onGetAepVerifyCodeFail(String desc) {
        verificationCodeDialog.onGetAepVerifyCodeFail(desc);
    }

    /**
     * @Description 校验验证码 成功
     **/
    @Override
    public void onCheckVerifyCodeSuc(AepVerifyCodeEntity aepVerifyCodeEntity) {
        dismissLoadingDialog();
        //第二步操作
        String code = aepVerifyCodeEntity.getData();
        inputNewPwdStep(code);
    }

    /**
     * @Description 校验验证码 失败
     **/
    @Override
    public void onCheckVerifyCodeFail(String desc) {
        dismissLoadingDialog();
        shortToast(desc);
    }

    /**
     * @Description 修改密碼 成功
     **/
    @Override
    public void onChangePwdSuc(AepVerifyCodeEntity aepVerifyCodeEntity) {
        try {
            // Any exception during logout and navigation is only logged, so the callback never
            // throws.
            dismissLoadingDialog();
            shortToast(aepVerifyCodeEntity.getData());
            //退出登录
            clearLoginInfo();
            LoginActivity.start(this);
            BaseApplication.finishAllActivityExceptTargetActivity(LoginActivity.class);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(e.toString());
        }
    }

    /**
     * @Description 修改密碼 失败
     **/
    @Override
    public void onChangePwdFail(String desc) {
        dismissLoadingDialog();
        shortToast(desc);
    }

    /**
     * 检验图形验证码
     */
    private void getVerifyCode(String code) {
        // phoneNum is refreshed from the field so the request uses the number as currently typed.
        getEditValue();
        if (mEduplatLoginPresenter == null) {
            mEduplatLoginPresenter = new EduplatLoginPresenter(FindPassWordActivity.this, FindPassWordActivity.this, this, "https://api.example");
        }
        mEduplatLoginPresenter.getAepVerificationCode(
                code, phoneNum, System.currentTimeMillis());

    }

    /**
     * @Description 第二步操作
     **/
    private void inputNewPwdStep(String code) {
        // Step one's layout is hidden and step two's is shown in the same screen.
        llstepone.setVisibility(View.GONE);
        llsteptwo.setVisibility(View.VISIBLE);
        //监听密碼双输入
        getEditValue();
        // The confirm button's state is set from the current fields at once and then kept in step
        // by the watcher.
        setBtnStatus(tvsure, StringUtil.isStrNotEmpty(
                newPwd, newPwdConfirm));
        new EditWatchUtil(etpwdnew, etpwdnewconfirm)
                .setOnCompleteListener(status -> {
                    getEditValue();
                    setBtnStatus(tvsure, StringUtil.isStrNotEmpty(
                            newPwd, newPwdConfirm));
                });
        tvsure.setOnClickListener(v -> {
            getEditValue();
            // Different entries stop with a toast; only matching ones are sent.
            if (!StringUtil.isStrEquals(newPwd, newPwdConfirm)) {
                FindPassWordActivity.this.shortToast("密码输入不一致");
                return;
            }
            // The presenter already exists, since step two is reached only through a getModifyCode
            // reply.
            mEduplatLoginPresenter.changePwdByModifyCode(
                    phoneNum, RSAUtil.getHexEncrypt(mContext, newPwd), code);
        });
    }

    /**
     * Reads all three inputs into fields that are shared by both steps.
     */
    private void getEditValue() {
        phoneNum = etphonenum.getText().toString();
        newPwd = etpwdnew.getText().toString();
        newPwdConfirm = etpwdnewconfirm.getText().toString();
    }

    /**
     * 自定义倒计时,实现实时验证码剩余时间刷新
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//millisInFuture:总时长|countDownInterval:时间间隔
            // The get-code button is disabled as soon as the timer is built, before it starts.
            setBtnStatus(tvgetverification, false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds left; 59400 ms gives "59s".
            tvgetverification.setText(millisUntilFinished / 1000 + "s");
            if (millisUntilFinished / 1000 > 0) {
                tvgetverification.setClickable(true);
            }
        }

        @Override
        public void onFinish() {
            tvgetverification.setText("获取验证码");
            // When the countdown ends, the label is reset and the button is enabled again.
            setBtnStatus(tvgetverification, true);
        }
    }
}
