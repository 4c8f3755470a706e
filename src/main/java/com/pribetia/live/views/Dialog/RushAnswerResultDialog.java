/*
 * Full-screen dialog showing the winner of a rush answer. initView fills in the name and loads the
 * avatar as a circle. show starts an endless rotation of the shine image and schedules dismissal
 * after 3 s. On dismiss it removes that pending dismissal and stops the rotation. If the winner's
 * userCode matches the current user's, it hands uuid to LiveHandsMicManager and accepts through
 * it.
 */
package com.pribetia.live.views.Dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetia.live.R;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.pribetia.live.util.BztImageLoader;
import com.pribetia.live.util.HandleUrlUtils;

/**
 * @ClassName: RushAnswerResultDialog
 * @Description: 抢答结果 对话框
 */

public class RushAnswerResultDialog extends BaseDialog {

    private TextView tvUserName;
    private ImageView ivAvatar;
    private ImageView ivShine;
    private ObjectAnimator rotationAnimator;
    private String userName;
    private String userCode;
    private String avatar;
    private String uuid;

    private Runnable autoDismissRunnable = () -> dismiss();


    /**
     * userCode decides whether dismissal accepts for the current user, and uuid is passed to the
     * mic manager in that case.
     */
    public RushAnswerResultDialog(Context context, String userName, String userCode, String avatar, String uuid) {
        super(context);
        this.userName = userName;
        this.userCode = userCode;
        this.avatar = avatar;
        this.uuid = uuid;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bzt_live_dialog_rush_answer_result;
    }

    @Override
    public void show() {
        super.show();
        startAnimation();
        ivShine.postDelayed(autoDismissRunnable, 3000);
    }

    @Override
    public void initView() {
        tvUserName = findViewById(R.id.tv_rush_answer_result_username);
        ivAvatar = findViewById(R.id.iv_rush_answer_result_avatar);
        ivShine = findViewById(R.id.iv_rush_answer_result_shine);
        // A null name shows as empty text.
        tvUserName.setText(!TextUtils.isEmpty(userName) ? userName : "");
        // The placeholder and the error image are both the portrait icon, so an avatar that is
        // loading or fails to load still shows a picture.
        new BztImageLoader.Builder(getContext())
                .error(R.drawable.bzt_live_icon_portrait).placeHolder(R.drawable.bzt_live_icon_portrait)
                .useCircleCrop().into(ivAvatar).build().load(HandleUrlUtils.getAvatar(avatar));
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        ivShine.removeCallbacks(autoDismissRunnable);
        cancelAnimation();
        // Checking for an empty code first means a null or empty userCode never matches. This runs
        // on every dismissal path, whether from the 3 s timer or another dismiss call.
        if (!TextUtils.isEmpty(userCode) && userCode.equals(UserInfoConfig.getInstance().getUserCode())) {
            //同意上麦邀请
            LiveHandsMicManager.getInstance().setMicUuid(uuid);
            LiveHandsMicManager.getInstance().agreeWithMicInvite();
        }
    }

    private void startAnimation() {
        // Rotating 0 to 359 rather than 360 stops the restart frame from repeating the last one.
        // With the linear interpolator and infinite repeat it spins steadily at 2 s per turn until
        // cancelAnimation runs on dismiss.
        rotationAnimator = ObjectAnimator.ofFloat(ivShine, "rotation", 0.0F, 359.0F);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(2000);
        rotationAnimator.start();
    }

    private void cancelAnimation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    public float getDimAmount() {
        return 0.1f;
    }

    @Override
    public int getLayoutWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLayoutHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
