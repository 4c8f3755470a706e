/*
 * Lets a logged-in user set a new password by giving the old one. The confirm button stays
 * disabled until EditWatchUtil's callback reports the three fields complete. A tap checks that the
 * two new entries match, then sends both passwords, each passed through RSAUtil.getHexEncrypt,
 * with the stored access token. The loading dialog covers the request and both callbacks dismiss
 * it; on success the screen shows the response message and closes.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.pribetia.life.R;
import com.pribetia.life.constants.Constants;
import com.pribetia.life.net.entity.ChangePwdNoPhoneVerifyEntity;
import com.pribetia.life.net.listener.IChangePwdNoPhoneVerifyListener;
import com.pribetia.life.net.presenter.EduplatLoginPresenter;
import com.pribetia.life.utils.EditWatchUtil;
import com.pribetia.life.utils.RSAUtil;
import com.pribetia.life.utils.StringUtil;

/**
 * Changes the logged-in user's password with the old one, without a phone code: the page's
 * changePassword command opens it.
 */
public class FindPassWordNoPhoneNumVerifyActivity extends BaseActivity implements IChangePwdNoPhoneVerifyListener {

    private static final String CHANGE_TYPE = "changeType";
    private EditText etpwdold, etpwdnew, etpwdnewconfirm;
    private TextView tvsure;
    private EduplatLoginPresenter mEduplatLoginPresenter;

    /**
     * @param type 1*修改密码
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, FindPassWordNoPhoneNumVerifyActivity.class);
        intent.putExtra(CHANGE_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_modify_pwd);
        setStatusBarFontIconDark(true);
        etpwdold = findViewById(R.id.et_pwd_old);
        etpwdnew = findViewById(R.id.et_pwd_new);
        etpwdnewconfirm = findViewById(R.id.et_pwd_new_confirm);
        tvsure = findViewById(R.id.tv_sure);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Starts disabled; after this, only the watcher's callback turns it on or off.
        setBtnStatus(tvsure, false);
        new EditWatchUtil(etpwdold, etpwdnew, etpwdnewconfirm).setOnCompleteListener(status -> setBtnStatus(tvsure, status));
        tvsure.setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        String newPwd = etpwdnew.getText().toString();
        // A mismatch stops here with a toast and sends nothing.
        if (!StringUtil.isStrEquals(newPwd, etpwdnewconfirm.getText().toString())) {
            shortToast("密码输入不一致");
            return;
        }
        if (mEduplatLoginPresenter == null) {
            // Built on the first tap and reused for later attempts.
            mEduplatLoginPresenter = new EduplatLoginPresenter(this, this, "http://portal.example");
        }
        showLoadingDialog();
        mEduplatLoginPresenter.changePwdNoPhoneVerify(RSAUtil.getHexEncrypt(mContext, etpwdold.getText().toString()),
                RSAUtil.getHexEncrypt(mContext, newPwd), Constants.UserAccessToken);
    }

    @Override
    public void onChangePwdSuc(ChangePwdNoPhoneVerifyEntity changePwdNoPhoneVerifyEntity) {
        dismissLoadingDialog();
        // The message comes from the response entity. On failure the received message is shown and
        // the screen stays open for another try.
        shortToast(changePwdNoPhoneVerifyEntity.getMsg());
        finish();
    }

    @Override
    public void onChangePwdFail(String msg) {
        dismissLoadingDialog();
        shortToast(msg);
    }
}
