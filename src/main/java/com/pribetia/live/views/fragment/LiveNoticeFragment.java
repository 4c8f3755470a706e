/*
 * Shows a bottom-anchored dialog with the live room's notice text, and lets the teaching-helper
 * role edit and submit a new notice. newInstance stores the live type and notice text as
 * arguments, onAttach reads them back, and onCreateDialog sizes the window before calling
 * initView. initView switches between a read-only panel and an edit panel, turns the save button
 * on or off through EditStatus callbacks from the edit widget, and sends the serialized
 * NoticeSubmitEntity to LiveNoticePresenter, which reports back through the ILiveNoticeListener
 * methods. onConfigurationChanged reapplies the same size rules when the orientation changes.
 */
package com.pribetia.live.views.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.common.interfaces.ILiveNoticeListener;
import com.pribetia.live.common.presenter.LiveNoticePresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.model.NoticeSubmitEntity;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.views.widget.FJEditTextCount;
import com.socks.library.KLog;

import me.jessyan.autosize.internal.CancelAdapt;

public class LiveNoticeFragment extends BaseDialogFragment implements ILiveNoticeListener, CancelAdapt {


    private static final String SCREEN_MODE = "screen_mode";
    private static final String ROOM_ID = "roomId";
    /**
     * Bundle keys that newInstance writes and onAttach reads back.
     */
    private static final String LIVE_TYPE = "liveType";
    private static final String NOTICE_INFO = "noticeInfo";

    /**
     * Kept so onConfigurationChanged can resize the same window; it stays null until
     * onCreateDialog runs.
     */
    private Dialog mDialog;

    private LiveNoticePresenter mLiveNoticePresenter;

    private RelativeLayout rlNoticeEdit;
    private TextView tvEdit;
    private RelativeLayout rlNoticeShow;
    private TextView tvSaveSubmit;
    private TextView tvDropEdit;
    private FJEditTextCount fjEdit;
    private int liveType;
    /**
     * Initial notice text; when it is null or empty, tvNoticeInfo keeps its hint instead.
     */
    private String noticeInfo;


    public LiveNoticeFragment() {
        // Required empty public constructor
    }

