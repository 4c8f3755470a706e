/*
 * Shows a full-screen dialog whose WebView loads a homework page for a test. Depending on the
 * QueType in the fragment's arguments, the page is either for answering or for previewing results.
 * newInstance stores the live type, test code and test id, and setQueType stores the mode;
 * onAttach reads all four back from the arguments. onCreateDialog binds the views, sets up the
 * WebView and its JavaScript bridge, and loads the URL. The WebViewClient then toggles a loading
 * spinner and shows the title bar's submit text only in answering mode. Submitting runs a
 * JavaScript call in the page, and the page calls JsInterface back to close the dialog.
 */
package com.pribetia.live.views.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.util.commonWebView.ObserveWebView;
import com.pribetia.live.util.commonWebView.WebViewUtils;
import com.pribetia.live.views.widget.BztTitleBar;
import com.pribetia.live.views.widget.LVCircularJump;

public class AnswerCardFragment extends BaseDialogFragment {

    private int liveType;
    private String testCode;
    private int testId;
    private static final String LIVE_TYPE = "liveType";
    private static final String TEST_CODE = "testCode";
    private static final String TEST_ID = "testId";
    private static final String SCREEN_MODE = "screen_mode";
    /**
     * Stays null unless setQueType was called before attach; when it is null, onCreateDialog loads
     * neither page.
     */
    private QueType mQueType;

    @BindView(R2.id.web_answer_card)
    ObserveWebView webAnswerCard;
    @BindView(R2.id.lv_loading)
    LVCircularJump lvLoading;
    @BindView(R2.id.title_bar_work)
    BztTitleBar titleBarWork;


