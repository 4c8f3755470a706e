/*
 * Hosts a web page fragment under a custom title bar and exposes native actions to the page's
 * scripts. startCommonWeb launches it with title, url and level extras. Level 1 gets a
 * CommonWebFragment, and any other level gets an AccountWebFragment built from a serialized
 * "headers" map. initViews registers Command objects with the CommandsManager singleton; each exec
 * delegates to PicCommand with a numeric action code and replies through ResultBack, usually with
 * a map that echoes the page's callback name. Back, key and home handling first close the
 * image-save popup, then let the fragment consume navigation, then finish. onResume attaches a
 * long-press handler that offers to save a data-URI image.
 */
package com.pribetia.picsdk.view.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pribetia.picsdk.R;
import com.pribetia.picsdk.constants.MainConstants;
import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.main.PicDataCallback;
import com.pribetia.picsdk.utils.AndroidBug5497Workaround;
import com.pribetia.picsdk.utils.StatusBarUtil;
import com.pribetia.sdk.bztwebview.AccountWebFragment;
import com.pribetia.sdk.bztwebview.CommonWebFragment;
import com.pribetia.sdk.bztwebview.basefragment.BaseWebViewFragment;
import com.pribetia.sdk.bztwebview.command.Command;
import com.pribetia.sdk.bztwebview.command.CommandsManager;
import com.pribetia.sdk.bztwebview.command.ResultBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommonWebActivity extends BaseActivity{

    private TextView tvBack, tvTitle;

    /**
     * Set in initViews; onResume dereferences its webView, so initViews must have run first, as it
     * does from onCreate.
     */
    private BaseWebViewFragment webviewFragment;
    private LinearLayout linearLayout;
    private String title;
    private String url;


    /**
     * Created lazily on the first image long-press; whether it is showing decides whether back and
     * key presses only close it.
     */
    private PopupWindow popupWindow;
    private TextView cancel;
    private TextView confirm;
    /**
     * Inflated once in initViews from dialog_save_bitmap and reused as the popup content; cancel
     * and confirm are its two buttons.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        AndroidBug5497Workaround.assistActivity(this);
        initViews();
    }

    private void initViews() {

        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        linearLayout = findViewById(R.id.ll_actionbar);

        StatusBarUtil.setPaddingSmart(this, linearLayout);

        view = LayoutInflater.from(this).inflate(R.layout.dialog_save_bitmap, null);
        cancel = view.findViewById(R.id.dialog_save_bitmap_tv_cancel);
        confirm = view.findViewById(R.id.dialog_save_bitmap_tv_confirm);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        tvTitle.setText(title);
        setTitle(title);



        // Defaults to 1 when the extra is missing; startCommonWeb always supplies it.
        int level = getIntent().getIntExtra("level", 1);
        webviewFragment = null;

        if (level == 1) {
            webviewFragment = CommonWebFragment.newInstance(url);
        }else{
            // startCommonWeb never adds a "headers" extra, so a non-1 level launched through it
            // passes a null map here, because getSerializable returns null for an absent key.
            Bundle bundle = getIntent().getExtras();
            HashMap map = (HashMap) bundle.getSerializable("headers");
            webviewFragment = AccountWebFragment.newInstance(url, map, true);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The commands are instance fields that capture this activity, so their exec bodies update
        // this activity's views and post to its runOnUiThread.
        CommandsManager.getInstance().registerCommand(0, titleUpdateCommand);
        CommandsManager.getInstance().registerCommand(1, choosePhotoCommand);
        CommandsManager.getInstance().registerCommand(1, takePhotoCommand);
        CommandsManager.getInstance().registerCommand(1, editPhotoCommand);
        CommandsManager.getInstance().registerCommand(1, chooseFileCommand);
        CommandsManager.getInstance().registerCommand(1, sweepCodeCommand);
        CommandsManager.getInstance().registerCommand(1, changeTopColorCommand);
        CommandsManager.getInstance().registerCommand(1, downloadFileCommand);

        transaction.replace(R.id.frame_layout, webviewFragment).commit();

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * 刷新标题栏
     */
    private final Command titleUpdateCommand = new Command() {
        @Override
        public void exec(Context context, final Map params, ResultBack resultBack) {
            // Only acts when the title key is present. It never replies through resultBack and
            // leaves the window title from initViews unchanged.
            if (params.containsKey("bzt_webview_update_title_params_title")) {
                String title = (String) params.get("bzt_webview_update_title_params_title");
                tvTitle.setText(title);
            }

        }

        @Override
        public String name() {
            return "bzt_webview_update_title";
        }
    };

    /**
     * js调用相机命令
     */
    private final Command takePhotoCommand = new Command() {
        @Override
        public void exec(Context context, final Map params, ResultBack resultBack) {
            // Captured as a final local so the asynchronous PicDataCallback can echo it back to
            // the page with the result.
            final String callBack = (String) params.get("callback");
            PicCommand.getInstance().handleAction(1, null, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    // A null output sends no reply. A non-byte[] output still replies, but the map
                    // holds only the callback; a byte[] gives {imgByte: bytes, callback: cb}.
                    if (outputData != null) {
                        Map map = new HashMap();

                        if (outputData instanceof byte[]) {
                            map.put("imgByte", (byte[]) outputData);
                        }

                        map.put("callback", callBack);

                        resultBack.onResult(1, name(), map);
                    }
                }
            });
        }

        @Override
        public String name() {
            return "takePhotoCommand";
        }
    };

    /**
     * js调用系统相册命令
     */
    private final Command choosePhotoCommand = new Command() {
        @Override
        public void exec(Context context, final Map params, ResultBack resultBack) {
            final String callBack = (String) params.get("callback");
            PicCommand.getInstance().choosePic((Activity) context, 1, 30, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    if (outputData != null) {
                        Map map = new HashMap();

                        if (outputData instanceof byte[]) {
                            map.put("imgByte", (byte[]) outputData);
                        }

                        map.put("callback", callBack);

                        resultBack.onResult(1, name(), map);
                    }
                }
            });
        }

        @Override
        public String name() {
            return "choosePhotoCommand";
        }
    };

    //js调用扫码命令
    private final Command sweepCodeCommand = new Command() {
        @Override
        public void exec(Context context, Map params, ResultBack resultBack) {
            // Unlike the photo commands, the raw output is forwarded without a wrapping map,
            // tagged with a single space instead of name(), and no callback name is sent back.
            PicCommand.getInstance().handleAction(3, null, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(final Object outputData) {
                    if (outputData != null) {

                        // Posted to the main thread so the toast is shown there whatever thread
                        // delivers the result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CommonWebActivity.this, "args: " + outputData.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });

                        resultBack.onResult(1, " ", outputData);
                    }
                }
            });
        }

        @Override
        public String name() {
            return "sweepCodeCommand";
        }
    };

    //js调用图片编辑命令
    private final Command editPhotoCommand = new Command() {
        @Override
        public void exec(Context context, Map params, ResultBack resultBack) {
            PicCommand.getInstance().handleAction(2, null, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    // The result is forwarded unwrapped under this command's name, with no
                    // callback entry.
                    if (outputData != null) {
                        Toast.makeText(CommonWebActivity.this, "args: " + outputData.toString(), Toast.LENGTH_SHORT).show();
                        resultBack.onResult(1, name(), outputData);
                    }
                }
            });
        }

        @Override
        public String name() {
            return "editPhotoCommand";
        }
    };

    /**
     * js调用文件选择命令
     */
    private final Command chooseFileCommand = new Command() {
        @Override
        public void exec(Context context, Map params, ResultBack resultBack) {
            final String callBack = (String) params.get("callback");
            // A one-element array holding a single comma-joined extension list is passed as the
            // action's arguments.
            String[] types = new String[1];
            types[0] = "doc,docx";
            PicCommand.getInstance().handleAction(5, types, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(Object outputData) {
                    if (outputData != null) {
                        Map map = new HashMap();

                        if (outputData instanceof byte[]) {
                            map.put("fileByte", (byte[]) outputData);
                        }

                        map.put("callback", callBack);
                        // The reported file name is always the fixed "test.txt", whatever file was
                        // chosen.
                        map.put("fileName", "test.txt");

                        resultBack.onResult(1, name(), map);
                    }
                }
            });
        }

        @Override
        public String name() {
            return "chooseFileCommand";
        }
    };

    //js调用文件下载命令
    private final Command downloadFileCommand = new Command() {
        @Override
        public void exec(Context context, Map params, ResultBack resultBack) {
            final String callBack = (String) params.get("callback");

            // Unlike the other commands, the page's whole params map is handed to the action as
            // its arguments.
            PicCommand.getInstance().handleAction(6, params, (Activity) context, new PicDataCallback() {
                @Override
                public void getPicData(final Object outputData) {
                    if (outputData != null) {
                        Map map = new HashMap();

                        if (outputData instanceof byte[]) {
                            map.put("fileByte", (byte[]) outputData);
                        }

                        map.put("callback", callBack);
                        map.put("fileName", "test.txt");

                        // The reply is sent before the toast; the toast shows the output's string
                        // form as the storage location.
                        resultBack.onResult(1, name(), map);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "存储地址：" + outputData.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public String name() {
            return "downloadFileCommand";
        }
    };

    private final Command changeTopColorCommand = new Command() {
        @Override
        public void exec(Context context, final Map params, ResultBack c) {
            Log.d("状态栏颜色", params.toString() + " " );
            // The value comes from the "color" key even though the variable is named callback.
            final String callback = (String) params.get("color");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing or empty colour gives a white bar, black text and dark status
                    // icons. Otherwise, for example "#1E88E5" gives a blue bar, white text and
                    // light icons. An unparseable value such as "not-a-color" throws, is logged,
                    // and returns before the text or icons change, so the previous look stays.
                    // This command never calls its ResultBack.
                    if (TextUtils.isEmpty(callback)) {
                        //白色
                        linearLayout.setBackgroundColor(ContextCompat.getColor(CommonWebActivity.this, R.color.white));
                        tvTitle.setTextColor(ContextCompat.getColor(CommonWebActivity.this, R.color.ucrop_color_black));
                        tvBack.setTextColor(ContextCompat.getColor(CommonWebActivity.this, R.color.ucrop_color_black));
                        //状态栏字体为黑色
                        setStatusBarFontIconDark(true);
                    } else {
                        try {
                            linearLayout.setBackgroundColor(Color.parseColor(callback));
                        } catch (IllegalArgumentException e) {
                            Log.w("状态栏颜色", "invalid color: " + callback);
                            return;
                        }
                        tvTitle.setTextColor(ContextCompat.getColor(CommonWebActivity.this, R.color.white));
                        tvBack.setTextColor(ContextCompat.getColor(CommonWebActivity.this, R.color.white));
                        setStatusBarFontIconDark(false);
                    }
                }
            });

        }

        @Override
        public String name() {
            return "changeTopColorCommand";
        }
    };

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {

        // The popup goes first, then the fragment; onBackHandle returning false means the page
        // could not go back, so the activity finishes. With a null fragment nothing happens.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();

        } else {
            if (webviewFragment != null && !webviewFragment.onBackHandle()) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on every resume; setOnLongClickListener replaces the previous listener rather
        // than stacking it.
        webviewFragment.webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webviewFragment.webView.getHitTestResult();

                // Only image hits are handled; returning false for anything else lets the
                // WebView's default long-press behaviour proceed.
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    if (popupWindow == null) {
                        popupWindow = new PopupWindow();
                        popupWindow.setContentView(view);
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setFocusable(true);
                        popupWindow.setAnimationStyle(R.style.filterPopupStyle);
                    }

                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }

                    // Reattached on each long-press so confirm saves the image from this press's
                    // hitTestResult, not an earlier one.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveBitmapFromBase64(hitTestResult.getExtra());
                            popupWindow.dismiss();
                        }
                    });


                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Only data URIs are saved. For example, "data:image/png;base64,AAAA" splits at the comma and
     * parts[1] is decoded. A plain http image URL has no comma, so it returns silently with no
     * toast.
     */
    private void saveBitmapFromBase64(String result) {
        if (TextUtils.isEmpty(result))
            return;

        // 仅处理 data URI，取逗号后的 Base64 数据
        String[] parts = result.split(",");
        if (parts.length < 2)
            return;
        result = parts[1];

        if (TextUtils.isEmpty(result))
            return;
        byte[] bytes = Base64.decode(result, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        // Bytes that do not form a bitmap return silently with no toast.
        if (decodedByte == null) {
            return;
        } else {

            // The millisecond timestamp prefix makes each save's name distinct, so the delete
            // below only matters on a same-millisecond collision.
            String savePath = MainConstants.DOWNLOAD_SAVE_PATH + "/" + System.currentTimeMillis() + "准考证.png";

            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect.
                decodedByte.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // The media scan broadcast lets gallery apps index the new file. A failure there is
            // only printed, and the success toast is still shown.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            try {
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        }

    }

    public static void startCommonWeb(Context context, String title, String url, int level) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("level", level);
        // A Service is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; other non-activity contexts are passed through unchanged.
        if(context instanceof Service){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any key press while the popup is showing only closes it and reports the key as
        // unhandled.
        if (popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
            return false;
        }

        boolean result;
        // The instanceof test is false for a null fragment, which guards the call; otherwise the
        // fragment gets first chance and a true result stops the event.
        if (webviewFragment instanceof BaseWebViewFragment) {
            result = webviewFragment.onKeyDown(keyCode, event);
            if (result) {
                return result;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                boolean result;
                // When the fragment does not handle the back step, the activity finishes and still
                // falls through to super's result.
                if (webviewFragment instanceof BaseWebViewFragment) {
                    result = webviewFragment.onBackHandle();
                    if (result) {
                        return true;
                    } else {
                        finish();
                    }

                }
        }
        return super.onOptionsItemSelected(item);
    }

}
