/*
 * Starts the file chooser flow once storage and camera permissions are all granted. chooseFile
 * asks SoulPermission for the three permissions. On success it packs the action code, output type
 * and filter formats both as loose Bundle entries and inside a CommandParamsBean, then attaches
 * the Bundle to the inherited intent under "actionName" and starts it from the inherited context.
 * Any refusal only calls showToast.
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

public class ChooseFileCommand extends BaseCommand{

    public ChooseFileCommand(Activity activity,ActionInterface actionInterface) {
        super(activity,actionInterface);
    }


    /**
     * A null chooseType is accepted and arrives as null in both the Bundle entry and the bean.
     */
    public void chooseFile(final int outputDataType,final String[] chooseType){
        // Without a context there is nothing to start the intent from, so the call does nothing,
        // not even a permission prompt.
        if (context == null){
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionCode",PicCommand.CHOOSE_FILE_ACTION);
                bundle.putInt("outputDataType",outputDataType);
                bundle.putStringArray("chooseType",chooseType);
                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(PicCommand.CHOOSE_FILE_ACTION);
                commandParamsBean.setOutputDateType(outputDataType);
                commandParamsBean.setChooseType(chooseType);
                bundle.putParcelable(CommandParamsBean.getKey(),commandParamsBean);
                // The intent is a shared field, so a later call on the same instance replaces this
                // "actionName" extra.
                intent.putExtra("actionName",bundle);
                context.startActivity(intent);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                showToast("请打开相应的权限");
            }
        });
    }



}