    /**
     * The screen mode is not stored here, so callers set it with setQueType before the fragment is
     * shown, or onAttach reads null.
     */
    public static AnswerCardFragment newInstance(long roomId, int liveType, String testCode, int testId) {
        AnswerCardFragment answerCardFragment = new AnswerCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LIVE_TYPE, liveType);
        bundle.putString(TEST_CODE, testCode);
        bundle.putInt(TEST_ID, testId);
        answerCardFragment.setArguments(bundle);
        return answerCardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Relies on the arguments set by newInstance; a missing int key reads as 0, and a missing
        // string or serializable key reads as null.
        liveType = getArguments().getInt(LIVE_TYPE);
        testCode = getArguments().getString(TEST_CODE);
        testId = getArguments().getInt(TEST_ID);
        mQueType = (QueType) getArguments().getSerializable(SCREEN_MODE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BztLiveTransparentStyleBottom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Dialog标题
        dialog.setContentView(R.layout.bzt_live_dialog_answer_card);
        // Binding against the dialog finds the views in the content view just set, and must come
        // before initView, which uses those fields.
        ButterKnife.bind(this, dialog);
        dialog.setCanceledOnTouchOutside(false); // 外部点击不取消
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // MATCH_PARENT in both directions, together with centred gravity, makes the dialog
            // fill the window.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        // initView runs before either page is loaded, so the WebView settings and the JavaScript
        // bridge are in place when loadUrl runs.
        initView();
        initData();

        if (mQueType == QueType.QUE) { //如果是做习题
            showQueCard();
        } else if (mQueType == QueType.ANSWER) {
            showAnswer();
        }

        // Each page start shows the spinner and hides the right-hand text, and each finish hides
        // the spinner again. The right-hand text reappears as the submit label only in QUE mode,
        // so it cannot be tapped while a page is still loading.
        webAnswerCard.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                lvLoading.stopAnim();
                lvLoading.setVisibility(View.GONE);


                if (mQueType == QueType.QUE) {
                    titleBarWork.setRightText("提交");
                    titleBarWork.setRightTextVisible(true);
                } else {
                    titleBarWork.setRightTextVisible(false);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                lvLoading.setVisibility(View.VISIBLE);
                lvLoading.startAnim();
                titleBarWork.setRightTextVisible(false);

            }

        });
        return dialog;
    }

    private void initData() {

    }

    public class JsInterface {
        @JavascriptInterface
        public void submitSuccess() {
            getActivity().runOnUiThread(() -> {
               dismiss();
            });
        }
    }

    /**
     * QUE loads the answering route and shows the submit button; ANSWER loads the previewResult
     * route without it.
     */
    public enum QueType {
        QUE, ANSWER;
    }

    private void initView() {
        WebViewUtils webViewUtils = new WebViewUtils(getActivity());
        webViewUtils.initWebView(webAnswerCard);
        webViewUtils.addJsMethodObject(new JsInterface());
        titleBarWork.setRightTextVisible(false);
        // Submitting is also gated here, so a tap does nothing unless the mode is QUE.
        titleBarWork.setRightTextListener((v) -> {
            if (mQueType == QueType.QUE)
                submit();
        });
        titleBarWork.setLeftTextListener((v)->{
                dismiss();
        });
    }

    private String url;

    /**
     * Returns a suffix that starts with '&' so it can follow the test parameters. Each value is
     * percent-encoded; for example, a user name "A B" becomes "A%20B".
     */
    private String getBaseUserInfo() {
        String url = "&userCode=" + encodeParam(UserInfoUtil.getInstance(getActivity()).getUser().getUser().getUserCode())
                + "&userName=" + encodeParam(UserInfoUtil.getInstance(getActivity()).getUser().getUser().getUserName())
                + "&partnerId=" + encodeParam(LiveSettingConfig.getInstance().getPartnerId())
                + "&appKey=" + encodeParam(LiveSettingConfig.getInstance().getAppKey())
                + "&joinCode=" + encodeParam(LiveSettingConfig.getInstance().getJoinCode());
        return url;
    }

    private static String encodeParam(Object value) {
        // String.valueOf turns a null value into the text "null", so a missing value is sent as
        // that word rather than dropped.
        return Uri.encode(String.valueOf(value));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the WebView frees its resources, and nulling the field makes showAnswer's
        // null check skip loading afterwards.
        if (webAnswerCard != null) {
            webAnswerCard.destroy();
            webAnswerCard = null;
        }
    }

    @Override
    public void dismissCommitDialog() {
        // The base class calls this when the live session ends, and it may arrive when the
        // fragment is not added. The guard prevents that case, and onCancel leads to dismiss in
        // the base class.
        if (isAdded() && getDialog() != null) {
            onCancel(getDialog());
        }
    }

    public void showQueCard() {

        // Example: with base B, testCode T1, testId 5 and room 9, the URL is
        // B/client4phone/doHomework.html#/?testCode=T1&testId=5&roomId=9&userCode=… and so on. The
        // room id comes from LiveClassRoomManager.
        url = LiveSettingConfig.getInstance().getBaseUrl() + "/client4phone/doHomework.html#/?testCode=" + testCode + "&testId=" + testId + "&roomId=" + LiveClassRoomManager.getInstance().getRoomId() + getBaseUserInfo();
        if (!TextUtils.isEmpty(url))
            webAnswerCard.loadUrl(url);
    }

    public void showAnswer() {
        // Uses the same query as showQueCard, but the hash route is previewResult, which opens the
        // result view.
        url = LiveSettingConfig.getInstance().getBaseUrl() + "/client4phone/doHomework.html#/previewResult?testCode=" + testCode + "&testId=" + testId + "&roomId=" + LiveClassRoomManager.getInstance().getRoomId() + getBaseUserInfo();
        if (!TextUtils.isEmpty(url) && webAnswerCard != null)
            webAnswerCard.loadUrl(url);
    }

    public void submit() {
        // Runs the page's submitHomework with the argument '1'. On success the page is expected to
        // call JsInterface.submitSuccess, which closes the dialog.
        webAnswerCard.loadUrl("javascript:submitHomework('1')");
    }

    public void autoSubmit() {
        // Calls submitHomework with no argument, unlike the manual submit that passes '1'; how the
        // two cases differ is up to the page.
        webAnswerCard.loadUrl("javascript:submitHomework()");
    }

    public void setQueType(QueType mQueType) {
        // onAttach overwrites the field from the arguments, so the mode is also written there to
        // survive attach.
        this.mQueType = mQueType;
        if (getArguments() != null) {
            getArguments().putSerializable(SCREEN_MODE, mQueType);
        }
    }
}
