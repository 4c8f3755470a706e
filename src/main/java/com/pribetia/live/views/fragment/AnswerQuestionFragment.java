/*
 * A bottom dialog shows one quiz question during a live class, counts down the answer time, takes
 * the user's choice and submits it, and can then show the correct and chosen answers. newInstance
 * stores the live type and question entity as arguments, and onAttach reads them back.
 * onCreateDialog then builds the dialog and calls dialogShowMode, initView, initLayout and
 * initData in that order. The adapters and grid managers from initView must exist before the later
 * steps use them. A submit result does not return from the click; it arrives through
 * ObservableManager into resultCall and onSubmitAnswerSuc. The shared flag isQueModel is set to
 * false by timer finish, submit success or close, and decides whether expanding shows the question
 * panel or the answer panel.
 */
package com.pribetia.live.views.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.manager.ObserversResultCall;
import com.pribetia.live.model.LiveAnswerVoEntity;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.ScreenUtils;
import com.pribetia.live.views.adapter.AnswerOptionListAdapter;
import com.pribetia.live.views.adapter.AnswerResultListAdapter;
import com.pribetia.live.views.widget.CircleProgressBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 答题--弹层页面
 */
public class AnswerQuestionFragment extends BaseDialogFragment implements AnswerOptionListAdapter.OnSelectChangeListener, CancelAdapt, ObserversResultCall {

    /**
     * Bundle keys used by newInstance and onAttach to carry the live type and the serialized
     * question entity through the fragment arguments.
     */
    private static final String ROOM_ID = "roomId";
    private static final String LIVE_TYPE = "liveType";
    private static final String SCREEN_MODE = "screen_mode";
    private static final String LIVE_ANS_INFO = "liveAnsInfo";
    /**
     * Action name registered with ObservableManager in initView and removed in onDestroy;
     * resultCall matches incoming notifications on it to run onSubmitAnswerSuc.
     */
    private static final String ACTION_LIVE_ANSWER_SUBMITDISTRIBUTE = "liveAnswerSubmitDistribute";

    /**
     * 直播中的课程型-视屏等
     */
    private int liveType;

    /**
     * In portrait, initLayout moves the countdown view into this container at index 1; in
     * landscape it is removed from here and placed in llBtnView.
     */
    @BindView(R2.id.rl_dy_contain)
    RelativeLayout rlDyContain;
    /**
     * 底部容器
     */
    @BindView(R2.id.ll_btn_view)
    LinearLayout llBtnView;
    /**
     * Question panel with remark, option grid and submit button; hidden once the answer is
     * submitted or time runs out with answers shown.
     */
    @BindView(R2.id.ll_que_info)
    LinearLayout llQueInfo;
    /**
     * Shows the question set description and is hidden whenever that description is empty.
     */
    @BindView(R2.id.tv_remark)
    TextView tvRemark;
    /**
     * Option grid backed by answerList; its column count is 2 or 4, depending on the number of
     * options.
     */
    @BindView(R2.id.recy_que_list)
    RecyclerView recyQueList;
    /**
     * Starts at alpha 0.4 to look inactive; onSelect and unSelect raise or lower it as the
     * selection changes.
     */
    @BindView(R2.id.tv_save_submit)
    TextView tvSaveSubmit;
    /**
     * Result panel holding the correct-answer grid and the user's-answer grid; shown only in
     * answer mode while the dialog is expanded.
     */
    @BindView(R2.id.ll_right_ans)
    LinearLayout llRightAns;
    @BindView(R2.id.recy_right_ans)
    RecyclerView recyRightAns;
    @BindView(R2.id.recy_your_ans)
    RecyclerView recyYourAns;
    /**
     * 展开、收起切换
     */
    @BindView(R2.id.check_expand_shrink)
    CheckBox checkExpandShrink;
    /**
     * Close button; a click runs onCancel, which stops the timer.
     */
    @BindView(R2.id.tv_close)
    TextView tvClose;
    @BindView(R2.id.rl_root)
    RelativeLayout rlRoot;
    /**
     * 倒计时
     */
    @BindView(R2.id.rl_time_tick)
    RelativeLayout rlTimeTick;
    /**
     * Wrapper of the user's-answer grid whose margins initLayout sets per orientation.
     */
    @BindView(R2.id.ll_your_ans)
    LinearLayout llYourAns;
    /**
     * Shows the whole seconds left, updated on each timer tick.
     */
    @BindView(R2.id.tv_time_tick)
    TextView tvTimeTick;
    /**
     * Its maximum is the total answer time in seconds, and TimeCount advances it one step per
     * tick.
     */
    @BindView(R2.id.circle_progress_bar)
    CircleProgressBar circleProgressBar;

