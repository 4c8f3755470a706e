/*
 * Starts a file download flow after storage and internet permissions are granted. downloadFile
 * reads the address and file name from the caller's map under "fileUrl" and "fileName" and stores
 * them with the action code and output type in a CommandParamsBean. It also keeps the map's string
 * form under "mapParams" and launches the inherited intent with the Bundle under "actionName". A
 * refusal calls showToast.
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

import java.util.Map;

public class DownloadFileCommand extends BaseCommand{


    public DownloadFileCommand(Activity activity,ActionInterface actionInterface) {
        super(activity,actionInterface);
    }


    /**
     * paramsMap must be non-null, and its values under "fileUrl" and "fileName" must be Strings or
     * absent, since they are cast to String; an absent key leaves that field null.
     */
    public void downloadFile(final int outputDataType,final Map paramsMap){
        if (context == null){
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.INTERNET), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionCode",PicCommand.DOWNLOAD_FILE_ACTION);
                bundle.putInt("outputDataType",outputDataType);
                // String.valueOf stores the map's toString text, so the receiver gets a single
                // string rather than a structured map under this key.
                bundle.putString("mapParams",String.valueOf(paramsMap));
                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(PicCommand.DOWNLOAD_FILE_ACTION);
                commandParamsBean.setOutputDateType(outputDataType);
                commandParamsBean.setDownloadUrl((String) paramsMap.get("fileUrl"));
                commandParamsBean.setDownloadFileName((String) paramsMap.get("fileName"));
                bundle.putParcelable(CommandParamsBean.getKey(),commandParamsBean);
                intent.putExtra("actionName",bundle);
                context.startActivity(intent);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                showToast("请打开对应的权限！");
            }
        });
    }



}
