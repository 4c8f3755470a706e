/*
 * Runs account-and-password sign-in guarded by an image captcha. On creation the screen prefills
 * the saved account (or, when none, the stored phone number) and saved password, then asks for an
 * API token. Only after the token arrives does it fetch a captcha for the typed account; that
 * callback stores the captcha key and draws the image. Tapping the image fetches a new one. Login
 * reads the latest captcha key, sends the RSA-encrypted password, and on success saves the login
 * flags and credentials, opens TabCatalogActivity and closes this screen.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetia.life.R;
import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.GetApiTokenEntity;
import com.pribetia.life.net.entity.LoginSucEntity;
import com.pribetia.life.net.listener.IGetApiTokenListener;
import com.pribetia.life.net.listener.ILoginListener;
import com.pribetia.life.net.presenter.GetApiTokenPresenter;
import com.pribetia.life.net.presenter.LoginPresenter;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.RSAUtil;
import com.pribetia.life.utils.StringUtil;
import com.pribetia.life.utils.ToastUtil;
import com.pribetia.life.views.widget.CustomEditText;
import com.pribetia.live.util.BztImageLoader;
import com.ytjojo.shadowlayout.ShadowLayout;

public class LoginActivity extends BaseActivity implements ILoginListener, IGetApiTokenListener {

    private CustomEditText loginedname;
    private ImageView ivusernameclean;
    private CustomEditText loginedpwd;
    private ImageView ivpasswordclean;
    private ImageView ivlogincentereye;
    private TextView tvforgetpassword;
    private TextView tvlogin;
    private LinearLayout tvotherlogin;
    private Button btnwx;
    private TextView tvPhoneLogin;
    private RelativeLayout rlthirdlogin;
    private ImageView ivback;
    private TextView tvregister;
    private TextView tvpasswordlogin;
    /**
     * True while the password is shown as plain text; changePasswordStatus reads it to choose the
     * new state, then flips it.
     */
    private boolean showPassword;
    private View ivbgview;
    private LinearLayout llcard;
    private ImageView ivImgVer;
    private CustomEditText etCaptcha;
    /**
     * Null until the first captcha arrives; each onGetCaptchaSuc replaces it, so login always
     * sends the key of the image on screen.
     */
    private String captchaKey;
    private ShadowLayout shadowLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_account_login);

        initView();
        initEvent();
    }

    public static void start(Context context){
        Intent intent = new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }

    private void initView(){
        showPassword = false;
        // Clears the login flag each time the screen opens; onLoginByUserId sets it back to 1 only
        // after a successful login.
        PreferencesUtils.setLoginFlag(this,0);
        ivImgVer = findViewById(R.id.iv_captcha);
        ivImgVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPresenter loginPresenter = new LoginPresenter(LoginActivity.this,LoginActivity.this,true);
                loginPresenter.getCaptcha(loginedname.getText().toString());
            }
        });
        etCaptcha = findViewById(R.id.et_captcha);
        ivbgview = findViewById(R.id.iv_bg_view);
        ivback = findViewById(R.id.iv_back);
        tvregister = findViewById(R.id.tv_register);
        tvpasswordlogin = findViewById(R.id.tv_password_login);
        loginedname = findViewById(R.id.login_edname);
        ivusernameclean = findViewById(R.id.iv_username_clean);
        loginedpwd = findViewById(R.id.login_edpwd);
        ivpasswordclean = findViewById(R.id.iv_password_clean);
        ivlogincentereye = findViewById(R.id.iv_login_center_eye);
        tvforgetpassword = findViewById(R.id.tv_forget_password);
        tvlogin = findViewById(R.id.tv_login);
        tvotherlogin = findViewById(R.id.tv_other_login);
        btnwx = findViewById(R.id.btn_wx);
        tvPhoneLogin = findViewById(R.id.tv_phone_login);
        rlthirdlogin = findViewById(R.id.rl_third_login);
        llcard = findViewById(R.id.ll_card);
        shadowLayout = findViewById(R.id.shadowLayout);
        String account = PreferencesUtils.getLoginAccount(this);
        // An empty saved account falls back to the stored phone number, so users of the phone
        // screen see their number here.
        if (TextUtils.isEmpty(account)){
            account = PreferencesUtils.getPhoneNum(this);
        }
        loginedname.setText(account);
        loginedpwd.setText(PreferencesUtils.getPassword(this));
        tvlogin.setOnClickListener(view -> {
            // Login runs only when StringUtil.isStrNotEmpty accepts both the account and password
            // text; otherwise a toast is shown and nothing is sent.
            if (!StringUtil.isStrNotEmpty(loginedname.getText().toString(),loginedpwd.getText().toString())){
                ToastUtil.showToast(LoginActivity.this,"账号密码不能为空");
            }else {
                login();
            }
        });

        // Starts the chain token, then captcha (via getApiTokenSuccess), so no captcha image or
        // key exists until the token call succeeds.
        new GetApiTokenPresenter(this,this).getApiToken();
    }

    private void initEvent(){
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginedname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear icon's space, so the field does not
                // shift as text appears or disappears.
                if (TextUtils.isEmpty(s.toString())){
                    ivusernameclean.setVisibility(View.INVISIBLE);
                }else{
                    ivusernameclean.setVisibility(View.VISIBLE);
                }
            }
        });


        loginedpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())){
                    ivpasswordclean.setVisibility(View.INVISIBLE);
                }else{
                    ivpasswordclean.setVisibility(View.VISIBLE);
                }
            }
        });

        ivlogincentereye.setOnClickListener(view -> {
            changePasswordStatus();
        });
        ivpasswordclean.setOnClickListener(view -> loginedpwd.setText(""));
        ivusernameclean.setOnClickListener(view -> loginedname.setText(""));
        tvregister.setOnClickListener(view -> {
            RegisterActivity.start(this);
        });
        tvforgetpassword.setOnClickListener(view -> {
            FindPassWordActivity.start(this, 0);
        });
        tvPhoneLogin.setOnClickListener(view -> {
            PhoneLoginActivity.start(this);
        });
    }

    /**
     * When the password is hidden, shows it with HideReturnsTransformationMethod and the open-eye
     * icon; otherwise masks it again with the closed-eye icon.
     */
    private void changePasswordStatus(){
        if (!showPassword){
            ivlogincentereye.setImageResource(R.mipmap.life_view_watch);
            loginedpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            ivlogincentereye.setImageResource(R.mipmap.life_icon_eye_close_dis);
            loginedpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end of the text after the display mode changes.
        loginedpwd.setSelection(loginedpwd.getText().toString().length());
        showPassword = !showPassword;
    }

    /**
     * 账号密码登录接口
     */
    private void login(){
        // The captcha is checked here, before the loading dialog, so an empty code returns early
        // without showing the dialog.
        if (TextUtils.isEmpty(etCaptcha.getText().toString())){
            shortToast("请输入验证码");
            return;
        }
        showLoadingDialog("登录中,请稍后...");
        LoginPresenter loginPresenter = new LoginPresenter(mContext,LoginActivity.this,true);
        // The password is encrypted with RSAUtil.getHexEncrypt before sending; the captcha code is
        // trimmed but the account is sent as typed.
        loginPresenter.externalLogin(loginedname.getText().toString(), RSAUtil.getHexEncrypt(mContext, loginedpwd.getText().toString()),captchaKey,etCaptcha.getText().toString().trim());
    }

    @Override
    public void onLoginByUserId(LoginSucEntity dto) {
        dismissLoadingDialog();
        PreferencesUtils.setFlagAutoLogin(this,true);
        PreferencesUtils.setLoginFlag(this,1);
        // The saved account and password are what initView prefills on the next visit.
        PreferencesUtils.setLoginAccount(LoginActivity.this,loginedname.getText().toString());
        PreferencesUtils.setPassword(LoginActivity.this,loginedpwd.getText().toString());
        TabCatalogActivity.start(LoginActivity.this);
        finish();
    }

    @Override
    public void onAepLoginFail(String msg) {
        dismissLoadingDialog();
        shortToast(msg);
    }

    @Override
    public void onGetCaptchaSuc(CaptchaEntity captchaEntity) {
        // The key must go with the matching image, so it is stored before the image is loaded.
        captchaKey = captchaEntity.getData().getCaptchaKey();
        // Builds a PNG data URI from the Base64 image so BztImageLoader can load it like a URL.
        String imgStr = "data:image/png;base64,"+ captchaEntity.getData().getImageBase();
        new BztImageLoader.Builder(this)
                .into(ivImgVer)
                .build().load(imgStr);
    }

    @Override
    public void getApiTokenSuccess(GetApiTokenEntity entity) {
        // A successful token call triggers the first captcha request.
        LoginPresenter loginPresenter = new LoginPresenter(LoginActivity.this,LoginActivity.this,true);
        loginPresenter.getCaptcha(loginedname.getText().toString());
    }

    @Override
    public void getApiTokenFailed(String msg) {
        dismissLoadingDialog();
        shortToast(msg);
    }
}