    /**
     * Holds a reference to answerList and tracks the selected indices and items that submit and
     * onSubmitAnswerSuc read.
     */
    private AnswerOptionListAdapter mAnswerOptionListAdapter;

    /**
     * Shows rightAnsList; it differs from the user's-answer adapter only in the text colour passed
     * in.
     */
    private AnswerResultListAdapter mAnswerResultListAdapter;

    /**
     * Shows yourAnswerList, which is filled only after a successful submit with answers shown.
     */
    private AnswerResultListAdapter mAnswerYoursListAdapter;
    /**
     * 外部传入答题详情的实体
     */
    private LiveAnswerVoEntity liveAnswerVoEntity;
    /**
     * 实体类中的data{}
     */
    private LiveAnswerVoEntity.DataBean liveAnswerData;

    /**
     * Option labels in display order; questionOption fills it and rightAnsList looks up labels by
     * index in it.
     */
    private List<String> answerList;

    /**
     * Labels of the correct options, taken from answerList by the indices in the answerText JSON.
     */
    private List<String> rightAnsList;

    /**
     * Labels the user selected, copied from the option adapter when the submit succeeds.
     */
    private List<String> yourAnswerList;
    /**
     * answer 正确答案
     */
    private JsonArray answer;

    /**
     * Created in getAnswersetSuc; cancelled by onCancel, by onSubmitAnswerSuc when answers are
     * shown, and by close.
     */
    private TimeCount timer;

    /**
     * 右答案列表的分割线
     */
    private RecyclerView.ItemDecoration mRightsAnsItemDecoration;

    /**
     * 您的答题卡片间距
     */
    private RecyclerView.ItemDecoration mYoursAnsItemDecoration;

    /**
     * 用于控制选项列表样式的布局管理器
     */
    private GridLayoutManager layoutManager;

    /**
     * 用于控制您的答案列表样式的布局管理器
     */
    private GridLayoutManager layoutYoursManager;

    /**
     * 用于控制右侧正确答案列表样式的布局管理器
     */
    private GridLayoutManager layoutRigManager;

    /**
     * 答题弹层
     */
    private Dialog mDialog;
    /**
     * 答题与答案模式
     * 默认答题模式
     */
    private boolean isQueModel = true;

    /**
     * 题型
     */
    private enum QueType {
        /**
         * Compared case-insensitively with the question type string. Only DUOX and PAND are
         * checked, so ZIDY and any other type take the branch that uses the option contents as
         * labels.
         */
        ZIDY, DUOX, PAND
    }