    /**
     * Only liveType and noticeInfo go into the arguments; the room id used when submitting comes
     * from LiveClassRoomManager.
     */
    public static LiveNoticeFragment newInstance(long roomId, int liveType, String noticeInfo) {
        LiveNoticeFragment fragment = new LiveNoticeFragment();
        Bundle args = new Bundle();
        args.putInt(LIVE_TYPE, liveType);
        args.putString(NOTICE_INFO, noticeInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the fragment to be built through newInstance, because getArguments() is
        // dereferenced without a null check.
        liveType = getArguments().getInt(LIVE_TYPE);
        noticeInfo = getArguments().getString(NOTICE_INFO);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.BztLiveTransparentStyleBottom);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.bzt_live_dialog_notice_list);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // The landscape check comes from LiveScreenManager here, while onConfigurationChanged
            // uses the new Configuration instead.
            if (LiveScreenManager.getInstance().isLandscape()) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Integer division runs before the multiply, so a 1080 px screen gives 1080/3*2 =
                // 720 px plus 40dp, and a 1081 px screen gives the same 720.
                params.height = DisplayUtil.getScreenHeight(getActivity()) / 3 * 2 + DisplayUtil.dip2px(getActivity(), 40);
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Portrait uses a fixed height of 360dp converted to pixels.
                params.height = DisplayUtil.dip2px(getActivity(), 360);
            }
            window.setAttributes(params);
        }
        initView(mDialog);
        return mDialog;
    }

    private void initView(Dialog dialog) {
        tvNoticeInfo = dialog.findViewById(R.id.tv_notice_info);
        // Only the helper role gets the extra 60dp bottom padding, and that same role is the only
        // one shown the edit button.
        if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER)
            tvNoticeInfo.setPadding(DisplayUtil.dip2px(mContext, 12), DisplayUtil.dip2px(mContext, 12), DisplayUtil.dip2px(mContext, 12), DisplayUtil.dip2px(mContext, 60));
        rlNoticeEdit = dialog.findViewById(R.id.rl_notice_edit);
        tvEdit = dialog.findViewById(R.id.tv_edit);
        rlNoticeShow = dialog.findViewById(R.id.rl_notice_show);
        tvSaveSubmit = dialog.findViewById(R.id.tv_save_submit);
        tvDropEdit = dialog.findViewById(R.id.tv_drop_edit);
        fjEdit = dialog.findViewById(R.id.fjEdit);

        // Only role 15 may edit the notice
        if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
        }
        tvNoticeInfo.setHint("暂无公告");
        // Save starts dimmed and unclickable, and only the EditStatus callback below can turn it
        // on.
        tvSaveSubmit.setAlpha(0.4f);
        tvSaveSubmit.setClickable(false);
        if (!TextUtils.isEmpty(noticeInfo))
            tvNoticeInfo.setText(noticeInfo);
        rlNoticeShow.setVisibility(View.VISIBLE);
        rlNoticeEdit.setVisibility(View.GONE);

        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing starts from the text currently shown; when only the hint is visible,
                // getText() is empty, so the editor starts blank.
                fjEdit.setText(tvNoticeInfo.getText().toString());
                rlNoticeShow.setVisibility(View.GONE);
                rlNoticeEdit.setVisibility(View.VISIBLE);
            }
        });

        // The edit widget reports through this callback whether saving is allowed, and the alpha
        // and clickable state always change together.
        fjEdit.setEditStatus(new EditStatus() {
            @Override
            public void saveSubEnable(boolean enable) {
                if (enable) {
                    tvSaveSubmit.setAlpha(1.0f);
                    tvSaveSubmit.setClickable(true);
                } else {
                    tvSaveSubmit.setAlpha(0.4f);
                    tvSaveSubmit.setClickable(false);
                }
            }
        });

        // Discarding asks for confirmation and then only swaps the panels back; any edited text
        // left in fjEdit is replaced the next time edit is clicked.
        tvDropEdit.setOnClickListener(v -> new MaterialDialog.Builder(getActivity())
                .title("提示")
                .content("确认放弃吗?")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive((materialDialog, which) -> {
                    rlNoticeShow.setVisibility(View.VISIBLE);
                    rlNoticeEdit.setVisibility(View.GONE);
                })
                .show());

        // Created here so the presenter exists before the save button can fire.
        mLiveNoticePresenter = new LiveNoticePresenter(getActivity(), this);

        tvSaveSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noticeContent = fjEdit.getText().toString();
                // Empty content is rejected with a toast, and no request is sent.
                if (TextUtils.isEmpty(noticeContent)) {
                    ToastUtils.showShort("内容不能为空");
                    return;
                }
                // The request body is the current user's entity with the new content, turned into
                // JSON by GsonUtils.
                NoticeSubmitEntity submitEntity = new NoticeSubmitEntity(UserInfoUtil.getInstance(getActivity()).getUser());
                submitEntity.setContent(noticeContent);
                mLiveNoticePresenter.submitNotice(LiveClassRoomManager.getInstance().getRoomId(), GsonUtils.toJson(submitEntity));
            }
        });

        // Portrait gives the editor a minimum height of 142dp and any other orientation 60dp;
        // onConfigurationChanged applies the same values.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fjEdit.setEtMinHeight(DisplayUtil.dip2px(getActivity(), 142));
        } else {
            fjEdit.setEtMinHeight(DisplayUtil.dip2px(getActivity(), 60));
        }
    }

    /**
     * Assigned in initView; it is package-private, unlike the other view fields.
     */
    TextView tvNoticeInfo;


    @Override
    public void onSubmitNoticeSuc() {
        // Success only shows a toast; the displayed notice text in tvNoticeInfo is not updated
        // here.
        ToastUtils.showShort("发布公告成功");
    }

    @Override
    public void onSubmitNoticeFail(String msg) {
        KLog.e(msg);
    }

    @Override
    public void dismissCommitDialog() {
        // Runs only while the fragment is attached and has a dialog, and closes it through
        // onCancel.
        if (isAdded() && getDialog() != null) {
            onCancel(getDialog());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before onCreateDialog there is no window to resize.
        if (null == mDialog) return;
        Window window = mDialog.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Any orientation other than portrait gets the landscape size, matching the sizes set in
        // onCreateDialog.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = DisplayUtil.dip2px(getActivity(), 360);
            fjEdit.setEtMinHeight(DisplayUtil.dip2px(getActivity(), 142));
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = DisplayUtil.getScreenHeight(getActivity()) / 3 * 2 + DisplayUtil.dip2px(getActivity(), 40);
            fjEdit.setEtMinHeight(DisplayUtil.dip2px(getActivity(), 60));
        }

        window.setAttributes(params);
    }

    /**
     * Implemented inline in initView and handed to FJEditTextCount through setEditStatus.
     */
    public interface EditStatus {
        void saveSubEnable(boolean enable);
    }
}
