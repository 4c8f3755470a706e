/*
 * Hosts a web page in a lazily loaded tab, with an optional search bar above it, and answers the
 * page's named commands with native screens, pickers and dialogs. onAttach reads the URL and bar
 * flag, onCreateView builds the views and listeners once, and lazyData then creates the child web
 * fragment and registers every Command with CommandsManager. Each Command reads its arguments from
 * a map, starts an activity or a PicCommand action, and for most of them reports back through
 * ResultBack. The search dropdown, the search field and the scan button share the fields
 * searchType, webviewFragment and the stored account. onResume and setUserVisibleHint push refresh
 * or clear calls into the page.
 */
package com.pribetia.life.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.basecomponent.widgets.BottomMenuListDialog;
import com.pribetia.basecomponent.widgets.BztTitleBar;
import com.pribetia.life.R;
import com.pribetia.life.command.GoStudyCircleCommand;
import com.pribetia.life.net.entity.SignInEntity;
import com.pribetia.life.net.listener.ISignInListener;
import com.pribetia.life.net.presenter.SignInPresenter;
import com.pribetia.life.utils.MapCheckUtil;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.WebUrlUtils;
import com.pribetia.life.views.activity.AlbumDetailActivity;
import com.pribetia.life.views.activity.AppraisalContentActivity;
import com.pribetia.life.views.activity.CommonPdfViewerActivity;
import com.pribetia.life.views.activity.CommonWebActivity;
import com.pribetia.life.views.activity.LiveExhibitionActivity;
import com.pribetia.life.views.activity.LoginActivity;
import com.pribetia.life.views.activity.SettingActivity;
import com.pribetia.life.views.widget.ClickLinearLayout;
import com.pribetia.live.util.AndroidBug5497Workaround;
import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.main.PicDataCallback;
import com.pribetia.picsdk.utils.StatusBarUtil;
import com.pribetia.sdk.bztwebview.basefragment.BaseWebViewFragment;
import com.pribetia.sdk.bztwebview.command.Command;
import com.pribetia.sdk.bztwebview.command.CommandsManager;
import com.pribetia.sdk.bztwebview.command.ResultBack;
import com.google.gson.internal.LinkedTreeMap;
import com.socks.library.KLog;

import fj.dropdownmenu.lib.pojo.DropdownItemObject;
import fj.dropdownmenu.lib.utils.DropdownUtils;
import fj.dropdownmenu.lib.view.DropdownButton;
import fj.dropdownmenu.lib.view.DropdownColumnView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe: 通用webfragment
 */


public class CommonWebFragment extends LazyBaseFragment implements ISignInListener {

    public static boolean isChangedPwd = false;
    private DropdownButton mDropdownButton;
    private DropdownColumnView mDropdownColumnView;
    private EditText etSearchKeyword;
    /**
     * Search type put into every search URL; it starts at 10 and is replaced by the id of the
     * dropdown item the user picks (0, 20 or 30).
     */
    private int searchType = 10;
    /**
     * Child web fragment; it stays null until lazyData runs, so every method that calls loadJS on
     * its webView checks it first.
     */
    BaseWebViewFragment webviewFragment;
    private BztTitleBar bztTitleBar;
    private ImageView ivSearchWatch;
    private boolean isShowSearchBar;
    private ImageView ivScan;
    private View mask;
    private String url;
    private FrameLayout frameLayout;
    private SignInPresenter signInPresenter;
    /**
     * Volatile because the fixedTab and clearTab commands write it, and other code reads it
     * through isFixedTab(); it starts as true.
     */
    private volatile boolean isFixedTab = true;
    private ClickLinearLayout llDropSearch;
    private DropdownUtils dropdownUtils;
    /**
     * Reports whether the page last asked for a fixed tab (true) or a cleared one (false).
     */
    public boolean isFixedTab() {
        return isFixedTab;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        // The view is built only once and kept in a field, so returning to the tab reuses the same
        // hierarchy and the listeners are not attached twice. The order matters: initViews finds
        // the mask, dropdown and search views that initSortType and initEvent then use.
        if (view == null) {
            // Inflated with no parent, so the root layout params from the XML are not applied to a
            // container here.
            view = LayoutInflater.from(mContext).inflate(R.layout.life_webview_type, null);
            initViews(view);
            initSortType();
            initEvent();
            // Casts mContext to Activity, so the fragment must be hosted by an Activity context.
            AndroidBug5497Workaround.assistActivity(((Activity) mContext));
        }
        return view;
    }