    /**
     * 获取实例化对象，根据实例化对象进行操作
     */
    public static AnswerQuestionFragment newInstance(long roomId, int liveType, LiveAnswerVoEntity liveAnswerVoEntity) {
        // Packs the live type and the question entity into the arguments so onAttach can read them
        // back when Android recreates the fragment. putSerializable requires the entity to be
        // Serializable.
        AnswerQuestionFragment answerQuestionFragment = new AnswerQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LIVE_TYPE, liveType);
        bundle.putSerializable(LIVE_ANS_INFO, liveAnswerVoEntity);
        answerQuestionFragment.setArguments(bundle);
        return answerQuestionFragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance or given arguments some other way.
        liveType = getArguments().getInt(LIVE_TYPE);
        liveAnswerVoEntity = (LiveAnswerVoEntity) getArguments().getSerializable(LIVE_ANS_INFO);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The content view must be set before ButterKnife.bind, because binding looks up every
        // annotated view inside the dialog.
        mDialog = new Dialog(getActivity(), R.style.BztLiveTransparentStyleBottom);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.bzt_live_dialog_answer_question);
        ButterKnife.bind(this, mDialog);
        mDialog.setCanceledOnTouchOutside(false); //dialog外触摸无效
        //默认展开模式
        dialogShowMode(true);
        // 初始化View
        initView();
        //全局布局管理器
        initLayout(getActivity().getResources().getConfiguration());
        //数据
        initData();
        //事件
        initEvent();

        // All views, adapters, the timer and the option data are ready by the time the dialog is
        // returned.
        return mDialog;
    }

    private void initView() {
        // Dimmed until an option is selected, as a visual cue that there is nothing to submit yet.
        tvSaveSubmit.setAlpha(0.4f);
        llQueInfo.setVisibility(View.VISIBLE);
        llRightAns.setVisibility(View.GONE);
        answerList = new ArrayList<>();
        rightAnsList = new ArrayList<>();
        yourAnswerList = new ArrayList<>();
        // The adapter keeps the same list instance, so items added later in questionOption appear
        // after notifyDataSetChanged.
        mAnswerOptionListAdapter = new AnswerOptionListAdapter(answerList);
        mAnswerOptionListAdapter.bindToRecyclerView(recyQueList);
        mAnswerOptionListAdapter.setOnSelectChangeListener(this);
        recyQueList.setHasFixedSize(true);
        recyQueList.setNestedScrollingEnabled(false);
        recyQueList.setAdapter(mAnswerOptionListAdapter);
        // Starts at 2 columns; questionOption switches all three grids to 4 when there are more
        // than four options.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyQueList.setLayoutManager(layoutManager);
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        // Every option gets the same top and bottom spacing, and items outside the first column
        // get a left gap. With 2 columns, positions 1 and 3 get it; with 4 columns, positions 1,
        // 2, 3, 5 and so on.
        recyQueList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_important5);
                outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_important5);
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                    if (parent.getChildLayoutPosition(view) % spanCount != 0) {
                        outRect.left = getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_important4);
                    }
                }
            }
        });

        // Both result grids start with 2 columns, and initLayout attaches their item decorations
        // per orientation.
        mAnswerResultListAdapter = new AnswerResultListAdapter(rightAnsList, getResources().getColor(R.color.bzt_live_color_bg_3));
        mAnswerResultListAdapter.bindToRecyclerView(recyRightAns);
        recyRightAns.setHasFixedSize(true);
        recyRightAns.setNestedScrollingEnabled(false);
        recyRightAns.setAdapter(mAnswerResultListAdapter);
        layoutRigManager = new GridLayoutManager(getActivity(), 2);
        recyRightAns.setLayoutManager(layoutRigManager);
        layoutRigManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        mAnswerYoursListAdapter = new AnswerResultListAdapter(yourAnswerList, getResources().getColor(R.color.bzt_live_color_666666));
        mAnswerYoursListAdapter.bindToRecyclerView(recyYourAns);
        recyYourAns.setHasFixedSize(true);
        recyYourAns.setNestedScrollingEnabled(false);
        recyYourAns.setAdapter(mAnswerYoursListAdapter);
        layoutYoursManager = new GridLayoutManager(getActivity(), 2);
        recyYourAns.setLayoutManager(layoutYoursManager);
        layoutYoursManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        //点击返回键，弹题框不退出
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returning true for the back key consumes it so the dialog stays open; other keys
            // return false and are handled normally.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //防止dialog弹起后点击返回退出
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        //注册分发结果监听
        ObservableManager.getInstance().registerObserver(this, ACTION_LIVE_ANSWER_SUBMITDISTRIBUTE);
    }

    private void initData() {
        // Uses the entity read in onAttach to start the countdown and fill the option and answer
        // lists.
        getAnswersetSuc(liveAnswerVoEntity);
    }

    private void initEvent() {

    }

    @Override
    public void onDestroy() {
        //弹题框隐藏
        onCancel();
        super.onDestroy();
        // Unsubscribes by action name, the counterpart of the registration in initView.
        ObservableManager.getInstance().removeObserver(ACTION_LIVE_ANSWER_SUBMITDISTRIBUTE);
    }

    /**
     * dialog 隐藏
     */
    public void onCancel() {
        // timer is null if getAnswersetSuc never ran, hence the check.
        if (timer != null) {
            timer.cancel();
        }
        if (getDialog() != null) {
            // The DialogInterface overload is called only while a dialog exists.
            onCancel(getDialog());
        }
    }

    @OnClick({R2.id.check_expand_shrink, R2.id.tv_save_submit, R2.id.tv_close})
    public void onViewClicked(View view) {
        // R.id values are compared here while the bindings use R2 ids. A submit needs at least one
        // selected index. It sends the selected indices, the correct-answer array and the first
        // question's code to LiveClassRoomManager, and the outcome comes back later through
        // resultCall.
        int id = view.getId();
        // The CheckBox toggles its state before the click arrives, and checked means collapsed. A
        // click that makes it checked therefore passes false and collapses the dialog; one that
        // unchecks it expands it.
        if (id == R.id.check_expand_shrink) {
            //切换展开收起
            dialogShowMode(!checkExpandShrink.isChecked());
        } else if (id == R.id.tv_save_submit) {
            //提交
            if (mAnswerOptionListAdapter.getSelectedIndex() == null || mAnswerOptionListAdapter.getSelectedIndex().size() == 0) {
                // A null or empty selection stops the submit with a toast, so submitAnswer never
                // receives an empty choice.
                ToastUtils.showShort("请选择答案后再提交");
                return;
            }
            //提交答案
            LiveClassRoomManager.getInstance().submitAnswer(mAnswerOptionListAdapter.getSelectedIndex(), answer, liveAnswerVoEntity.getData().getQuestionsetQuestionVos().get(0).getQuestionCode());
        } else if (id == R.id.tv_close) {
            onCancel();
        }
    }

    /**
     * 倒计时--自定义
     */
    class TimeCount extends CountDownTimer {
        /**
         * Counts ticks since start; it drives the progress bar and is reset to zero in onFinish.
         */
        private int mProgress = 0;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Converts the total milliseconds to whole seconds for the bar's maximum; for example,
            // 30000 ms gives a maximum of 30.
            circleProgressBar.setMax(Integer.parseInt(String.valueOf(millisInFuture / 1000)));
            circleProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 倒计时进度条
            isQueModel = true;
            // Integer division truncates, so 29999 ms left shows as 29.
            tvTimeTick.setText(String.format(Locale.CHINA, "%d", millisUntilFinished / 1000));
            // Submit becomes clickable again on any tick with at least one whole second left.
            if (millisUntilFinished / 1000 > 0) {
                tvSaveSubmit.setClickable(true);
            }
            // One progress step per tick, so with a one-second interval the bar approaches the
            // maximum in seconds.
            mProgress++;
            circleProgressBar.setProgress(mProgress);
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            // When time runs out, options are locked and submit is disabled. If answers are to be
            // shown, the view switches to answer mode; otherwise the dialog is dismissed.
            circleProgressBar.setProgress(mProgress);
            mProgress = 0;
            tvTimeTick.setText("0");
            mAnswerOptionListAdapter.setLockState(true);
            tvSaveSubmit.setClickable(false);
            if (liveAnswerData.getFlagShowAnswer() == 1) {
                isQueModel = false;
                // 是否显示正确答案（0 不显示 1显示）
                tvRemark.setVisibility(View.GONE);
                // Unchecked means expanded, so the answer panel is revealed only then; a collapsed
                // dialog shows it on the next expand via dialogShowMode.
                if (!checkExpandShrink.isChecked()) {
                    llRightAns.setVisibility(View.VISIBLE);
                }
                llQueInfo.setVisibility(View.GONE);
                tvTimeTick.setVisibility(View.GONE);

            } else {
                // Without answer display there is nothing left to show after the timeout, so the
                // dialog closes.
                dismiss();
            }
        }
    }

    /**
     * 获取答题卡详情成功
     */
    public void getAnswersetSuc(LiveAnswerVoEntity liveAnswerVoEntity) {
        // Stores the entity and starts a countdown of answerTime seconds with one-second ticks;
        // for example, an answerTime of 60 gives 60000 ms. It must run after initView, because the
        // timer touches the progress bar and questionOption fills the adapters' lists.
        this.liveAnswerVoEntity = liveAnswerVoEntity;
        liveAnswerData = liveAnswerVoEntity.getData();
        timer = new TimeCount(1000L * liveAnswerVoEntity.getData().getAnswerTime(), 1000L);
        timer.start();
        questionOption(liveAnswerVoEntity);
    }

    /**
     * 答案提交成功后的结果分发，最后会执行到本方法
     */
    public void onSubmitAnswerSuc() {

        //提交题目成功，不再计时
        isQueModel = false;
        // After a successful submit the question panel and countdown are hidden whatever the
        // answer-display flag says.
        ToastUtils.showShort("提交成功");
        llQueInfo.setVisibility(View.GONE);
        //隐藏倒计时
        rlTimeTick.setVisibility(View.GONE);
        // 是否显示正确答案（0 不显示 1显示）
        if (liveAnswerData.getFlagShowAnswer() == 1) {
            // With answers shown, the timer stops, so onFinish cannot run later and override this
            // state.
            llRightAns.setVisibility(View.VISIBLE);
            timer.cancel();//计时停止
            mAnswerOptionListAdapter.setLockState(true);
            // rightAnsList was already filled in questionOption, so only the user's labels are
            // added here before both result grids refresh.
            yourAnswerList.addAll(mAnswerOptionListAdapter.getSelectedItems());
            mAnswerResultListAdapter.notifyDataSetChanged();
            mAnswerYoursListAdapter.notifyDataSetChanged();

        } else {

            // Without answer display the result panel stays hidden and the dialog closes right
            // away.
            llRightAns.setVisibility(View.GONE);
            dismiss();
        }
    }

    /**
     * 选中
     */
    @Override
    public void onSelect(int index, int pos) {
        // Any selection makes the submit button fully opaque.
        tvSaveSubmit.setAlpha(1.0f);
    }

    /**
     * 取消选中
     */
    @Override
    public void unSelect(int index, int pos) {
        // After a deselection the button stays opaque when pos is above zero; otherwise it returns
        // to the dimmed 0.4.
        if (pos > 0) {
            tvSaveSubmit.setAlpha(1.0f);
        } else {
            tvSaveSubmit.setAlpha(0.4f);
        }

    }

    @Override
    public Object resultCall(String action, Object[] args) {
        // The action name is first mapped to a key and the key to a handler. Unknown actions keep
        // -1 and do nothing, and the method returns null in every case.
        int switchKey = -1;
        switch (action) {
            //答案提交成功通知
            case ACTION_LIVE_ANSWER_SUBMITDISTRIBUTE:
                switchKey = 0;
                break;
        }
        switch (switchKey) {
            case 0:
                onSubmitAnswerSuc();
                break;
        }
        return null;
    }

    /**
     * 取消答题
     */
    @Override
    public void dismissCommitDialog() {
        // The cancel runs only while the fragment is attached, so a call after detachment does
        // nothing.
        if (isAdded()) {
            onCancel();
        }
    }

    /**
     * Target type for Gson when parsing optionText; the JSON fields index and content are matched
     * to these fields by name.
     */
    class AnswerOption {
        int index;
        String content;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    private void questionOption(LiveAnswerVoEntity liveAnswerVoEntity) {
        // Only the first question of the set and its first detail entry are read.
        isQueModel = true;
        tvRemark.setText(TextUtils.isEmpty(liveAnswerVoEntity.getData().getDescription()) ? "" : liveAnswerVoEntity.getData().getDescription());
        // optionText is expected to be a JSON array of objects with index and content fields.
        String optionText = liveAnswerVoEntity.getData().getQuestionsetQuestionVos().get(0).getQuestionVo().getQuestionDetailVos().get(0).getOptionText();
        if (!TextUtils.isEmpty(optionText)) {
            List<AnswerOption> options = GsonUtils.fromJson(optionText, new TypeToken<List<AnswerOption>>() {
            }.getType());
            Resources res = getActivity().getResources();
            String[] option;
            // Multiple choice uses a fixed label array from resources and allows several
            // selections.
            if (liveAnswerVoEntity.getData().getQuestionsetQuestionVos().get(0).getQuestionType().equalsIgnoreCase(QueType.DUOX.toString())) {
                // 多选
                option = res.getStringArray(R.array.bzt_live_duox_values);
                mAnswerOptionListAdapter.setSingleMode(false);
            } else if (liveAnswerVoEntity.getData().getQuestionsetQuestionVos().get(0).getQuestionType().equalsIgnoreCase(QueType.PAND.toString())) {
                // 判断
                option = res.getStringArray(R.array.bzt_live_pand_values);
                // True/false questions use a fixed label array and allow exactly one selection.
                mAnswerOptionListAdapter.setSingleMode(true);
                mAnswerOptionListAdapter.setMaxSelected(1);
            } else {
                // 其它题型：使用选项内容
                List<String> arrList = new ArrayList<>(Arrays.asList(new String[]{}));

                // Other types use each option's content, in JSON order, as its label.
                for (int i = 0; i < options.size(); i++) {
                    arrList.add(options.get(i).getContent());
                }
                option = arrList.toArray(new String[]{});
                mAnswerOptionListAdapter.setSingleMode(false);
            }
            // The label array must have at least options.size() entries, because one label is
            // taken per parsed option.
            for (int i = 0; i < options.size(); i++) {
                answerList.add(option[i]);
            }
            //选项超过4个时每行显示4个，否则每行2个
            if (answerList.size() > 4) {
                // Five options give 4 columns in two rows, while four or fewer give 2 columns. All
                // three grids share the same count so the results line up with the options.
                layoutManager.setSpanCount(4);
                layoutYoursManager.setSpanCount(4);
                layoutRigManager.setSpanCount(4);
            } else {
                layoutManager.setSpanCount(2);
                layoutYoursManager.setSpanCount(2);
                layoutRigManager.setSpanCount(2);
            }

            // The managers are reassigned after the span change so each grid lays out with the new
            // column count.
            recyQueList.setLayoutManager(layoutManager);
            recyYourAns.setLayoutManager(layoutYoursManager);
            recyRightAns.setLayoutManager(layoutRigManager);
            mAnswerOptionListAdapter.notifyDataSetChanged();
        }

        // answerText is expected to be a JSON object whose answer array holds zero-based indices
        // into the option list.
        String answerText = liveAnswerVoEntity.getData().getQuestionsetQuestionVos().get(0).getQuestionVo().getQuestionDetailVos().get(0).getAnswerText();

        if (!TextUtils.isEmpty(answerText)) {

            // For example, answer [0, 2] picks the first and third labels of answerList for
            // rightAnsList. This runs after the options are filled because it indexes into
            // answerList.
            JsonParser jsonParser = new JsonParser();
            JsonElement parse = jsonParser.parse(answerText);
            JsonObject asJsonObject1 = parse.getAsJsonObject();
            answer = asJsonObject1.getAsJsonArray("answer");
            for (int i = 0; i < answer.size(); i++) {
                rightAnsList.add(answerList.get(answer.get(i).getAsInt()));
            }
        }
        // The remark is hidden when the description is empty, so it takes no space.
        if (TextUtils.isEmpty(liveAnswerVoEntity.getData().getDescription())) {
            tvRemark.setVisibility(View.GONE);
        } else {
            tvRemark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the orientation-specific layout whenever the configuration changes.
        initLayout(newConfig);

    }

    /**
     * 控制dialog 展开模式切换:true展开，false收起
     */
    private void dialogShowMode(boolean showMode) {
        // Before onCreateDialog creates mDialog there is no window or bound view to change.
        if (null == mDialog) {
            return;
        }
        //设置window发生改变
        Window window = mDialog.getWindow();
        if (window != null) {
            // The window stays anchored at the bottom; expanded it spans the full width, and
            // collapsed it shrinks to its content.
            WindowManager.LayoutParams wl = window.getAttributes();
            //设置 屏幕底部显示
            wl.gravity = Gravity.BOTTOM;
            //展开的窗口为充满屏幕的宽，其它为默认
            wl.width = showMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        //设置layout发生变化
        RelativeLayout.LayoutParams mLayoutParams;
        // Expanded mode shows the question panel while answering and the result panel after submit
        // or timeout, based on isQueModel.
        if (showMode) {
            //按照需求可以隐藏其它控件或显示其它控件
            if (isQueModel) {
                llQueInfo.setVisibility(View.VISIBLE);
                rlTimeTick.setVisibility(View.VISIBLE);
                llRightAns.setVisibility(View.GONE);
            } else {
                llQueInfo.setVisibility(View.GONE);
                rlTimeTick.setVisibility(View.GONE);
                llRightAns.setVisibility(View.VISIBLE);
            }

            // Expanded shows an icon-only toggle at full width; collapsed shows a centered text
            // label with the expand icon.
            checkExpandShrink.setText("");
            checkExpandShrink.setPadding(0, DisplayUtil.dip2px(getActivity(), 4), 0, 0);
            checkExpandShrink.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bzt_live_icon_shrink, 0, 0);
            checkExpandShrink.setBackground(getActivity().getResources().getDrawable(R.drawable.bzt_live_shape_ans_shrink));

            mLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {
            llQueInfo.setVisibility(View.GONE);
            rlTimeTick.setVisibility(View.GONE);
            llRightAns.setVisibility(View.GONE);

            checkExpandShrink.setText("点击展开");
            checkExpandShrink.setPadding(28, 12, 28, 6);
            checkExpandShrink.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bzt_live_icon_expand, 0, 0);
            checkExpandShrink.setBackground(getActivity().getResources().getDrawable(R.drawable.bzt_live_shape_ans_expand));

            mLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // The checkbox mirrors the mode, checked meaning collapsed; onViewClicked, onFinish and
        // close read it that way.
        checkExpandShrink.setChecked(!showMode);
        checkExpandShrink.setLayoutParams(mLayoutParams);
    }

    /**
     * 全局布局配置（区分横竖屏）
     */
    private void initLayout(Configuration newConfig) {

        // Each cast relies on the parent type in the layout. The countdown view's params are read
        // only after it has been moved, and are cast to its new parent's type.
        LinearLayout.LayoutParams recyQuelistLp = (LinearLayout.LayoutParams) recyQueList.getLayoutParams();
        RelativeLayout.LayoutParams quelistLp = (RelativeLayout.LayoutParams) llQueInfo.getLayoutParams();
        RelativeLayout.LayoutParams llRightLp = (RelativeLayout.LayoutParams) llRightAns.getLayoutParams();
        LinearLayout.LayoutParams tvSaveSubmitLp = (LinearLayout.LayoutParams) tvSaveSubmit.getLayoutParams();
        LinearLayout.LayoutParams tvCloseLp = (LinearLayout.LayoutParams) tvClose.getLayoutParams();
        LinearLayout.LayoutParams tvRemarkLp = (LinearLayout.LayoutParams) tvRemark.getLayoutParams();
        LinearLayout.LayoutParams ll_your_ansLp = (LinearLayout.LayoutParams) llYourAns.getLayoutParams();
        LinearLayout.LayoutParams recy_your_ansLp = (LinearLayout.LayoutParams) recyYourAns.getLayoutParams();
        LinearLayout.LayoutParams recy_right_ansLp = (LinearLayout.LayoutParams) recyRightAns.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //设置layout发生变化
            llQueInfo.setOrientation(LinearLayout.VERTICAL);
            llRightAns.setOrientation(LinearLayout.VERTICAL);
            // A view can have only one parent, so it is removed from both possible parents before
            // being added, whichever currently holds it.
            llBtnView.removeView(rlTimeTick);
            rlDyContain.removeView(rlTimeTick);
            rlDyContain.addView(rlTimeTick, 1);
            RelativeLayout.LayoutParams rlCommonLp = (RelativeLayout.LayoutParams) rlTimeTick.getLayoutParams();
            rlCommonLp.setMargins(0, DisplayUtil.dip2px(getActivity(), 12), 0, 0);
            rlCommonLp.addRule(RelativeLayout.BELOW, R.id.check_expand_shrink);
            // In portrait the countdown sits below the toggle and the question panel below the
            // countdown, stacking vertically.
            quelistLp.addRule(RelativeLayout.BELOW, R.id.rl_time_tick);
            llRightLp.setMargins(0, 0, 0, 0);

            recyQuelistLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            recyQuelistLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recyQuelistLp.setMargins(DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 4), DisplayUtil.dip2px(getActivity(), 20), 0);

            tvRemarkLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            tvRemarkLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            tvRemarkLp.setMargins(DisplayUtil.dip2px(getActivity(), 32), 0, DisplayUtil.dip2px(getActivity(), 32), 0);
            tvSaveSubmitLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            tvSaveSubmitLp.height = DisplayUtil.dip2px(getActivity(), 47);
            tvCloseLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            tvCloseLp.height = DisplayUtil.dip2px(getActivity(), 47);
            tvCloseLp.setMargins(DisplayUtil.dip2px(getActivity(), 28), DisplayUtil.dip2px(getActivity(), 18), DisplayUtil.dip2px(getActivity(), 28), DisplayUtil.dip2px(getActivity(), 18));
            ll_your_ansLp.setMargins(0, DisplayUtil.dip2px(getActivity(), 30), 0, 0);

            // One decoration instance serves both result grids, giving bottom spacing to every
            // item and a left gap outside the first column.
            mRightsAnsItemDecoration = mYoursAnsItemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_important4);
                    if (parent.getLayoutManager() instanceof GridLayoutManager) {
                        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                        if (parent.getChildLayoutPosition(view) % spanCount != 0) {
                            outRect.left = getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_important4);
                        }
                    }
                }
            };

            recy_right_ansLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            recy_right_ansLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recy_your_ansLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            recy_your_ansLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recyRightAns.setPadding(DisplayUtil.dip2px(getActivity(), 18), DisplayUtil.dip2px(getActivity(), 12), DisplayUtil.dip2px(getActivity(), 18), DisplayUtil.dip2px(getActivity(), 4));
            recyYourAns.setPadding(DisplayUtil.dip2px(getActivity(), 18), DisplayUtil.dip2px(getActivity(), 12), DisplayUtil.dip2px(getActivity(), 18), DisplayUtil.dip2px(getActivity(), 4));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llQueInfo.setOrientation(LinearLayout.HORIZONTAL);
            llRightAns.setOrientation(LinearLayout.HORIZONTAL);
            rlDyContain.removeView(rlTimeTick);
            llBtnView.removeView(rlTimeTick);
            llBtnView.addView(rlTimeTick, 0);
            LinearLayout.LayoutParams rlCommonLp = (LinearLayout.LayoutParams) rlTimeTick.getLayoutParams();
            rlCommonLp.setMargins(0, 0, 0, 0);
            // In landscape the countdown lives in the button row, so the question panel is placed
            // directly below the toggle.
            quelistLp.addRule(RelativeLayout.BELOW, R.id.check_expand_shrink);
            quelistLp.setMargins(0, DisplayUtil.dip2px(getActivity(), 12), 0, DisplayUtil.dip2px(getActivity(), 12));

            llRightLp.setMargins(0, 0, 0, DisplayUtil.dip2px(getActivity(), 16));

            // Options take half the screen width and the remark a quarter, laid side by side in
            // the horizontal panel.
            recyQuelistLp.width = ScreenUtils.getScreenWidth(getActivity()) / 2;
            recyQuelistLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recyQuelistLp.setMargins(DisplayUtil.dip2px(getActivity(), 20), 0, 0, 0);

            tvRemarkLp.width = ScreenUtils.getScreenWidth(getActivity()) / 4;
            tvRemarkLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            tvRemarkLp.setMargins(DisplayUtil.dip2px(getActivity(), 18), 0, DisplayUtil.dip2px(getActivity(), 18), 0);
            tvSaveSubmitLp.width = DisplayUtil.dip2px(getActivity(), 70);
            tvSaveSubmitLp.height = DisplayUtil.dip2px(getActivity(), 29);
            tvCloseLp.width = DisplayUtil.dip2px(getActivity(), 70);
            tvCloseLp.height = DisplayUtil.dip2px(getActivity(), 29);
            tvCloseLp.setMargins(DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 28), 0, DisplayUtil.dip2px(getActivity(), 22));

            ll_your_ansLp.setMargins(DisplayUtil.dip2px(getActivity(), 16), 0, 0, 0);

            mRightsAnsItemDecoration = mYoursAnsItemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_driver);
                    if (parent.getLayoutManager() instanceof GridLayoutManager) {
                        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                        if (parent.getChildLayoutPosition(view) % spanCount != 0) {
                            outRect.left = getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_radius_important3);
                        }
                    }
                }
            };
            recy_right_ansLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            recy_right_ansLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recy_your_ansLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            recy_your_ansLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recyRightAns.setPadding(DisplayUtil.dip2px(getActivity(), 6), DisplayUtil.dip2px(getActivity(), 4), DisplayUtil.dip2px(getActivity(), 6), DisplayUtil.dip2px(getActivity(), 3));
            recyYourAns.setPadding(DisplayUtil.dip2px(getActivity(), 6), DisplayUtil.dip2px(getActivity(), 4), DisplayUtil.dip2px(getActivity(), 6), DisplayUtil.dip2px(getActivity(), 3));
        }
        // The option grid gets its updated params back; the other params objects were changed in
        // place.
        recyQueList.setLayoutParams(recyQuelistLp);
        recy_your_ansLp.gravity = Gravity.CENTER_VERTICAL;
        recy_right_ansLp.gravity = Gravity.CENTER_VERTICAL;

        // Removing the decoration at index 0 before adding the new one keeps repeated rotations
        // from stacking offsets. Each result grid carries only this one decoration here.
        if (recyRightAns.getItemDecorationCount() > 0) {
            if (recyRightAns.getItemDecorationAt(0) != null) {
                recyRightAns.removeItemDecorationAt(0);
            }
        }
        if (recyYourAns.getItemDecorationCount() > 0) {
            if (recyYourAns.getItemDecorationAt(0) != null) {
                recyYourAns.removeItemDecorationAt(0);
            }
        }
        recyRightAns.addItemDecoration(mRightsAnsItemDecoration);
        recyYourAns.addItemDecoration(mYoursAnsItemDecoration);

    }

    /**
     * If answers are to be shown and the user is still answering, the dialog switches to the
     * answer view and stays open. If still answering without answer display, or when
     * fullScreenLiveEnd is true, it cancels. If it is already in answer mode and the live has not
     * ended, nothing changes.
     */
    public void close(boolean fullScreenLiveEnd){
        if (liveAnswerData.getFlagShowAnswer() == 1 && isQueModel) {
            // The timer is stopped first so onFinish cannot run again over the answer view.
            timer.cancel();
            isQueModel = false;
            tvRemark.setVisibility(View.GONE);
            if (!checkExpandShrink.isChecked()) {
                llRightAns.setVisibility(View.VISIBLE);
            }
            llQueInfo.setVisibility(View.GONE);
            tvTimeTick.setVisibility(View.GONE);
        } else if (isQueModel || fullScreenLiveEnd) {
            //弹题框隐藏
            onCancel();
        }
    }
}
