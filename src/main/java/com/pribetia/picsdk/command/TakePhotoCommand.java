/*
 * Starts the photo capture flow once storage and camera permissions are all granted. takePhoto
 * stores the action code and output type only inside a CommandParamsBean, without the loose
 * "actionCode" and "outputDataType" Bundle entries the other commands add, so readers must take
 * them from the bean. The Bundle goes on the inherited intent under "actionName".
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
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

public class TakePhotoCommand extends BaseCommand{

    public TakePhotoCommand(Activity activity,ActionInterface actionInterface) {
        super(activity,actionInterface);
    }


    public void takePhoto(final int outputDataType){
        // With no context the method returns at once, and no permission prompt or message appears.
        if (context == null){
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                Bundle bundle = new Bundle();
                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(PicCommand.TAKE_PIC_ACTION);
                commandParamsBean.setOutputDateType(outputDataType);
                bundle.putParcelable(CommandParamsBean.getKey(),commandParamsBean);
                intent.putExtra("actionName",bundle);
                // The launch happens only from the all-granted callback; a partial refusal goes to
                // onPermissionDenied instead.
                context.startActivity(intent);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                showToast("请打开相应的权限");
            }
        });
    }



}
