/*
 * Hosts a web page in a CommonWebFragment and lets the page drive native behaviour by calling
 * named commands. Those commands open other screens, change toolbar state, pick pictures, upload
 * them and sign in from a scanned code. The commands are registered with the CommandsManager
 * singleton on every resume, and then the activity pushes refresh calls into the page through
 * loadJS. Photo uploads run one file at a time through a lazily created FileUploadApi whose
 * callback starts the next upload and finally posts the collected object ids through
 * CirclePresenter. An avatar upload instead hands its object id straight back to the page.
 */
package com.pribetia.life.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.basecomponent.utils.StatusBarUtil;
import com.pribetia.commonx.datadepot.FileUploadApi;
import com.pribetia.commonx.datadepot.ObjectIdFile;
import com.pribetia.life.R;
import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.constants.Constants;
import com.pribetia.life.net.entity.SignInEntity;
import com.pribetia.life.net.entity.UploadPhotoEntity;
import com.pribetia.life.net.listener.ISignInListener;
import com.pribetia.life.net.listener.IUploadPhotoListener;
import com.pribetia.life.net.presenter.CirclePresenter;
import com.pribetia.life.net.presenter.SignInPresenter;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.WebUrlUtils;
import com.pribetia.life.views.dialog.FilterActivity;
import com.pribetia.life.views.dialog.SelectDialog;
import com.pribetia.life.views.widget.SharePopWin;
import com.pribetia.live.util.AndroidBug5497Workaround;
import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.main.PicDataCallback;
import com.pribetia.sdk.bztwebview.CommonWebFragment;
import com.pribetia.sdk.bztwebview.command.Command;
import com.pribetia.sdk.bztwebview.command.CommandsManager;
import com.pribetia.sdk.bztwebview.command.ResultBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both presenter listener interfaces so upload and sign-in results come back here and
 * are relayed to the page or shown as toasts.
 */
public class CommonWebActivity extends BaseActivity implements IUploadPhotoListener, ISignInListener {
    private CommonWebFragment commonWebFragment;
    private String webUrl;
    private ImageView ivsearch,ivadback,ivshare;
    private LinearLayout toolbaractivityaddetail;
    private String searchUrl;
    private String activityCode;
    /**
     * Nothing here sets isShowSearch from the intent, so the search icon starts hidden and only
     * the showSearch command reveals it.
     */
    private boolean isShowShare = false, isShowSearch = false;;
    private FrameLayout flcommonweb;

    private FileUploadApi fileUploadApi;
    // Whether the upload currently in progress is an avatar change
    private boolean uploadingAvatar;
    /**
     * Object ids of the current photo batch, in upload order; cleared at the start of each batch.
     */
    private List<ObjectIdFile> myPhotoObjectIdList;
    private CirclePresenter uploadPhotoPresenter;

    /**
     * Index of the file now uploading and the size of the batch; the upload success callback
     * compares them to decide whether to continue.
     */
    private int currentUploadPhotoIndex = 0;
    private int currentChoosePhotoCount = 0;
    /**
     * Files picked by the uploadPhoto command; the same list is reused and cleared on each call of
     * that command.
     */
    private List<File> photoList;
    /**
     * Share values set by the showShare command; they stay null until the page sends them.
     */
    private String title, desc, shareUrl;
    private TextView tvPublish;
    private TextView tvwebtitle;
    /**
     * Only studyCircleStart puts this extra, so it is null when the activity is opened through
     * either start method.
     */
    private String circleCode;
    private SignInPresenter signInPresenter;

