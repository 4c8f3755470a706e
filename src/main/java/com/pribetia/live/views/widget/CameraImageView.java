/*
 * Requests the camera permission when asked. If granted, it flips the blind-preview setting
 * through LiveHandsMicManager. If refused, it forces blind preview on, reports the camera as off
 * and offers to open settings. onClick delegates to pushMicCamera.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribetia.live.common.event.PermissionFlagBus;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import org.greenrobot.eventbus.EventBus;

public class CameraImageView extends AppCompatImageView implements View.OnClickListener {
    private Context mContext;
    private OnClickListener mOnClickListener;

    public CameraImageView(Context context) {
        super(context);
        mContext = context;
    }

    public CameraImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CameraImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void pushMicCamera() {
        SoulPermission.getInstance()
                .checkAndRequestPermissions(Permissions.build("android.permission.CAMERA"), new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        // Passes the opposite of the current PushBuildConfig flag, so each granted
                        // request asks for the other preview mode.
                        LiveHandsMicManager.getInstance().blindPreview(!PushBuildConfig.getInstance().isBlindPreview());
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        // Refusal forces the flag to true and the selected state mirrors it. A
                        // PermissionFlagBus event tells other subscribers that the camera push is
                        // off.
                        PushBuildConfig.getInstance().setBlindPreview(true);
                        setSelected(PushBuildConfig.getInstance().isBlindPreview());
                        EventBus.getDefault().post(new PermissionFlagBus(PermissionFlagBus.TYPE_CAMERA_PUSH, PermissionFlagBus.FLAG_OFF));
                        // The dialog cannot be dismissed by the back key or an outside touch; only
                        // the positive button opens the permission settings.
                        new MaterialDialog.Builder(mContext)
                                .title("提示")
                                .content("需要您提供相机权限，请前往设置－>权限管理，打开相关权限。")
                                .positiveText("去设置")
                                .negativeText("取消")
                                .cancelable(false)
                                .onPositive((dialog, which) -> SoulPermission.getInstance().goPermissionSettings())
                                .show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        pushMicCamera();
    }
}
