/*
 * Drives the account registration screen. It copies the form's text fields into string fields and
 * enables the confirm button only when account, password, real name, phone and SMS code are all
 * non-empty. It checks formats before passing the data to RegisterPresenter, with the password
 * RSA-encrypted to hex. Picker fields use bottom menu dialogs, and the document type comes back
 * from CardTypeActivity through onActivityResult. An SMS code request goes through
 * VerificationCodeDialog: its image-check success calls getVerifyCode, presenter callbacks are
 * routed back into that dialog, and a confirmed send starts a 60-second TimeCount that locks the
 * request button.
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

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.basecomponent.widgets.BottomMenuListDialog;
import com.pribetia.life.R;
import com.pribetia.life.net.entity.AepImgVerifyEntity;
import com.pribetia.life.net.entity.ImgVerifyEntity;
import com.pribetia.life.net.entity.RegisterResEntity;
import com.pribetia.life.net.entity.VerificationCodeEntity;
import com.pribetia.life.net.listener.IImgVerifyListener;
import com.pribetia.life.net.listener.IRegisterListener;
import com.pribetia.life.net.presenter.EduplatLoginPresenter;
import com.pribetia.life.net.presenter.RegisterPresenter;
import com.pribetia.life.utils.EditWatchUtil;
import com.pribetia.life.utils.RSAUtil;
import com.pribetia.life.utils.StringUtil;
import com.pribetia.life.views.widget.CommonItemView;
import com.pribetia.life.views.widget.VerificationCodeDialog;
import com.pribetia.live.util.AndroidBug5497Workaround;
import com.ytjojo.shadowlayout.ShadowLayout;

/**
 * @Description 注册页面
 */
