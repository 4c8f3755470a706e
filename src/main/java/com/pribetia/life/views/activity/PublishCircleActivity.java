/*
 * Lets the user write a text post for a circle, attach up to six pictures and publish it. Pictures
 * taken or chosen through PicCommand go into noteList newest first, with an empty string kept at
 * the end as the add-picture tile while fewer than six are attached. Pressing the title bar's
 * right text checks the text, then uploads the pictures one at a time through FileUploadApi, each
 * success starting the next. After the last upload it hands the comma-joined object ids to
 * CirclePresenter, which reports back through publishCircleSuccess or publishCircleFailed.
 */
package com.pribetia.life.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.basecomponent.widgets.BztTitleBar;
import com.pribetia.commonx.datadepot.FileUploadApi;
import com.pribetia.commonx.datadepot.ObjectIdFile;
import com.pribetia.life.R;
import com.pribetia.life.net.listener.IPublishCircleListener;
import com.pribetia.life.net.presenter.CirclePresenter;
import com.pribetia.life.utils.EditTextChangeUtils;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.adapter.NoteAdapter;
import com.pribetia.life.views.dialog.SelectDialog;
import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.main.PicDataCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishCircleActivity extends BaseActivity implements IPublishCircleListener {

    private RecyclerView recyclerView;
    private EditText editText;
    /**
     * Paths of attached pictures, newest at index 0, plus a trailing empty placeholder while below
     * maxPhotoCount; NoteAdapter renders this same list, so every change is followed by a notify
     * call.
     */
    private final List<String> noteList = new ArrayList<>();
    /**
     * Object ids returned by the uploads, in picture order, rebuilt on each publish attempt.
     */
    private final List<String> noteObjectIdList = new ArrayList<>();
    private NoteAdapter noteAdapter;
    private final int maxPhotoCount = 6;
    /**
     * Number of real pictures in noteList, not counting the placeholder; it caps what the picker
     * may return and where the upload chain stops.
     */
    private int currentPhotoCount = 0;
    /**
     * Index of the picture being uploaded, shared between uploadFile and the upload callback.
     */
    private int currentUploadIndex = 0;
    private BztTitleBar bztTitleBar;
    private static final String CIRCLE_CODE = "circleCode";
    private String circleCode;
    private SelectDialog selectDialog;
    private FileUploadApi fileUploadApi;
    private CirclePresenter circlePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_publish_note);
        initData();
        initViews();
        initEvents();
    }

    private void initData() {
        // Null when the activity is started without the extra; it is passed unchanged to the
        // presenter.
        circleCode = getIntent().getStringExtra(CIRCLE_CODE);
    }

    private void initViews() {
        setStatusBarFontIconDark(true);
        bztTitleBar = findViewById(R.id.publish_note_tb);
        recyclerView = findViewById(R.id.publish_note_rcy);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        editText = findViewById(R.id.publish_note_et);
        // The empty entry is the placeholder tile that opens the picture dialog.
        noteList.add("");
        noteAdapter = new NoteAdapter(noteList);
        recyclerView.setAdapter(noteAdapter);
        EditTextChangeUtils editTextChangeUtils = new EditTextChangeUtils();
        editTextChangeUtils.bindView(editText, 10000, new View[]{bztTitleBar.getTvRight()});

        circlePresenter = new CirclePresenter(this, this);

        bztTitleBar.setTitle("发布话题");
        bztTitleBar.setRightText("发布");
    }

    private void initEvents() {
        bztTitleBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects text that is empty or only whitespace, so no upload starts for a blank
                // post.
                if (TextUtils.isEmpty(editText.getText()) || TextUtils.isEmpty(editText.getText().toString().trim())) {
                    ToastUtils.showShort("内容不能为空！");
                } else {
                    uploadFile();
                }
            }
        });

        noteAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.note_iv_delete) {
                    // After six pictures the placeholder is gone, so deleting one leaves five with
                    // no tile; the next lines re-add the placeholder at the end so the user can
                    // pick again.
                    noteList.remove(position);
                    currentPhotoCount--;
                    if(noteList.size() < maxPhotoCount && !noteList.contains("")) {
                        noteList.add("");
                    }
                    adapter.notifyDataSetChanged();
                }
                // The same image view opens the take/choose dialog when its entry is the empty
                // placeholder and previews the picture otherwise.
                if(view.getId() == R.id.note_iv && TextUtils.isEmpty(noteList.get(position))) {

                    // The dialog is built on first use and reused for later taps.
                    if (selectDialog == null) {
                        selectDialog = new SelectDialog(PublishCircleActivity.this, new SelectDialog.ItemClickListener() {
                            @Override
                            public void onClick(int index) {
                                if (index == 0) {
                                    takePhoto();
                                } else {
                                    choosePhoto();
                                }
                            }
                        });
                    }

                    selectDialog.show();
                } else if(view.getId() == R.id.note_iv && !TextUtils.isEmpty(noteList.get(position))) {
                    CommonPicturePreviewActivity.start(PublishCircleActivity.this, noteList.get(position));
                }
            }
        });
    }

    private void takePhoto() {
        PicCommand.getInstance().handleAction(1, 20, (Activity)mContext, new PicDataCallback() {
            @Override
            public void getPicData(Object obj) {
                if(!TextUtils.isEmpty(obj.toString())) {
                    addPhoto(obj.toString());
                }
            }
        });
    }

    private void choosePhoto() {
        // Asks for at most the free slots, e.g. 6 - 4 = 2 when four pictures are attached.
        PicCommand.getInstance().choosePic(this, maxPhotoCount - currentPhotoCount, 20, new PicDataCallback() {
            @Override
            public void getPicData(Object obj) {
                // The picker result may be a single path or a list of paths; both end in addPhoto.
                if(obj instanceof String) {
                    if(!TextUtils.isEmpty(obj.toString())) {
                        addPhoto(obj.toString());
                    }
                } else if(obj instanceof List) {
                    for (Object o : (List<?>) obj) {
                        addPhoto(o.toString());
                    }
                }
            }
        });
    }

    /**
     * Inserts at the front so the placeholder stays last. With five pictures and the placeholder
     * the list holds six; adding one makes seven, and removing index 6 drops the placeholder,
     * leaving exactly six pictures.
     */
    private void addPhoto(String url) {
        noteList.add(0, url);
        currentPhotoCount++;
        if(noteList.size() == 7) {
            noteList.remove(6);
        }
        noteAdapter.notifyDataSetChanged();
    }

    public static void startFromCircle(Context context, String circleCode) {
        Intent intent = new Intent(context, PublishCircleActivity.class);
        intent.putExtra(CIRCLE_CODE, circleCode);
        context.startActivity(intent);
    }

    private void uploadFile() {
        // The upload client and its callback are created once and reused for later presses of the
        // publish button.
        if(fileUploadApi == null) {
            fileUploadApi = new FileUploadApi(this, "http://upload.example", null, PreferencesUtils.getAccount(this));
            fileUploadApi.setCloudUploadCallBack(new FileUploadApi.DataDepotCallBack() {
                @Override
                public void cloudUploadSuccess(int index, ObjectIdFile objectIdFile) {
                    // index is the one passed to cloudUpload, which runs 0, 1, 2 in order, so each
                    // id is appended at the end.
                    noteObjectIdList.add(index, objectIdFile.getObjectId());
                    currentUploadIndex++;
                    // Stops after currentPhotoCount uploads; with three pictures, indices 0, 1 and
                    // 2 are sent and the third success falls into the else branch.
                    if(currentUploadIndex <= currentPhotoCount - 1) {
                        fileUploadApi.cloudUpload(currentUploadIndex, new File(noteList.get(currentUploadIndex)));
                    } else {
                        dismissLoadingDialog();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String objectId : noteObjectIdList) {
                            stringBuilder.append(objectId).append(",");
                        }
                        // Drops the trailing comma, turning "a,b,c," into "a,b,c".
                        stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                        circlePresenter.publishCircle(circleCode, editText.getText().toString(), stringBuilder.toString());

                    }
                }

                @Override
                public void uploadFail(String response) {
                    dismissLoadingDialog();
                    ToastUtils.showShort(response);
                }
            });
        }

        // Reset before each attempt so a retry after uploadFail starts again from the first
        // picture with no leftover ids.
        currentUploadIndex = 0;
        noteObjectIdList.clear();
        // Pictures always sit before the placeholder, so an empty first entry means none are
        // attached and the post is published with null ids.
        if(noteList.size() <= 0 || TextUtils.isEmpty(noteList.get(currentUploadIndex))) {
            circlePresenter.publishCircle(circleCode, editText.getText().toString(), null);
        } else {
            showLoadingDialog();
            fileUploadApi.cloudUpload(currentUploadIndex, new File(noteList.get(currentUploadIndex)));
        }

    }

    @Override
    public void publishCircleSuccess() {
        ToastUtils.showShort("保存成功");
        // Closes the screen only once the post is confirmed; on failure it stays open with the
        // text and pictures kept.
        finish();
    }

    @Override
    public void publishCircleFailed(String msg) {
        ToastUtils.showShort(msg);
    }
}