    private View view;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (view != null) {
                hideSoftInput(view.getWindowToken());
            }
            clearInfo();

        }
    }

    //当未登录的情况下
    private void clearInfo() {
        if (webviewFragment != null && webviewFragment.webView != null) {
            if (TextUtils.isEmpty(PreferencesUtils.getAccount(mContext))) {
                webviewFragment.webView.loadJS("clearInfo", null);
            }
        }

    }

    @Override
    public void lazyData() {
        initWebView();
        registerCommand();
    }

    /**
     * The argument keys "url" and "isShowSearchBar" must match the keys that onAttach reads back.
     */
    public static CommonWebFragment newInstance(String url, boolean isShowSearchBar) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("isShowSearchBar", isShowSearchBar);
        CommonWebFragment fragment = new CommonWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // Arguments are read in onAttach so that url and isShowSearchBar are already set when
        // onCreateView calls initViews. A fragment made without newInstance has no arguments
        // bundle.
        this.url = arguments.getString("url");
        // The search bar is hidden unless the flag was passed as true.
        this.isShowSearchBar = arguments.getBoolean("isShowSearchBar", false);
    }

    /**
     * Binds a DropdownUtils to the mask view, and the callback closes the dropdown through
     * injectFragmentViews. The single-row list holds three items with ids 0, 20 and 30, and
     * choosing one stores its id in searchType. For example, choosing the item with id 30 makes
     * the next search URL carry type=30.
     */
    private void initSortType() {
        dropdownUtils = new DropdownUtils();
        dropdownUtils.init(getActivity(), mask, () -> {
            injectFragmentViews();
        });

        List<DropdownItemObject> drawer = new ArrayList<>();
        // Inserting at index 0 of an empty list is the same as appending, so the order of the list
        // is 0, 20, 30.
        drawer.add(0, new DropdownItemObject(0, "活动", "活动"));
        drawer.add(new DropdownItemObject(20, "线上课程", "线上"));
        drawer.add(new DropdownItemObject(30, "线下课程", "线下"));
        mDropdownColumnView.setSingleRow(item -> this.searchType = item.id).setSingleRowList(drawer, 0).setButton(mDropdownButton, dropdownUtils).show(dropdownUtils);
    }

    /**
     * Closes the dropdown: hides the mask and the column, unchecks the button, and clears pending
     * animations so the hidden views do not keep animating.
     */
    private void injectFragmentViews() {
        mask.setVisibility(View.GONE);
        mask.clearAnimation();
        mDropdownButton.setChecked(false);
        mDropdownColumnView.setVisibility(View.GONE);
        mDropdownColumnView.clearAnimation();

    }

    /**
     * The presenter takes this fragment as its listener, so sign-in results arrive in
     * signInSuccess and signInFailed. The search bar row is always looked up, even when hidden,
     * because fixedTab and clearTab call setFixed on it.
     */
    private void initViews(View v) {
        signInPresenter = new SignInPresenter(mContext, this);
        ivSearchWatch = (ImageView) v.findViewById(R.id.iv_search_watch);
        mDropdownButton = (DropdownButton) v.findViewById(R.id.btn_search_type);
        etSearchKeyword = (EditText) v.findViewById(R.id.et_search_keyword);
        mDropdownColumnView = (DropdownColumnView) v.findViewById(R.id.dcv_search_type);
        ivScan = (ImageView) v.findViewById(R.id.iv_scan);
        mask = v.findViewById(R.id.mask);
        frameLayout = v.findViewById(R.id.frame_layout);
        llDropSearch = v.findViewById(R.id.ll_drop_search);
        StatusBarUtil.setPaddingSmart(getActivity(), llDropSearch);
        if (isShowSearchBar) {
            llDropSearch.setVisibility(View.VISIBLE);
        } else {
            llDropSearch.setVisibility(View.GONE);
        }

    }

    /**
     * When both the URL and the stored account are non-empty, adds a "longlifesessionid4pad"
     * parameter holding the account and writes the result back into the url field. With no
     * account, the page loads the plain URL.
     */
    private void initWebView() {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(PreferencesUtils.getAccount(mContext))) {
            url = WebUrlUtils.addParametersWithUrl(url, "longlifesessionid4pad=" + PreferencesUtils.getAccount(mContext));
        }
        webviewFragment = null;
        // The old reference is dropped and a new SDK web fragment is made for the current url.
        webviewFragment = com.pribetia.sdk.bztwebview.CommonWebFragment.newInstance(url);
        // Replaces whatever sits in frame_layout. commitAllowingStateLoss lets the commit run even
        // after the state has been saved, at the cost of the change being lost if the state is
        // restored.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_layout, webviewFragment).commitAllowingStateLoss();
    }

    private void initEvent() {
        // Scan button: runs PicCommand action 3, the same code sweepCodeCommand uses, and treats
        // the result text as a list of name/value pairs from which it takes courseCode and
        // signInCourseNum for a sign-in request.
        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PicCommand.getInstance().handleAction(3, null, getActivity(), new PicDataCallback() {
                        @Override
                        public void getPicData(Object outputData) {
                            if (outputData != null) {
                                // Sign-in needs a stored account. Without one, the user gets a
                                // toast and no request is sent.
                                if (TextUtils.isEmpty(PreferencesUtils.getAccount(mContext))) {
                                    ToastUtils.showShort("未登录，请登录后签到");
                                    return;
                                }
                                try {
                                    String data = outputData.toString();
                                    String courseCode = WebUrlUtils.getValueByName(data, "courseCode");
                                    // Integer.parseInt throws NumberFormatException when the value
                                    // is missing or not numeric. That exception is caught below,
                                    // so no sign-in request is sent.
                                    int signInCourseNum = Integer.parseInt(WebUrlUtils.getValueByName(data, "signInCourseNum"));
                                    signInPresenter.signIn(courseCode, signInCourseNum);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        etSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts only to the keyboard's search action. Empty or whitespace-only input
                // shows a toast, and every branch returns false, so the editor's default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(etSearchKeyword.getText()) || TextUtils.isEmpty(etSearchKeyword.getText().toString().trim())) {
                        ToastUtils.showShort("搜索内容不能为空！");
                        return false;
                    }

                    // Builds the search page URL from type, keyword and session. The keyword is
                    // trimmed and then escaped, so with searchType 20 and input "  art  " the URL
                    // gets type=20 and the escaped form of "art".
                    String searchUrl = WebUrlUtils.addParametersWithUrl("http://school.example/wap_longlife/index.html#/search",
                            "type=" + searchType,
                            "keyword=" + WebUrlUtils.escapeValue(etSearchKeyword.getText().toString().trim()),
                            "longlifesessionid4pad=" + PreferencesUtils.getAccount(mContext));
                    CommonWebActivity.start(mContext, searchUrl);

                    return false;
                }
                return false;
            }
        });
        // Swaps the icon next to the field on every edit. Non-empty text shows a clear icon that
        // empties the field; empty text shows the search icon, which launches a search.
        etSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(etSearchKeyword.getText())) {
                    ivSearchWatch.setImageResource(R.mipmap.life_icon_res_search_clear);
                    ivSearchWatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting the text to "" fires afterTextChanged again, which takes the
                            // else branch and restores the search icon and its listener.
                            etSearchKeyword.setText("");

                        }
                    });

                } else {
                    ivSearchWatch.setImageResource(R.mipmap.life_icon_search);
                    ivSearchWatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This listener is set only when the field is empty, so the keyword
                            // sent is the empty string.
                            String searchUrl = WebUrlUtils.addParametersWithUrl("http://school.example/wap_longlife/index.html#/search",
                                    "type=" + searchType,
                                    "keyword=" + WebUrlUtils.escapeValue(etSearchKeyword.getText().toString()),
                                    "longlifesessionid4pad=" + PreferencesUtils.getAccount(mContext));
                            CommonWebActivity.start(mContext, searchUrl);


                        }
                    });
                }

            }
        });

        // Initial listener, used until the first edit replaces it. It launches a search with the
        // current text untrimmed and without the emptiness check of the keyboard path.
        ivSearchWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchUrl = WebUrlUtils.addParametersWithUrl("http://school.example/wap_longlife/index.html#/search",
                        "type=" + searchType,
                        "keyword=" + WebUrlUtils.escapeValue(etSearchKeyword.getText().toString()),
                        "longlifesessionid4pad=" + PreferencesUtils.getAccount(mContext));
                CommonWebActivity.start(mContext, searchUrl);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webviewFragment!=null&&webviewFragment.webView!=null){
            webviewFragment.webView.loadJS("refreshTab", null);
            webviewFragment.webView.loadJS("refreshInfo", null);
        }
        CommandsManager.getInstance().registerCommand(1, goLogOutCommand);
    }

    /**
     * Registers each command with the same first argument, 1. The page finds a command by its
     * name(); GoStudyCircleCommand is a shared instance rather than a field of this fragment.
     */
    private void registerCommand() {
        CommandsManager.getInstance().registerCommand(1, choosePhotoCommand);
        CommandsManager.getInstance().registerCommand(1, takePhotoCommand);
        CommandsManager.getInstance().registerCommand(1, editPhotoCommand);
        CommandsManager.getInstance().registerCommand(1, chooseFileCommand);
        CommandsManager.getInstance().registerCommand(1, sweepCodeCommand);
        CommandsManager.getInstance().registerCommand(1, downloadFileCommand);
        CommandsManager.getInstance().registerCommand(1, goDetailCommand);
        CommandsManager.getInstance().registerCommand(1, goMapCommand);
        CommandsManager.getInstance().registerCommand(1, goBroadcastCommand);
        CommandsManager.getInstance().registerCommand(1, goSelectionCommand);
        CommandsManager.getInstance().registerCommand(1, goLiveCommand);
        CommandsManager.getInstance().registerCommand(1, goLogOutCommand);
        CommandsManager.getInstance().registerCommand(1, openFileCommand);
        CommandsManager.getInstance().registerCommand(1, goLoginCommand);
        CommandsManager.getInstance().registerCommand(1, fixedTab);
        CommandsManager.getInstance().registerCommand(1, clearTab);
        CommandsManager.getInstance().registerCommand(1, goSetting);
        CommandsManager.getInstance().registerCommand(1, GoStudyCircleCommand.getInstance());


    }

    /**
     * Opens the settings screen. It ignores the arguments and sends no reply.
     */
    private final Command goSetting = new Command() {
        @Override
        public String name() {
            return "goSetting";
        }

        @Override
        public void exec(Context context, Map map, ResultBack resultBack) {
            SettingActivity.start(mContext);

        }
    };
    /**
     * Runs PicCommand action 1 and answers only when output is non-null, so a cancelled action
     * gets no reply. The page's "callback" name is echoed back so it can route the result, and
     * "imgByte" is added only when the output is a byte array.
     */
    private final Command takePhotoCommand = new Command() {
        @Override
        public String name() {
            return "takePhotoCommand";
        }

        @Override
        public void exec(Context context, Map args, final ResultBack resultBack) {
            final String callbackName = (String) args.get("callback");
            PicCommand.getInstance().handleAction(1, null, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    if (outputData != null) {
                        Map backMap = new HashMap();
                        if (outputData instanceof byte[]) {
                            backMap.put("imgByte", outputData);
                        }
                        backMap.put("callback", callbackName);
                        resultBack.onResult(1, name(), backMap);

                    }
                }
            });
        }
    };

    /**
     * Calls choosePic with the fixed values 1 and 30. The reply has the same shape as
     * takePhotoCommand: the callback name, plus "imgByte" when the output is a byte array.
     */
    private final Command choosePhotoCommand = new Command() {
        @Override
        public String name() {
            return "choosePhotoCommand";
        }

        @Override
        public void exec(Context context, Map args, final ResultBack resultBack) {
            final String callbackName = (String) args.get("callback");
            PicCommand.getInstance().choosePic((Activity) context, 1, 30, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    if (outputData != null) {
                        Map backMap = new HashMap();
                        if (outputData instanceof byte[]) {
                            backMap.put("imgByte", outputData);
                        }
                        backMap.put("callback", callbackName);
                        resultBack.onResult(1, name(), backMap);
                    }
                }
            });
        }
    };

    /**
     * Runs action 3 and shows the raw result in a toast through runOnUiThread, because the
     * callback thread is not known here. The reply uses a single space as its name instead of
     * name(), and passes the output object itself rather than a map.
     */
    private final Command sweepCodeCommand = new Command() {
        @Override
        public String name() {
            return "sweepCodeCommand";
        }

        @Override
        public void exec(Context context, Map args, final ResultBack resultBack) {
            PicCommand.getInstance().handleAction(3, null, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    if (outputData != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "args: " + outputData.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        resultBack.onResult(1, " ", outputData);
                    }
                }
            });
        }
    };

    /**
     * Runs action 2, shows the raw output in a toast without switching threads, and replies with
     * that output object.
     */
    private final Command editPhotoCommand = new Command() {
        @Override
        public String name() {
            return "editPhotoCommand";
        }

        @Override
        public void exec(Context context, Map args, final ResultBack resultBack) {
            PicCommand.getInstance().handleAction(2, null, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    if (outputData != null) {
                        Toast.makeText(getActivity(), "args: " + outputData.toString(), Toast.LENGTH_SHORT).show();
                        resultBack.onResult(1, name(), outputData);
                    }
                }
            });
        }

    };

    /**
     * Passes a one-element array holding "doc,docx" to action 5. The reply has "fileByte" when the
     * output is a byte array, the echoed callback name, and the literal fileName "test.txt".
     */
    private final Command chooseFileCommand = new Command() {
        @Override
        public String name() {
            return "chooseFileCommand";
        }

        @Override
        public void exec(Context context, Map args, final ResultBack resultBack) {
            final String callbackName = (String) args.get("callback");
            String[] input = new String[1];
            input[0] = "doc,docx";
            PicCommand.getInstance().handleAction(5, input, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    if (outputData != null) {
                        Map backMap = new HashMap();
                        if (outputData instanceof byte[]) {
                            backMap.put("fileByte", outputData);
                        }
                        backMap.put("callback", callbackName);
                        backMap.put("fileName", "test.txt");
                        resultBack.onResult(1, name(), backMap);
                    }
                }
            });
        }

    };

    /**
     * Hands the whole argument map to action 6. With non-null output it replies first, with the
     * same fields as chooseFileCommand, and then shows the output text in a toast on the UI
     * thread.
     */
    private final Command downloadFileCommand = new Command() {
        @Override
        public String name() {
            return "downloadFileCommand";
        }

        @Override
        public void exec(Context context, final Map args, final ResultBack resultBack) {
            final String callbackName = (String) args.get("callback");
            PicCommand.getInstance().handleAction(6, args, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    if (outputData != null) {
                        Map backMap = new HashMap();
                        if (outputData instanceof byte[]) {
                            backMap.put("fileByte", outputData);
                        }
                        backMap.put("callback", callbackName);
                        backMap.put("fileName", "test.txt");
                        resultBack.onResult(1, name(), backMap);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "存储地址：" + outputData.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Opens a web detail screen for args "url". The "param" map is read as Gson's LinkedTreeMap. A
     * non-null "circleCode" takes priority; otherwise "showShare" must equal the string "true", so
     * a boolean true falls to the plain start. For example, a param of showShare "true" calls
     * start(url, true). Any exception, such as a param of another map type, is printed and no
     * reply is sent.
     */
    private final Command goDetailCommand = new Command() {
        @Override
        public String name() {
            return "goDetail";
        }

        @Override
        public void exec(Context context, Map args, final ResultBack resultBack) {
            try {

                String url = (String) args.get("url");
                if (args.get("param") != null && ((LinkedTreeMap) args.get("param")).get("circleCode") != null) {
                    String studyCircleCode = (String) ((LinkedTreeMap) args.get("param")).get("circleCode");
                    com.pribetia.life.views.activity.CommonWebActivity.studyCircleStart(mContext, url, studyCircleCode);
                } else if (args.get("param") != null && ((LinkedTreeMap) args.get("param")).get("showShare") != null && ((LinkedTreeMap) args.get("param")).get("showShare").equals("true")) {
                    CommonWebActivity.start(mContext, url, true);
                } else {
                    CommonWebActivity.start(mContext, url);
                }
                resultBack.onResult(1, name(), args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks for confirmation first. Only the positive button clears the page's info and calls
     * clearLoginInfo, on the UI thread. No reply is sent to the page.
     */
    private final Command goLogOutCommand = new Command() {
        @Override
        public String name() {
            return "logout";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            new MaterialDialog.Builder(mContext).title("提示").content("确定要退出登录吗？").positiveText("确定").negativeText("取消").onPositive((dialog, which) -> {

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses webviewFragment without a null check, so this assumes lazyData has
                        // already created it.
                        webviewFragment.webView.loadJS("clearInfo", null);
                        clearLoginInfo();
                    }
                });

            }).show();


        }
    };
    /**
     * Needs "dlat" and "dlon" as numbers; the casts unbox Double values, which is how Gson parses
     * JSON numbers in untyped maps. With no map app installed, it opens a web map URL built from
     * the coordinates as strings. Otherwise it shows a bottom menu with one entry for each
     * installed app, followed by a cancel entry.
     */
    private final Command goMapCommand = new Command() {
        @Override
        public String name() {
            return "openMap";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            if (args == null)
                return;
            double dlat = (double) args.get("dlat");
            double dlon = (double) args.get("dlon");
            String dname = (String) args.get("dname");
            if (MapCheckUtil.getInstance(mContext).isNotMapInstalled()) {
                shortToast("当前手机没有安装地图,已为您打开网页地图");
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(MapCheckUtil.getHtmlAddressDetailUrl(dlat + "", dlon + "", dname)));
                mContext.startActivity(it);
            } else {
                BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
                if (MapCheckUtil.getInstance(mContext).isBaiduMapInstalled()) {
                    builder.addItem("百度地图", getResources().getColor(R.color.life_color_text_1), true, v -> {
                        MapCheckUtil.getInstance(mContext).gotoBaiduMap(dlat, dlon, dname);
                    });
                }
                if (MapCheckUtil.getInstance(mContext).isGdMapInstalled()) {
                    builder.addItem("高德地图", getResources().getColor(R.color.life_color_text_1), true, v -> {
                        MapCheckUtil.getInstance(mContext).gotoGaoDeMap(dlat, dlon, dname);
                    });
                }
                if (MapCheckUtil.getInstance(mContext).isTencentMapInstalled()) {
                    builder.addItem("腾讯地图", getResources().getColor(R.color.life_color_text_1), true, v -> {
                        MapCheckUtil.getInstance(mContext).gotoTencentMap(dlat, dlon, dname);
                    });
                }
                builder.addItem("取消", getResources().getColor(R.color.life_color_main_1), true, v -> {
                });
                builder.build().show(getChildFragmentManager());
            }
        }
    };
    /**
     * "exhibitionType" arrives as a double and is cut to an int by intValue, so 2.0 becomes 2. A
     * missing share title or description becomes "", but the share URL can be null. Any failure is
     * printed and logged, and no reply is sent.
     */
    private final Command goBroadcastCommand = new Command() {
        @Override
        public String name() {
            return "goBroadcast";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            if (args == null)
                return;
            int type;
            String activityCode = (String) args.get("activityCode");
            String activityDetailCode = (String) args.get("activityDetailCode");
            String shareDetailUrl = (String) args.get("shareDetailUrl");
            String shareDetailTitle = args.containsKey("shareDetailTitle") ? (String) args.get("shareDetailTitle") : "";
            String shareDetailDesc = args.containsKey("shareDetailDesc") ? (String) args.get("shareDetailDesc") : "";

            try {
                double tssweident = (double) args.get("exhibitionType");
                Double temDouble = new Double(tssweident);
                type = temDouble.intValue();
                AlbumDetailActivity.start(mContext, type, activityCode, activityDetailCode, shareDetailUrl, shareDetailTitle, shareDetailDesc);
                resultBack.onResult(1, name(), args);
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e(e.toString());
            }
        }
    };
    /**
     * The inner try keeps the default "" for the share fields when their casts fail. The outer one
     * catches failures of the codes or of the screen start, and in that case no reply is sent.
     */
    private final Command goSelectionCommand = new Command() {
        @Override
        public String name() {
            return "goSelection";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            if (args == null)
                return;
            try {
                String activityCode = (String) args.get("activityCode");
                String activityDetailCode = (String) args.get("activityDetailCode");
                String shareDetailUrl = "";
                String shareDetailTitle = "";
                String shareDetailDesc = "";
                try {
                    shareDetailUrl = (String) args.get("shareDetailUrl");
                    shareDetailTitle = args.containsKey("shareDetailTitle") ? (String) args.get("shareDetailTitle") : "";
                    shareDetailDesc = args.containsKey("shareDetailDesc") ? (String) args.get("shareDetailDesc") : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppraisalContentActivity.start(mContext, activityCode, activityDetailCode, shareDetailUrl, shareDetailTitle, shareDetailDesc);
                resultBack.onResult(1, name(), args);
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e(e.toString());
            }

        }
    };
    /**
     * Only activityCode is read outside the guarded block. The share fields keep "" when their
     * casts fail, and the live screen is then started and the reply sent in every case where args
     * is non-null.
     */
    private final Command goLiveCommand = new Command() {
        @Override
        public String name() {
            return "goLive";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            if (args == null)
                return;
            String shareDetailUrl = "";
            String shareDetailTitle = "";
            String shareDetailDesc = "";
            String activityCode = (String) args.get("activityCode");
            try {
                shareDetailUrl = (String) args.get("shareDetailUrl");
                shareDetailTitle = args.containsKey("shareDetailTitle") ? (String) args.get("shareDetailTitle") : "";
                shareDetailDesc = args.containsKey("shareDetailDesc") ? (String) args.get("shareDetailDesc") : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            LiveExhibitionActivity.start(mContext, activityCode, shareDetailUrl, shareDetailTitle, shareDetailDesc);
            resultBack.onResult(1, name(), args);


        }
    };

    /**
     * Hands the args to action 6. On non-null output it opens the PDF viewer on the UI thread,
     * using the "fileName" from args rather than the output, and replies only when that name is
     * non-empty.
     */
    private final Command openFileCommand = new Command() {
        @Override
        public String name() {
            return "openFile";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            if (args == null) {
                return;
            }
            final String fileName = (String) args.get("fileName");
            PicCommand.getInstance().handleAction(6, args, (Activity) context, outputData -> {
                if (outputData != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!TextUtils.isEmpty(fileName)) {
                                CommonPdfViewerActivity.start(mContext, fileName);
                                resultBack.onResult(1, name(), args);
                            }
                        }
                    });
                }
            });
        }
    };
    /**
     * Opens the login screen whenever args is non-null and sends no reply.
     */
    private final Command goLoginCommand = new Command() {
        @Override
        public String name() {
            return "goLogin";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            if (args == null) {
                return;
            }
            LoginActivity.start(mContext);

        }
    };


    /**
     * Sets the flag and fixes the search bar row. The page sends this command and clearTab to
     * switch between the two states.
     */
    private final Command fixedTab = new Command() {
        @Override
        public String name() {
            return "fixedTab";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            isFixedTab = true;
            llDropSearch.setFixed(true);

        }
    };
    /**
     * Reverses fixedTab: clears the flag and unfixes the search bar row.
     */
    private final Command clearTab = new Command() {
        @Override
        public String name() {
            return "clearTab";
        }

        @Override
        public void exec(Context context, Map args, ResultBack resultBack) {
            isFixedTab = false;
            llDropSearch.setFixed(false);

        }
    };

    /**
     * The home button first tries back navigation inside the web fragment. If that is not handled,
     * it finishes the host activity and still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (webviewFragment != null && webviewFragment instanceof BaseWebViewFragment) {
                if (webviewFragment.onBackHandle()) {
                    return true;
                } else {
                    getActivity().finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the message from the sign-in response that the presenter started from the scan button.
     */
    @Override
    public void signInSuccess(SignInEntity entity) {
        ToastUtils.showShort(entity.getMsg());

    }

    @Override
    public void signInFailed(String message) {
        ToastUtils.showShort(message);
    }
}