    private static final String CIRCLE_CODE = "circleCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_common_web);
        // initData must run first because initViews builds the fragment from webUrl, and
        // setPaddingSmart needs the toolbar field that initViews assigns.
        initData();
        initViews();
        StatusBarUtil.setPaddingSmart(this, toolbaractivityaddetail);
        initEvents();
    }

    private void initData() {
        webUrl = getIntent().getStringExtra("webUrl");
        circleCode = getIntent().getStringExtra(CIRCLE_CODE);
    }

    private void initViews() {
        AndroidBug5497Workaround.assistActivity((Activity)mContext);
        ivadback = (ImageView)findViewById(R.id.iv_ad_back);
        tvPublish = (TextView) findViewById(R.id.tv_publish);
        tvwebtitle = (TextView) findViewById(R.id.tv_web_title);
        ivsearch = (ImageView)findViewById(R.id.iv_search);
        ivshare = (ImageView)findViewById(R.id.iv_share);
        ivsearch.setVisibility(isShowSearch? View.VISIBLE:View.GONE);
        // Defaults to false, so only start(context, url, true) shows the share icon from the
        // outset; showShare can still reveal it later.
        isShowShare = getIntent().getBooleanExtra("isShowShare", false);
        ivshare.setVisibility(isShowShare? View.VISIBLE:View.GONE);
        toolbaractivityaddetail = (LinearLayout)findViewById(R.id.toolbar_activity_ad_detail);
        flcommonweb = (FrameLayout)findViewById(R.id.fl_common_web);
        setStatusBarFontIconDark(true);
        // The fragment replaces whatever fills fl_common_web; every later loadJS call goes through
        // this instance.
        commonWebFragment = CommonWebFragment.newInstance(webUrl);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_common_web, commonWebFragment).commit();

        initPresenter();
    }

    private void initPresenter() {
        signInPresenter = new SignInPresenter(mContext, this);
        // The activity is passed as the listener to both presenters, so their results reach the
        // four callback methods at the end of the class.
        uploadPhotoPresenter = new CirclePresenter(this, this);
    }

    protected void initEvents() {
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // circleCode is passed as is and is null unless studyCircleStart opened this
                // screen.
                PublishCircleActivity.startFromCircle(mContext, circleCode);
            }
        });
        ivadback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the search URL from the values showSearch stored. If the page never sent
                // them, string concatenation yields the literal text "activityCode=null".
                String searchWebUrl = WebUrlUtils.addParametersWithUrl(searchUrl, "activityCode=" + activityCode, "longlifesessionid4pad=" + PreferencesUtils.getAccount(CommonWebActivity.this));
                SearchWebActivity.start(CommonWebActivity.this, searchWebUrl);
            }
        });

        ivshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current share fields, though showPopuWindow only uses them when it
                // first builds the popup.
                showPopuWindow(title,desc,shareUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration repeats on every resume. The first argument is a value whose meaning
        // CommandsManager defines; this class only passes 0 or 1.
        CommandsManager.getInstance().registerCommand(0, titleUpdateCommand);
        CommandsManager.getInstance().registerCommand(0, showSearchCommand);
        CommandsManager.getInstance().registerCommand(0, showShareCommand);
        CommandsManager.getInstance().registerCommand(1, goLiveBack);
        CommandsManager.getInstance().registerCommand(1, deepBackCommand);
        CommandsManager.getInstance().registerCommand(1, goChangePassword);
        CommandsManager.getInstance().registerCommand(1, changeUserAvatar);
        CommandsManager.getInstance().registerCommand(1, playCourseVideo);
        CommandsManager.getInstance().registerCommand(1, showPublish);
        CommandsManager.getInstance().registerCommand(1, uploadPhoto);
        CommandsManager.getInstance().registerCommand(1, openLessonType);
        CommandsManager.getInstance().registerCommand(1, goAddNotes);
        CommandsManager.getInstance().registerCommand(1, loadFinish);
        CommandsManager.getInstance().registerCommand(1, goLoginCommand);
        CommandsManager.getInstance().registerCommand(1, loginTips);
        CommandsManager.getInstance().registerCommand(1, scanQRCode);

        // Runs on every resume, including a return from the screens the commands open, so the page
        // reloads its info and tab and gets the stored login-tip state again.
        commonWebFragment.getBaseWebView().loadJS("refreshInfo", null);
        commonWebFragment.getBaseWebView().loadJS("refreshTab", null);
        commonWebFragment.getBaseWebView().loadJS("loginTipsStatus", Constants.LOGIN_TIPS_STATUS);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed filter result is handled; data is read without a null check once the
        // request and result codes match.
        if (requestCode == FilterActivity.OPEN_FILTER && resultCode == FilterActivity.CONFIRM_FILTER && commonWebFragment.getBaseWebView() != null) {
            Map<String, Object> params = new HashMap<>();
            // Only keys the filter screen returned are forwarded, so a result with neither key
            // sends an empty map to refreshLesson.
            if (data.hasExtra("courseCategoryCode")) {
                params.put("courseCategoryCode", data.getStringExtra("courseCategoryCode"));
            }

            if (data.hasExtra("orgCode")) {
                params.put("orgCode", data.getStringExtra("orgCode"));
            }

            commonWebFragment.getBaseWebView().loadJS("refreshLesson", params);
        }
    }

    /**
     * When the page reports that it has loaded, the stored login-tip state is pushed to it again.
     */
    private final Command loadFinish = new Command() {
        @Override
        public String name() {
            return "loadFinish";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            if (commonWebFragment.getBaseWebView() != null) {
                commonWebFragment.getBaseWebView().loadJS("loginTipsStatus", Constants.LOGIN_TIPS_STATUS);
            }
        }
    };

    private final Command loginTips = new Command() {
        @Override
        public String name() {
            return "loginTips";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // JSON numbers from the page arrive as Double, and intValue truncates them, so 1.0
            // becomes 1. The value is kept in a shared constant that later loadJS calls read.
            Constants.LOGIN_TIPS_STATUS = ((Double)params.get("isHideTips")).intValue();
        }
    };

    private final Command goLoginCommand = new Command() {
        @Override
        public String name() {
            return "goLogin";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // A call without params does nothing. Otherwise the current page URL is saved in a
            // shared constant before the login screen opens.
            if (params == null){
                return;
            }

            if (commonWebFragment.getBaseWebView() != null) {
                Constants.CURRENT_OPEN_WEB_URL = commonWebFragment.getBaseWebView().getUrl();
            }

            LoginActivity.start(mContext);
        }
    };

    private final Command openLessonType = new Command() {
        @Override
        public String name() {
            return "openLessonType";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            String typeUrl = (String) params.get("typeUrl");
            // The filter screen's answer comes back through onActivityResult with OPEN_FILTER and
            // is forwarded to the page as refreshLesson.
            FilterActivity.start(CommonWebActivity.this, typeUrl);
        }
    };

    private final Command goAddNotes = new Command() {
        @Override
        public String name() {
            return "goAddNotes";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            String courseCode = (String) params.get("courseCode");
            String resCode = (String) params.get("resCode");
            PublishNoteActivity.start(CommonWebActivity.this, courseCode, resCode, 0L);
        }
    };

    private final Command titleUpdateCommand = new Command() {
        @Override
        public String name() {
            return "bzt_webview_update_title";
        }

        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // The title changes only when the page sends this key; other params leave it
            // unchanged.
            if (params.containsKey("bzt_webview_update_title_params_title")) {
                CommonWebActivity.this.updateTitle((String) params.get("bzt_webview_update_title_params_title"));
            }
        }
    };

    private final Command showSearchCommand = new Command() {
        @Override
        public String name() {
            return "showSearch";
        }

        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // The icon is shown before the null check, so a call without params reveals it but
            // keeps the earlier searchUrl and activityCode.
            ivsearch.setVisibility(View.VISIBLE);
            if (params == null){
                return;
            }
            searchUrl = (String) params.get("url");
            activityCode = (String) params.get("activityCode");
        }
    };

    private final Command showShareCommand = new Command() {
        @Override
        public String name() {
            return "showShare";
        }

        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // As with search, the icon is shown even without params, and the previous share values
            // are kept.
            ivshare.setVisibility(View.VISIBLE);
            if (params == null){
                return;
            }
           title = (String) params.get("title");
           desc = (String) params.get("desc");
           shareUrl = (String) params.get("shareUrl");

        }
    };

    private final Command goLiveBack = new Command() {
        @Override
        public String name() {
            return "back";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // The page must send some params object for "back" to close this screen.
            if (params == null){
                return;
            }

            finish();
        }
    };


    private final Command scanQRCode = new Command() {

        @Override
        public String name() {
            return "scanQRCode";
        }

        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // The course code the page expects; the scanned code must name the same course.
            String expCouCode = (String) params.get("courseCode");
            try {
                // Runs PicCommand action 3 on the current top activity. Its callback receives the
                // scan result, and any exception thrown while starting it is caught and printed.
                PicCommand.getInstance().handleAction(3, null,  ActivityUtils.getTopActivity(), new PicDataCallback() {
                    @Override
                    public void getPicData(Object obj) {
                        if (obj != null) {

                            // Login is checked before the code is parsed, so a logged-out user
                            // gets a toast and nothing is sent.
                            if (TextUtils.isEmpty(PreferencesUtils.getAccount(mContext))) {
                                ToastUtils.showShort("未登录，请登录后签到");
                                return;
                            }

                            String qrCode = obj.toString();
                            String courseCode = WebUrlUtils.getValueByName(qrCode, "courseCode");
                            int signInCourseNum;
                            try {
                                // A missing or non-numeric count, for example "abc", throws
                                // NumberFormatException and ends the sign-in silently; "3" becomes
                                // 3.
                                signInCourseNum = Integer.parseInt(WebUrlUtils.getValueByName(qrCode, "signInCourseNum"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                return;
                            }

                            // TextUtils.equals is null-safe, so if both codes are null they count
                            // as equal and sign-in goes ahead.
                            if (!TextUtils.equals(expCouCode, courseCode)) {
                                ToastUtils.showShort("课程不一致");
                                return;
                            }

                            // The outcome returns through signInSuccess or signInFailed.
                            signInPresenter.signIn(courseCode, signInCourseNum);

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private final Command deepBackCommand = new Command() {
        @Override
        public String name() {
            return "deepBack";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // The count arrives as a string, so "2" finishes the top activity twice. The top
            // activity is looked up again on each pass.
            String count = (String) params.get("count");
            int backTime = Integer.parseInt(count);
            for (int i = 0; i < backTime; i++) {
                BaseApplication.finishActivity(ActivityUtils.getTopActivity());
            }

        }
    };


    private final Command goChangePassword = new Command() {
        @Override
        public String name() {
            return "changePassword";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            if (params == null){
                return;
            }
            // The page must send some params object before the password screen opens.
            FindPassWordNoPhoneNumVerifyActivity.start(mContext, 1);

        }
    };

    private final Command changeUserAvatar = new Command() {
        @Override
        public String name() {
            return "changeAvatar";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            // The position chosen in the dialog selects PicCommand action 1 or 4; either result
            // goes to the avatar upload.
            new SelectDialog(mContext, new SelectDialog.ItemClickListener() {
                @Override
                public void onClick(int position) {
                    // Both choices send their result to the avatar path of uploadFile. On success,
                    // the page receives the object id through getAvatar. A gallery pick of several
                    // photos arrives as a list, and its first photo is the avatar.
                    PicCommand.getInstance().handleAction(position == 0 ? 1 : 4, 10, (Activity) mContext, new PicDataCallback() {
                        @Override
                        public void getPicData(Object obj) {
                            if(obj != null){
                                // The true flag makes the shared upload callback return the object
                                // id to the page rather than queue more photos.
                                uploadFile((File) (obj instanceof List ? ((List) obj).get(0) : obj), true);
                            }
                        }
                    });

                }
            }).show();
        }
    };


    private final Command playCourseVideo = new Command() {
        @Override
        public String name() {
            return "playCourseVideo";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            String courseCode = (String) params.get("courseCode");
            // courseType arrives as a JSON number (Double) and is truncated to int before being
            // passed on.
            int courseType = ((Double) params.get("courseType")).intValue();
            String resCode = (String) params.get("resCode");
            CourseVideoPlayActivity.start(CommonWebActivity.this, courseType, courseCode, resCode);
        }
    };

    private final Command showPublish = new Command() {
        @Override
        public String name() {
            return "showPublish";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            int flagJoin = ((Double) params.get("flagJoin")).intValue();
            // Only flagJoin equal to 1 shows the publish button; any other value hides it.
            tvPublish.setVisibility(flagJoin == 1 ? View.VISIBLE : View.GONE) ;
        }
    };


    /**
     * Opens the page with the share icon hidden and no circle code.
     */
    public static void start(Context context, String webUrl) {
        Intent starter = new Intent(context, CommonWebActivity.class);
        starter.putExtra("webUrl", webUrl);
        context.startActivity(starter);
    }



    /**
     * Adds the circle code that the publish button passes on.
     */
    public static void studyCircleStart(Context context, String webUrl, String circleCode) {
        Intent starter = new Intent(context, CommonWebActivity.class);
        starter.putExtra("webUrl", webUrl);
        starter.putExtra(CIRCLE_CODE, circleCode);
        context.startActivity(starter);
    }



    /**
     * Lets the caller show the share icon before the page asks for it.
     */
    public static void start(Context context, String webUrl, boolean isShowShare) {
        Intent starter = new Intent(context, CommonWebActivity.class);
        starter.putExtra("webUrl", webUrl);
        starter.putExtra("isShowShare", isShowShare);
        context.startActivity(starter);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the share popup window from outliving the activity.
        if (mSharePopWin != null){
            mSharePopWin.dismiss();
        }
    }

    private void showPopuWindow(String title, String desc, String shareUrl) {
        try {
            // The popup is anchored to the toolbar's first child view.
            ViewGroup rootView = (ViewGroup) findViewById(R.id.toolbar_activity_ad_detail);
            View mViewRoot = rootView.getChildAt(0);
            // The popup is built once, with the values passed on the first tap; later showShare
            // values do not reach an existing popup. Any exception is caught and printed.
            if (mSharePopWin == null) {
                SharePopWin.ShareParams shareParams = new SharePopWin.ShareParams();
                shareParams.setTitle(title);
                shareParams.setDesc(desc);
                shareParams.setUrl(shareUrl);
                mSharePopWin = new SharePopWin(mContext, shareParams);
            }

            mSharePopWin.show(mViewRoot);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    protected void updateTitle(String title) {
        // Formatting with "%s" turns a null title into the text "null".
        tvwebtitle.setText(String.format(Locale.CHINA, "%s", title));
    }

    /**
     * 上传头像或照片文件
     *
     * @param file
     */
    private void uploadFile(File file, boolean isChangeAvatar) {
        // The flag is set before the upload starts because one shared callback serves both avatar
        // and photo uploads and branches on it.
        showLoadingDialog(isChangeAvatar ? "正在上传头像，请稍等" : "正在上传照片，请稍等");
        uploadingAvatar = isChangeAvatar;
        // The API and its callback are created only once, using the account stored at that moment;
        // later calls reuse both.
        if (fileUploadApi == null) {
            fileUploadApi = new FileUploadApi(this, "http://cloud.example", null, PreferencesUtils.getAccount(this));
            fileUploadApi.setCloudUploadCallBack(new FileUploadApi.DataDepotCallBack() {
                @Override
                public void cloudUploadSuccess(int currentIndex, ObjectIdFile objectIdFile) {
                    dismissLoadingDialog();
                    if (uploadingAvatar)  {
                        // Avatar path: the uploaded object id is handed to the page's getAvatar
                        // function and the photo counters are left untouched.
                        commonWebFragment.webView.loadJS("getAvatar", objectIdFile.getObjectId());
                    } else {
                        // Photo path: with three photos, successes at indexes 0 and 1 start
                        // uploads of photoList[1] and photoList[2]. After the third success the
                        // index is 3, which is greater than 2, so the batch is posted.
                        currentUploadPhotoIndex++;
                        myPhotoObjectIdList.add(objectIdFile);
                        if (currentUploadPhotoIndex <= currentChoosePhotoCount - 1) {
                            // Reads the next file from photoList, the same list that uploadPhoto
                            // handed to the batch method.
                            fileUploadApi.cloudUpload(currentUploadPhotoIndex, photoList.get(currentUploadPhotoIndex));
                        } else {
                            try {
                                // Each entry becomes {pictureName, pictureUrl}, with the object id
                                // as the URL. The result arrives at uploadPhotoSuccess or
                                // uploadPhotoFailed.
                                JSONArray jsonArray = new JSONArray();
                                for (ObjectIdFile postsEntity : myPhotoObjectIdList) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("pictureName", postsEntity.getName());
                                    jsonObject.put("pictureUrl", postsEntity.getObjectId());
                                    jsonArray.put(jsonObject);
                                }
                                uploadPhotoPresenter.uploadPhoto(jsonArray.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void uploadFail(String errorMessage) {
                    // A failure ends the chain, so files after the failed one are never uploaded.
                    dismissLoadingDialog();
                    ToastUtils.showShort(errorMessage);
                }
            });
        }
        // Always index 0: this uploads a single avatar or the first file of a batch, and the
        // callback uploads the rest.
        fileUploadApi.cloudUpload(0, file);

    }


    /**
     * 上传文件
     *
     * @param localFiles 文件列表
     */
    private void uploadFile(List<File> localFiles) {
        // The counters reset before the empty check, and the stored object ids are only cleared
        // once at least one file exists.
        currentChoosePhotoCount = localFiles.size();
        currentUploadPhotoIndex = 0;
        if (myPhotoObjectIdList == null) {
            myPhotoObjectIdList = new ArrayList<>();
        }
        if (currentChoosePhotoCount == 0) {
            ToastUtils.showShort("请选择要上传的图片！");
            return;
        }
        myPhotoObjectIdList.clear();
        // Starts the chain with the first file; its success callback takes over from there.
        uploadFile(localFiles.get(0), false);
    }

    private final Command uploadPhoto = new Command() {
        @Override
        public String name() {
            return "uploadPhoto";
        }
        @Override
        public void exec(Context context, Map params, ResultBack callback) {
            if (photoList == null) {
                photoList = new ArrayList<>();
            }
            // The list is emptied before the dialog opens, so each command call starts a fresh
            // selection.
            photoList.clear();
            new SelectDialog(mContext, new SelectDialog.ItemClickListener() {
                @Override
                public void onClick(int position) {
                    if (position == 0) {
                        // Action 1 yields one File. If the result is not a File, the list stays
                        // empty and the batch method shows its "select images" toast.
                        PicCommand.getInstance().handleAction(1, 10, (Activity) mContext, new PicDataCallback() {
                            @Override
                            public void getPicData(Object obj) {
                                if (obj instanceof File) {
                                    photoList.add((File) obj);
                                }
                                uploadFile(photoList);
                            }
                        });
                    } else {
                        // The gallery picker may return a single File or a List, and both are
                        // added before the batch starts.
                        PicCommand.getInstance().choosePic((Activity) mContext, 6, 10, new PicDataCallback() {
                            @Override
                            public void getPicData(Object obj) {
                                if (obj instanceof File) {
                                    photoList.add((File) obj);
                                } else if (obj instanceof List && obj != null) {
                                    photoList.addAll((List<File>) obj);
                                }
                                uploadFile(photoList);
                            }
                        });
                    }
                }
            }).show();
        }
    };




    @Override
    public void uploadPhotoSuccess(UploadPhotoEntity uploadPhotoEntity) {
        // Once the photo records are saved, the page reloads its info so the new pictures appear.
        commonWebFragment.getBaseWebView().loadJS("refreshInfo", null);
    }

    @Override
    public void uploadPhotoFailed(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void signInSuccess(SignInEntity signInEntity) {
        ToastUtils.showShort("签到成功");
        // After a sign-in succeeds, the page is told to refresh its sign-in state.
        commonWebFragment.getBaseWebView().loadJS("refreshSignIn", null);
    }

    @Override
    public void signInFailed(String failed) {
        ToastUtils.showShort(failed);
    }
}
