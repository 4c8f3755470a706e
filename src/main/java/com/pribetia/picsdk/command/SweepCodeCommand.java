/*
 * Starts the code scanning flow after the camera permission alone is granted. sweepCode uses
 * SoulPermission's single-permission form and places the action code in the Bundle directly and in
 * a CommandParamsBean, setting no output type. It then attaches the Bundle to the inherited intent
 * under "actionName" and starts it; a refusal calls showToast asking for the camera permission.
 */
package com.pribetia.picsdk.command;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.pribetia.picsdk.bean.CommandParamsBean;
import com.pribetia.picsdk.main.ActionInterface;
import com.pribetia.picsdk.main.BaseCommand;
import com.pribetia.picsdk.main.PicCommand;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

public class SweepCodeCommand extends BaseCommand{


    public SweepCodeCommand(Activity activity, ActionInterface actionInterface) {
        super(activity,actionInterface);
    }


    public void sweepCode(){
        if (context == null){
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(Permission permission) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionCode",PicCommand.SWEEP_CODE_ACTION);
                CommandParamsBean commandParamsBean = new CommandParamsBean();
                // No output type is set, so the bean carries 0 for it after unparcelling.
                commandParamsBean.setActionCode(PicCommand.SWEEP_CODE_ACTION);
                bundle.putParcelable(CommandParamsBean.getKey(),commandParamsBean);
                intent.putExtra("actionName",bundle);
                context.startActivity(intent);
            }

            @Override
            public void onPermissionDenied(Permission permission) {
                showToast("请打开相机权限");
            }
        });
    }



}
