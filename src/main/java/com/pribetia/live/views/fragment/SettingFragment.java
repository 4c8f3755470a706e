/*
 * Shows a bottom-anchored settings dialog for a live class: microphone, camera and beauty
 * switches, a row of stream lines to choose from, a projection entry, and, for the teaching-helper
 * role only, switches that forbid group chat and hand raising. Taps are checked against room state
 * and debounced, then passed to the shared managers and PushBuildConfig. Teaching-helper toggles
 * go to LiveTchHelperPresenter; its success callbacks flip the stored flag, and its failure
 * callbacks re-sync the switch. Outside changes arrive as EventBus PermissionFlagBus events and as
 * the ObservableManager key liveMicSwitchDistribute. Both write the shared state first and then
 * mirror it into the switches. The dialog registers for both sources when it is built and drops
 * them in onDestroy.
 */
package com.pribetia.live.views.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.common.event.PermissionFlagBus;
import com.pribetia.live.common.interfaces.ILivePullListener;
import com.pribetia.live.common.interfaces.ILiveTchHelperListener;
import com.pribetia.live.common.presenter.LivePullStreamPresenter;
import com.pribetia.live.common.presenter.LiveTchHelperPresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.db.entity.LiveUserStatusRecord;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.manager.ObserversResultCall;
import com.pribetia.live.message.content.TchHelpOptContent;
import com.pribetia.live.model.PullStreamModel;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.views.adapter.StreamLinesAdapter;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the presenter and observer callback interfaces itself, so asynchronous results come
 * back to this instance and update its bound views.
 */