public class RegisterActivity extends BaseActivity implements IRegisterListener, IImgVerifyListener {
    private ImageView ivback;
    private TextView tvlogin, tvregister;
    private CommonItemView tvaccounttype, tvsex, tvaddress, tveducational;
    /**
     * Options for the account type picker; choosing the second entry shows the teacher-only
     * section and any other choice hides it.
     */
    private String[] accountTypeArray = new String[]{"普通用户", "教师用户"};
    private String[] addressArray = new String[]{"斜塘街道", "娄葑街道", "胜浦街道", "唯亭街道", "东沙湖社工委",
            "月亮湾社工委", "湖东社工委", "湖西社工委", "其他"};
    private String[] educationalArray = new String[]{"小学", "初中", "高中", "专科", "本科", "硕士", "博士", "其他"};
    private EditText etaccount, etpassword, etname, ethomelocation, etinputphone, etinputverification,
            etgraduateschool, etprofessional, etworkunit, etmail, etpostcard, etsurepassword;
    private LinearLayout llteacheraccount, llcard;
    /**
     * Snapshot of the form text, refreshed by getEditValue before each check, so between refreshes
     * these can lag behind what is on screen.
     */
    private String phoneNum, verificationCode, passWord, userName, trueName, postCardNum, mainValue;
    private TextView tvgetverification, tvsure;
    /**
     * Set when the dialog confirms a code was sent; cancelled in onDestroy.
     */
    TimeCount timer;
    private RegisterPresenter mRegisterPresenter;
    private EduplatLoginPresenter mEduplatLoginPresenter;
    private ShadowLayout shadowLayout;
    private View ivbgview;
    private LinearLayout llTeacherAccount;
    /**
     * Callbacks from the presenter always go to whichever dialog this field holds at that moment.
     */
    private VerificationCodeDialog verificationCodeDialog;
    private String cardType = "1";//证件类型  default  1 :居民身份证
    /**
     * Display name sent together with cardType; both are replaced from CardTypeActivity's result.
     */
    private String cardName = "居民身份证";
    private TextView tvCardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_account_register);
        ButterKnife.bind(this);
        AndroidBug5497Workaround.assistActivity(this);
        // initView must run before initEvent, because the listeners are attached to the views it
        // looks up.
        initView();
        initEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the CardTypeActivity request with its own result code is handled; in that case the
        // returned intent is read without a null check.
        if (requestCode == CardTypeActivity.CHOOSE_CARD_TYPE_REQUEST_CODE && resultCode == CardTypeActivity.CHOOSE_CARD_TYPE_RESULT_CODE) {
            cardType = data.getStringExtra("cardType");
            cardName = data.getStringExtra("cardName");
            tvCardType.setText(cardName);
        }
    }

    private void initView() {
        ivbgview = findViewById(R.id.iv_bg_view);
        ivback = findViewById(R.id.iv_back);
        tvlogin = findViewById(R.id.tv_login);
        tvregister = findViewById(R.id.tv_register);
        tvaccounttype = findViewById(R.id.tv_account_type);
        etaccount = findViewById(R.id.et_account);
        etname = findViewById(R.id.et_name);
        etpostcard = findViewById(R.id.et_post_card);
        tvsex = findViewById(R.id.tv_sex);
        etmail = findViewById(R.id.et_mail);
        tvaddress = findViewById(R.id.tv_address);
        tveducational = findViewById(R.id.tv_educational);
        etgraduateschool = findViewById(R.id.et_graduate_school);
        etprofessional = findViewById(R.id.et_professional);
        etworkunit = findViewById(R.id.et_work_unit);
        ethomelocation = findViewById(R.id.et_home_location);
        llteacheraccount = findViewById(R.id.ll_teacher_account);
        etpassword = findViewById(R.id.et_password);
        etsurepassword = findViewById(R.id.et_sure_password);
        etinputphone = findViewById(R.id.et_input_phone);
        etinputverification = findViewById(R.id.et_input_verification);
        tvgetverification = findViewById(R.id.tv_get_verification);
        tvsure = findViewById(R.id.tv_sure);
        llcard = findViewById(R.id.ll_card);
        shadowLayout = findViewById(R.id.shadowLayout);
        llTeacherAccount = findViewById(R.id.ll_teacher_account);
        tvCardType = findViewById(R.id.tv_post_card_type);
        // Reads the initial field text so the first button state matches the form, e.g. an empty
        // form gives a disabled confirm button.
        getEditValue();

        //设置按钮的默认是否可点击
        setBtnStatus(tvsure, StringUtil.isStrNotEmpty(userName, passWord, trueName, phoneNum, verificationCode));

    }

    /**
     * Launches the screen with no extras; all state starts from the layout defaults.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, RegisterActivity.class);
        context.startActivity(starter);

    }

    private void initEvent() {
        // Builds a fresh bottom menu on each tap; each item lambda captures its own loop item, so
        // a tap writes that exact label.
        tvaccounttype.setOnClickListener(v -> {
            BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
            for (final String item : accountTypeArray) {
                builder.addItem(item, getResources().getColor(R.color.life_color_text_1), true, v1 -> {
                    tvaccounttype.setKeyString(item);
                    if (tvaccounttype.getKeyString().equalsIgnoreCase("教师用户")) {
                        llTeacherAccount.setVisibility(View.VISIBLE);
                    } else {
                        llTeacherAccount.setVisibility(View.GONE);
                    }

                });
            }
            // The cancel entry has an empty action, so the current choice is kept.
            builder.addItem("取消", getResources().getColor(R.color.life_color_main_1), true, v1 -> {
            });
            builder.build().show(getSupportFragmentManager());
        });

        tvsex.setOnClickListener(v -> {
            BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
            builder.addItem("男", getResources().getColor(R.color.life_color_text_1), true, v1 -> {
                tvsex.setKeyString("男");
            });
            builder.addItem("女", getResources().getColor(R.color.life_color_text_1), true, v1 -> {
                tvsex.setKeyString("女");
            });
            builder.addItem("取消", getResources().getColor(R.color.life_color_main_1), true, v1 -> {
            });
            builder.build().show(getSupportFragmentManager());
        });

        // The address and education pickers follow the same pattern: one entry per array element
        // plus a cancel entry with no action.
        tvaddress.setOnClickListener(v -> {
            BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
            for (final String item : addressArray) {
                builder.addItem(item, getResources().getColor(R.color.life_color_text_1), true, v1 -> {
                    tvaddress.setKeyString(item);
                });
            }
            builder.addItem("取消", getResources().getColor(R.color.life_color_main_1), true, v1 -> {
            });
            builder.build().show(getSupportFragmentManager());
        });

        tveducational.setOnClickListener(v -> {
            BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
            for (final String item : educationalArray) {
                builder.addItem(item, getResources().getColor(R.color.life_color_text_1), true, v1 -> {
                    tveducational.setKeyString(item);
                });
            }
            builder.addItem("取消", getResources().getColor(R.color.life_color_main_1), true, v1 -> {
            });
            builder.build().show(getSupportFragmentManager());
        });
        // Re-evaluates the confirm button each time the watcher reports; only these five fields
        // gate it, so ID number and mail may stay empty.
        new EditWatchUtil(etaccount, etpassword, etname, etinputphone, etinputverification)
                .setOnCompleteListener(isCanSend -> {
                    getEditValue();
                    setBtnStatus(tvsure, StringUtil.isStrNotEmpty(userName, passWord, trueName, phoneNum,
                            verificationCode));
                });
        //注册
        tvsure.setOnClickListener(v -> {
            // Refreshes the snapshot so validation sees the latest text. Checks run in order and
            // stop at the first failure with a toast: password, phone format, ID format, mail
            // format, then real name.
            getEditValue();
            if (TextUtils.isEmpty(passWord)) {
                shortToast("密码不能为空");
                return;
            }
            // Phone, ID number and mail are checked for format only when filled; an empty value
            // passes here.
            if(!TextUtils.isEmpty(phoneNum) && !StringUtil.isPhone(phoneNum)){
                shortToast("手机号码格式不正确");
                return;
            }
            // The ID check applies only to card type "1"; a number passes if either the 15- or the
            // 18-character rule accepts it, and other card types skip it.
            if(TextUtils.equals("1",cardType) && !TextUtils.isEmpty(postCardNum) && !StringUtil.isIDCard15(postCardNum) && !StringUtil.isIDCard18(postCardNum)){
                shortToast("身份证格式不正确");
                return;
            }
            if(!TextUtils.isEmpty(mainValue) && !StringUtil.isMail(mainValue)){
                shortToast("邮箱格式不正确");
                return;
            }

            if (TextUtils.isEmpty(trueName)) {
                shortToast("请输入真实姓名");
                return;
            }
            gotoRegister();
        });
        //获取验证码
        tvgetverification.setOnClickListener(v -> {
            // Phone must be present and well formed before any dialog opens.
            getEditValue();
            if (TextUtils.isEmpty(phoneNum)) {
                shortToast("手机号不能为空");
                return;
            }

            if (!StringUtil.isPhone(phoneNum)) {
                shortToast("手机号码格式不正确");
                return;
            }
            // Closes a dialog that is still showing and drops it, so that later callbacks reach
            // only the new one.
            if (null != verificationCodeDialog && verificationCodeDialog.isShowing()) {
                verificationCodeDialog.dismiss();
                verificationCodeDialog = null;
            }
            // The dialog handles the image check: onImgVerifyceSuc passes its code to
            // getVerifyCode, and onConfirm shows the text and starts the countdown.
            verificationCodeDialog = new VerificationCodeDialog(RegisterActivity.this, phoneNum, false);
            verificationCodeDialog.setOnConfirmListener(new VerificationCodeDialog.OnConfirmListener() {
                @Override
                public void onImgVerifyceSuc(String code) {
                    getVerifyCode(code);
                }

                @Override
                public void onConfirm(String text) {
                    ToastUtils.showLong(text);
                    // 60000 ms with 1000 ms ticks gives about sixty ticks, each showing whole
                    // seconds left, e.g. 45999 ms shows "45s".
                    timer = new TimeCount(60000, 1000);
                    timer.start();
                }
            });
            verificationCodeDialog.show();
        });


        ivback.setOnClickListener(v -> finish());
        //去登录
        tvlogin.setOnClickListener(v -> {
            // Opens login and finishes, so back does not return to this form.
            LoginActivity.start(RegisterActivity.this);
            finish();
        });
        //证件类型
        tvCardType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in onActivityResult, which updates cardType, cardName and the
                // label.
                CardTypeActivity.start(RegisterActivity.this);
            }
        });
    }

    /**
     * Copies the text of seven fields into the string fields; callers run it before reading any of
     * them.
     */
    private void getEditValue() {
        userName = etaccount.getText().toString();
        passWord = etpassword.getText().toString();
        trueName = etname.getText().toString();
        phoneNum = etinputphone.getText().toString();
        verificationCode = etinputverification.getText().toString();
        postCardNum = etpostcard.getText().toString();
        mainValue = etmail.getText().toString();
    }


    /**
     * Plain image-check callbacks are empty; this screen acts only on the AEP and SMS paths below.
     */
    @Override
    public void onGetImgVerifySuc(ImgVerifyEntity data) {

    }

    @Override
    public void onGetImgVerifyFail(String msg) {

    }

    /**
     * AEP image-check results are forwarded to the current dialog, which shows the message.
     */
    @Override
    public void onGetAepImgVerifySuc(AepImgVerifyEntity data) {
        verificationCodeDialog.onGetAepVerifyCodeSuc(data.getRetDesc());
    }

    @Override
    public void onGetAepImgVerifyFail(String msg) {
        verificationCodeDialog.onGetAepVerifyCodeFail(msg);
    }

    /**
     * The SMS-code result reuses the dialog's AEP handlers, passing the entity's message or the
     * failure text.
     */
    @Override
    public void onGetVerifyCodeSuc(VerificationCodeEntity data) {
        verificationCodeDialog.onGetAepVerifyCodeSuc(data.getMsg());
    }

    @Override
    public void onGetVerifyCodeFail(String msg) {
        verificationCodeDialog.onGetAepVerifyCodeFail(msg);
    }


    private void gotoRegister() {
        // The presenter is created on the first submit and reused afterwards.
        if (mRegisterPresenter == null) {
            mRegisterPresenter = new RegisterPresenter(this, this);
        }
        // Passes the password through RSAUtil's hex encryption; the other values go as typed, with
        // cardName and cardType from the picker.
        mRegisterPresenter.publicRegister(userName, RSAUtil.getHexEncrypt(mContext, passWord), trueName,
                cardName, cardType, postCardNum, phoneNum, verificationCode);
    }

    @Override
    public void onRegisterSuc(RegisterResEntity data) {
        // The message is shown for every response; only code 1 moves on to login, and any other
        // code leaves the form open for correction.
        shortToast(data.getMsg());
        if (data.getCode() == 1) {
            LoginActivity.start(RegisterActivity.this);
            finish();
        }
    }

    @Override
    public void onRegisterFail(String msg) {
        shortToast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick updates the button after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Inner class so ticks can reach the request button; constructing it disables that button at
     * once.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            setBtnStatus(tvgetverification, false);
        }


        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 1999 ms left shows "1s".
            tvgetverification.setText((millisUntilFinished / 1000) + "s");
            if (millisUntilFinished / 1000 > 0) {
                tvgetverification.setClickable(true);
            }
        }

        /**
         * Restores the label and re-enables the button once the countdown ends.
         */
        public void onFinish() {
            tvgetverification.setText("获取验证码");
            setBtnStatus(tvgetverification, true);
        }
    }

    /**
     * Called from the dialog's image-check success; reads the phone straight from the field rather
     * than from the snapshot.
     */
    final void getVerifyCode(String code) {
        // The presenter is created once and reused for later code requests.
        if (mEduplatLoginPresenter == null) {
            mEduplatLoginPresenter = new EduplatLoginPresenter(this, this, "http://eduplat.example");
        }
        mEduplatLoginPresenter.getRegisterVerificationCode(etinputphone.getText().toString(), code);
    }

}