public class SettingFragment extends BaseDialogFragment
		implements ILiveTchHelperListener, ILivePullListener, CancelAdapt, ObserversResultCall {
	@BindView(R2.id.mic_switch_push)
	Switch micSwitch;
	@BindView(R2.id.camera_switch_push)
	Switch cameraSwitch;
	@BindView(R2.id.beauty_switch)
	Switch beautySwitch;
	@BindView(R2.id.recy_lines)
	RecyclerView recyLines;
	private StreamLinesAdapter mStreamLinesAdapter;
	@BindView(R2.id.all_forbid_switch)
	Switch allForbidSwitch;
	@BindView(R2.id.forbid_hand_switch)
	Switch forbidHandSwitch;
	private LiveTchHelperPresenter mLiveTchHelperPresenter;
	@BindView(R2.id.ll_opt_teacher_help)
	LinearLayout llOptTeacherHelp;
	@BindView(R2.id.ll_line_select)
	LinearLayout llLineSelect;
	@BindView(R2.id.rd_sdtv)
	RadioButton rdSdtv;
	@BindView(R2.id.rd_hdtv)
	RadioButton rdHdtv;
	@BindView(R2.id.rd_dynamic)
	RadioButton rdDynamic;
	@BindView(R2.id.rd_steady)
	RadioButton rdSteady;
	@BindView(R2.id.tv_dlna)
	TextView tvDlna;
	private LivePullStreamPresenter mLivePullStreamPresenter;

	private List<LiveUserStatusRecord> mUserStatusChangeRecordList;

	/**
	 * Debounce state for the four guarded switches. Because it is static, every instance of this
	 * fragment shares it, so a new dialog still sees the last tap time from an earlier one.
	 */
	private static boolean mMicClickable = true;
	private static long mMicLastTime = 0;
	private static boolean mCameraClickable = true;
	private static long mCameraLastTime = 0;
	private static boolean allForbidChatClickable = true;
	private static long mForbidLastTime = 0;
	private int userRole = Constants.UserRole.STUDENT;
	private static boolean allForbidHanderClickable = true;
	private static long mForbidHanderLastTime = 0;
	private Dialog mDialog;
	/**
	 * Index of the stream line last chosen in this dialog; onGetPullStreamSuc re-applies it after
	 * the line list is refilled.
	 */
	private int mLinesPos = 0;

	/**
	 * Receives broadcasts from ObservableManager for the key registered in initView. For
	 * liveMicSwitchDistribute, args[0] must be an Integer: 1 stores link-mic as allowed and any
	 * other value stores it as not allowed. The switch then shows the inverse, because checked
	 * means hands are forbidden. Other keys are ignored, and null is always returned.
	 */
	@Override
	public Object resultCall(String key, Object[] args) {
		switch (key) {
			case "liveMicSwitchDistribute":
				PushBuildConfig.getInstance().setLinkMicAllow((int) args[0] == 1);
				forbidHandSwitch.setChecked(!PushBuildConfig.getInstance().isLinkMicAllow());
				break;
			default:
				break;
		}
		return null;
	}

	/**
	 * Attaches an empty arguments Bundle; nothing in this fragment reads arguments.
	 */
	public static SettingFragment newInstance() {
		SettingFragment fragment = new SettingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The content lives in this Dialog rather than a fragment view, so views are bound against
		// the dialog. ButterKnife.bind must run before initView touches any bound field.
		mDialog = new Dialog(getActivity(), R.style.BztLiveTransparentStyleBottom);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.bzt_live_live_sys_setting);
		ButterKnife.bind(this, mDialog);
		// Paired with the unregister in onDestroy; handleEvent receives PermissionFlagBus posts
		// only while registered.
		EventBus.getDefault().register(this);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			// Portrait uses a fixed dp height, taller for the teaching helper, whose extra
			// switches are shown. Landscape takes a share of the screen height, dividing before
			// multiplying: for 1000 px, 1000 / 3 * 2 = 666 and 1000 / 10 * 8 = 800.
			if (!LiveScreenManager.getInstance().isLandscape()) {
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = DisplayUtil.dip2px(getActivity(),
						UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER ? 350.0F : 278.0F);
			} else {
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				if (UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.TCH_HELPER) {
					lp.height = DisplayUtil.getScreenHeight(getActivity()) / 3 * 2;
				} else {
					lp.height = DisplayUtil.getScreenHeight(getActivity()) / 10 * 8;
				}
			}
			window.setAttributes(lp);
		}

		// initView creates the adapter and presenters that initEvent then wires up, so this order
		// must hold.
		initView();
		initData();
		initEvent();

		return mDialog;
	}

	private void initView() {
		mUserStatusChangeRecordList = new ArrayList<>();
		micSwitch.setChecked(!PushBuildConfig.getInstance().isMuteVoice());
		cameraSwitch.setChecked(!PushBuildConfig.getInstance().isBlindPreview());
		beautySwitch.setChecked(PushBuildConfig.getInstance().isBeauty());
		// The adapter is built from the line-name list held by LiveClassRoomManager;
		// onGetPullStreamSuc later clears and refills that list.
		mStreamLinesAdapter = new StreamLinesAdapter(LiveClassRoomManager.getInstance().getStreamLineName());
		recyLines.setHasFixedSize(true);
		recyLines.setNestedScrollingEnabled(false);
		mStreamLinesAdapter.bindToRecyclerView(recyLines);
		recyLines.setAdapter(mStreamLinesAdapter);
		// The grid has two horizontal rows, but every item spans both, so the lines end up in a
		// single scrolling row.
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.HORIZONTAL, false);
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 2;
			}
		});

		// The guard stops a repeated setup from stacking a second spacing decoration; the
		// decoration it adds gives each item a right-hand gap.
		if (recyLines.getItemDecorationCount() == 0) {
			recyLines.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
						RecyclerView.State state) {
					outRect.right = getResources()
							.getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_important1);
				}
			});
		}
		recyLines.setLayoutManager(mLayoutManager);
		//教师端显示
		if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
			// Checked means forbidden: the chat switch mirrors isGroupForbid directly, while the
			// hand switch shows the inverse of isLinkMicAllow.
			llOptTeacherHelp.setVisibility(View.VISIBLE);
			allForbidSwitch.setChecked(LiveChatManager.getInstance().isGroupForbid);
			forbidHandSwitch.setChecked(!PushBuildConfig.getInstance().isLinkMicAllow());
		} else {
			llOptTeacherHelp.setVisibility(View.GONE);
		}
		mLiveTchHelperPresenter = new LiveTchHelperPresenter(getActivity(), this);
		// With no lines available, the whole line picker is hidden; onGetPullStreamSuc can show it
		// again.
		if (LiveClassRoomManager.getInstance().getStreamLineName() == null
				|| LiveClassRoomManager.getInstance().getStreamLineName().size() == 0) {
			llLineSelect.setVisibility(View.GONE);
		}
		mLivePullStreamPresenter = new LivePullStreamPresenter(getActivity(), this);
		// The registration is removed in onDestroy; until then, resultCall can run whenever that
		// key is broadcast.
		ObservableManager.getInstance().registerObserver("liveMicSwitchDistribute", this);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initEvent() {
		// Line changes are refused while the user is on the mic. Otherwise the manager switches
		// lines first, then the adapter marks the item, and the index is kept so it can be
		// re-checked later.
		mStreamLinesAdapter.setOnItemChildClickListener((adapter, view, position) -> {
			int id = view.getId();
			if (id == R.id.line_modes) {
				if (PushBuildConfig.getInstance().isMic()) {
					//麦上不能切换线路
					ToastUtils.showShort("连麦中无法切换线路");
					return;
				}
				LiveClassRoomManager.getInstance().changeLine(mStreamLinesAdapter.getItem(position));
				mStreamLinesAdapter.setChecked(position);
				mLinesPos = position;
			}
		});
		// Each switch swallows ACTION_MOVE, so its thumb cannot be dragged to a new state. Down
		// and up events still pass through, so a tap reaches onViewClicked, which decides whether
		// the new state stands.
		micSwitch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getActionMasked() == MotionEvent.ACTION_MOVE;
			}
		});
		cameraSwitch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getActionMasked() == MotionEvent.ACTION_MOVE;
			}
		});
		allForbidSwitch.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getActionMasked() == MotionEvent.ACTION_MOVE;
			}
		});
		forbidHandSwitch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getActionMasked() == MotionEvent.ACTION_MOVE;
			}
		});
	}

	private void initData() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both registrations made during dialog setup are undone here; skipping either one leaves
		// the global bus or ObservableManager holding this fragment.
		EventBus.getDefault().unregister(this);
		ObservableManager.getInstance().removeObserver(this);
	}

	@Override
	public void onSwitchChatForbidStatusSuccess() {
		LiveChatManager.getInstance().setGroupForbid(!LiveChatManager.getInstance().isGroupForbid);
		allForbidSwitch.setChecked(LiveChatManager.getInstance().isGroupForbid);
	}

	@Override
	public void onSwitchChatForbidStatusFail(String message) {
		allForbidSwitch.setChecked(LiveChatManager.getInstance().isGroupForbid);
		ToastUtils.showShort(message);
	}

	@Override
	public void onUpdateMicLinkStatusSuccess() {
		PushBuildConfig.getInstance().setLinkMicAllow(!PushBuildConfig.getInstance().isLinkMicAllow());
		forbidHandSwitch.setChecked(!PushBuildConfig.getInstance().isLinkMicAllow());
	}

	@Override
	public void onUpdateMicLinkStatusFail(String message) {
		forbidHandSwitch.setChecked(!PushBuildConfig.getInstance().isLinkMicAllow());
	}

	@OnClick({ R2.id.mic_switch_push, R2.id.camera_switch_push, R2.id.beauty_switch, R2.id.rd_sdtv, R2.id.rd_hdtv,
			R2.id.rd_dynamic,
			R2.id.rd_steady,
			R2.id.all_forbid_switch, R2.id.forbid_hand_switch, R2.id.tv_dlna })
	public void onViewClicked(View view) {
		// A Switch has already flipped its own checked state when this runs, so every rejected
		// path writes the stored state back into it.
		int id = view.getId();
		if (id == R.id.mic_switch_push) {
			// Mic and camera can be changed only while the room is LIVING and isMic is set. Each
			// guard, including the debounce, resets the switch and returns.
			if (LiveClassRoomManager.getInstance().getLiveRoomStatus() != Constants.LiveStatus.LIVING) {
				ToastUtils.showShort("需要直播课开启时才能设置");
				micSwitch.setChecked(PushBuildConfig.getInstance().isMuteVoice() ? false : true);
				return;
			}
			if (!PushBuildConfig.getInstance().isMic) {
				ToastUtils.showShort("请先举手等待老师同意");
				micSwitch.setChecked(PushBuildConfig.getInstance().isMuteVoice() ? false : true);
				return;
			}
			if (isMicRepeatClick()) {
				micSwitch.setChecked(PushBuildConfig.getInstance().isMuteVoice() ? false : true);
				return;
			}
			// Asks the manager to invert mute; the switch keeps the state the tap gave it.
			LiveHandsMicManager.getInstance().muteVoice(!PushBuildConfig.getInstance().isMuteVoice());
		} else if (id == R.id.camera_switch_push) {
			if (LiveClassRoomManager.getInstance().getLiveRoomStatus() != Constants.LiveStatus.LIVING) {
				ToastUtils.showShort("需要直播课开启时才能设置");
				cameraSwitch.setChecked(PushBuildConfig.getInstance().isBlindPreview() ? false : true);
				return;
			}
			if (!PushBuildConfig.getInstance().isMic) {
				ToastUtils.showShort("请先举手等待老师同意");
				cameraSwitch.setChecked(PushBuildConfig.getInstance().isBlindPreview() ? false : true);
				return;
			}
			if (isCameraRepeatClick()) {
				cameraSwitch.setChecked(PushBuildConfig.getInstance().isBlindPreview() ? false : true);
				return;
			}
			// Unlike the mic path, the config flag is flipped here first, and the manager is then
			// told the new value.
			PushBuildConfig.getInstance().setBlindPreview(!PushBuildConfig.getInstance().isBlindPreview());
			LiveHandsMicManager.getInstance().blindPreview(PushBuildConfig.getInstance().isBlindPreview());
		} else if (id == R.id.beauty_switch) {
			// Beauty has no guards: the flag is flipped, the switch is synced, and the new value
			// is sent to the manager.
			PushBuildConfig.getInstance().setBeauty(!PushBuildConfig.getInstance().isBeauty());
			beautySwitch.setChecked(PushBuildConfig.getInstance().isBeauty());
			LiveHandsMicManager.getInstance().switchBeauty(PushBuildConfig.getInstance().isBeauty());
		} else if (id == R.id.rd_sdtv) {
			// quality and stream mode options have no action here
		} else if (id == R.id.rd_hdtv) {
		} else if (id == R.id.rd_dynamic) {
		} else if (id == R.id.rd_steady) {
		} else if (id == R.id.all_forbid_switch) {
			// These two go through the server-backed helpers below; the stored state changes only
			// in the presenter callbacks.
			switchChatForbidStatus();
		} else if (id == R.id.forbid_hand_switch) {
			switchMicLinkStatus();
		} else if (id == R.id.tv_dlna) {
			LiveScreenManager.getInstance().onProjectionScreen();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleEvent(PermissionFlagBus flagBus) {
		switch (flagBus.getPermissionType()) {
			case 2:
				PushBuildConfig.getInstance().setBlindPreview(flagBus.getFlagOn() == 0 ? true : false);
				cameraSwitch.setChecked(!PushBuildConfig.getInstance().isBlindPreview());
				break;
			case 1:
				PushBuildConfig.getInstance().setMuteVoice(flagBus.getFlagOn() == 0 ? true : false);
				micSwitch.setChecked(!PushBuildConfig.getInstance().isMuteVoice());
				LiveHandsMicManager.getInstance().muteVoice(PushBuildConfig.getInstance().isMuteVoice());
				break;
			case 0:
				PushBuildConfig.getInstance().setBlindPreview(flagBus.getFlagOn() == 0 ? true : false);
				cameraSwitch.setChecked(!PushBuildConfig.getInstance().isBlindPreview());
				LiveHandsMicManager.getInstance().blindPreview(PushBuildConfig.getInstance().isBlindPreview());
				break;
			case 3:
				PushBuildConfig.getInstance().setMuteVoice(flagBus.getFlagOn() == 0 ? true : false);
				micSwitch.setChecked(!PushBuildConfig.getInstance().isMuteVoice());
				break;
			case 4:
				LiveChatManager.getInstance().setGroupForbid(flagBus.getFlagOn() == 1 ? true : false);
				allForbidSwitch.setChecked(LiveChatManager.getInstance().isGroupForbid);
				break;
			case 5:
				PushBuildConfig.getInstance().setLinkMicAllow(flagBus.getFlagOn() == 1 ? true : false);
				forbidHandSwitch.setChecked(!PushBuildConfig.getInstance().isLinkMicAllow());
				break;
		}

	}

	private void switchChatForbidStatus() {
		// A debounced tap resets the switch from the unchanged flag. Otherwise the request asks
		// for the opposite of the current state: not forbidden gives flagOn 1 and forbidChat,
		// forbidden gives flagOn 0 and allowChat, with flagAll 1 in both.
		if (allForbidRepeatClick()) {
			allForbidSwitch.setChecked(LiveChatManager.getInstance().isGroupForbid);
			return;
		}
		long roomId = LiveClassRoomManager.getInstance().getRoomId();
		// A new presenter is created for each request with this fragment as listener, so the
		// result returns to the success and fail callbacks above.
		mLiveTchHelperPresenter = new LiveTchHelperPresenter(getActivity(), this);
		TchHelpOptContent content = new TchHelpOptContent(
				UserInfoUtil.getInstance(getActivity()).getUser());
		content.setFlagAll(1);
		content.setRoomId(roomId);
		content.setFlagOn(!LiveChatManager.getInstance().isGroupForbid ? 1 : 0);
		if (content.getFlagOn() == 1) {
			mLiveTchHelperPresenter.forbidChat(roomId, GsonUtils.toJson(content), content.getFlagAll(),
					UserInfoUtil.getInstance(getActivity()).getUser().getUser().getUserName(),
					null);
		} else {
			mLiveTchHelperPresenter.allowChat(roomId, GsonUtils.toJson(content), content.getFlagAll(),
					UserInfoUtil.getInstance(getActivity()).getUser().getUser().getUserName(),
					null);
		}
	}

	private void switchMicLinkStatus() {
		if (allForbidHanderClick()) {
			forbidHandSwitch.setChecked(!PushBuildConfig.getInstance().isLinkMicAllow());
			return;
		}
		long roomId = LiveClassRoomManager.getInstance().getRoomId();
		mLiveTchHelperPresenter = new LiveTchHelperPresenter(getActivity(), this);
		TchHelpOptContent content = new TchHelpOptContent(
				UserInfoUtil.getInstance(getActivity()).getUser());
		content.setFlagAll(1);
		content.setRoomId(roomId);
		// When link-mic is currently allowed, flagOn 0 asks to forbid hand raising; when it is not
		// allowed, flagOn is 1. This matches handleEvent type 5, where 1 means allowed.
		content.setFlagOn(PushBuildConfig.getInstance().isLinkMicAllow() ? 0 : 1);
		mLiveTchHelperPresenter.setMicLinkStatus(roomId, GsonUtils.toJson(content), content.getFlagOn());
	}

	@Override
	public void dismissCommitDialog() {
		// Runs only while the fragment is added, then cancels the current dialog through the
		// fragment's own onCancel.
		if (isAdded()) {
			onCancel(getDialog());
		}
	}

	/**
	 * Returns true, meaning the tap is ignored, when it comes within 1000 ms of the previous tap.
	 * The time is stored even for rejected taps, so steady tapping keeps being refused: taps at 0,
	 * 600 and 1300 ms give accept, reject (600 < 1000) and reject (700 < 1000). The very first tap
	 * compares against 0, so it is accepted.
	 */
	private static boolean isMicRepeatClick() {
		if (mMicClickable) {
			mMicClickable = false;
			long curTime = System.currentTimeMillis();
			if ((curTime - mMicLastTime) < 1000) {
				mMicClickable = true;
				mMicLastTime = curTime;
				return true;
			} else {
				mMicLastTime = curTime;
				mMicClickable = true;
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same 1000 ms rule as isMicRepeatClick but with its own static timestamp, so mic and camera
	 * taps do not block each other.
	 */
	private static boolean isCameraRepeatClick() {
		if (mCameraClickable) {
			mCameraClickable = false;
			long curTime = System.currentTimeMillis();
			if ((curTime - mCameraLastTime) < 1000) {
				mCameraClickable = true;
				mCameraLastTime = curTime;
				return true;
			} else {
				mCameraLastTime = curTime;
				mCameraClickable = true;
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Uses a 400 ms window with the opposite comparison: only a gap strictly over 400 ms is
	 * accepted, so exactly 400 ms is refused. Rejected taps also move the stored time forward.
	 */
	private static boolean allForbidRepeatClick() {
		if (allForbidChatClickable) {
			allForbidChatClickable = false;
			long curTime = System.currentTimeMillis();
			if ((curTime - mForbidLastTime) > 400) {
				allForbidChatClickable = true;
				mForbidLastTime = curTime;
				return false;
			} else {
				mForbidLastTime = curTime;
				allForbidChatClickable = true;
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same 400 ms rule as allForbidRepeatClick, kept in separate statics so the chat and hand
	 * switches debounce independently.
	 */
	private static boolean allForbidHanderClick() {
		if (allForbidHanderClickable) {
			allForbidHanderClickable = false;
			long curTime = System.currentTimeMillis();
			if ((curTime - mForbidHanderLastTime) > 400) {
				allForbidHanderClickable = true;
				mForbidHanderLastTime = curTime;
				return false;
			} else {
				mForbidHanderLastTime = curTime;
				allForbidHanderClickable = true;
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// There is nothing to resize if the dialog was never built.
		if (mDialog == null) {
			return;
		}
		Window window = mDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = DisplayUtil.dip2px(getActivity(),
						UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER ? 350.0F : 278.0F);
			} else {
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				if (UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.TCH_HELPER) {
					lp.height = DisplayUtil.getScreenHeight(getActivity()) / 3 * 2;
				} else {
					lp.height = DisplayUtil.getScreenHeight(getActivity()) / 10 * 8;
				}
			}
			window.setAttributes(lp);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getLiveScreenData(int screenStreamType) {
		mLivePullStreamPresenter.getPullStreamData(screenStreamType,
				LiveClassRoomManager.getInstance().getRoomId(),
				UserInfoConfig.getInstance().getUserCode(),
				UserInfoConfig.getInstance().getUserCode());
	}

	@Override
	public void onGetPullStreamSuc(int type, PullStreamModel pullStreamModel) {
		if (pullStreamModel != null && pullStreamModel.getData() != null) {
			LiveClassRoomManager.getInstance().getStreamLineName().clear();
			for (PullStreamModel.DataBean bean : pullStreamModel.getData()) {
				LiveClassRoomManager.getInstance().getStreamLineName().add(bean.getStreamName());
			}
			if (LiveClassRoomManager.getInstance().getStreamLineName() == null
					|| LiveClassRoomManager.getInstance().getStreamLineName().size() == 0) {
				llLineSelect.setVisibility(View.GONE);
			} else {
				llLineSelect.setVisibility(View.VISIBLE);
			}
			mStreamLinesAdapter.setChecked(mLinesPos);
		}
	}

	@Override
	public void onPullStreamFailed(String message) {
	}

	@Override
	public void onGetCameraDataSuc(PullStreamModel pullStreamModel) {

	}

	@Override
	public void onGetScreenDataSuc(PullStreamModel pullStreamModel) {

	}
}
