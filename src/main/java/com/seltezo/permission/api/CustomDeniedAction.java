/*
 * Handles the denied callback of a custom-mode permission request. It re-checks which permissions
 * are still missing and reports success to the CustomListener if none are. Otherwise it shows one
 * of two non-cancelable dialogs built from the listener's CustomParams. When a permanently denied
 * permission is involved, the dialog offers a route to the settings page through
 * SYAUTH.gotoSetting, which starts the same request again on return. Each rejection path reports a
 * numbered failure to the listener and then hands off to SYAUTH.handleCustomReject.
 */
package com.seltezo.permission.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.seltezo.permission.Action;
import com.seltezo.permission.AndPermission;
import com.seltezo.permission.listener.CustomListener;
import com.seltezo.permission.runtime.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Handles denied permissions with the dialogs given by the CustomListener.</p>
 */
class CustomDeniedAction implements Action<List<String>> {

    /**
     * May be null; every use is preceded by a null check, and the dialog button handlers are only
     * created after that check has passed.
     */
    final CustomListener customListener;
    /**
     * The request this action is attached to, kept so the settings route and handleCustomReject
     * can start it again.
     */
    final PermissionRequest request;
    /**
     * Create an instance.
     */
    CustomDeniedAction(CustomListener listener,PermissionRequest request) {
        this.customListener = listener;
        this.request = request;
    }

    @Override
    public void onAction(List<String> permissions) {

        // Keeps only the permissions still not held when the callback runs; for example, if
        // READ_PHONE_STATE and CAMERA were reported denied but CAMERA has since been granted, only
        // READ_PHONE_STATE remains.
        List<String> permissionList = new ArrayList<String>();
        for(String permission : permissions){
            if(!SYAUTH.hasPermission(SYAUTH.getActivity(),permission)){
                permissionList.add(permission);
            }
        }
        // Nothing is left missing, so the denial is treated as a success.
        if(permissionList.size()==0){
            if (customListener != null) {
                customListener.onSuccess();
            }
            return;
        }

        String[] needGetPermissions = SYAUTH.permissionsToArray(permissionList);
        // A second check over the remaining set as a whole; if it passes, the result is also
        // onSuccess.
        if (AndPermission.hasPermissions(SYAUTH.getActivity(),needGetPermissions)) {
            if (customListener != null) {
                customListener.onSuccess();
            }
        } else {
            // Without a listener there are no CustomParams to build a dialog from, so the denial
            // is only logged.
            if(customListener == null){
                Log.i("SDKDelegate", "onAction deniedPermissions need set CustomListener!!!");
                return;
            }
            // Checked against the full reported list; the result selects the dialog below and is
            // forwarded with every failure code.
            boolean isAlways = AndPermission.hasAlwaysDeniedPermission(SYAUTH.getActivity(), permissions);
            CustomParams customParams = customListener.getCustomParams();
            if(customParams == null){
                // Failure code 1 means the listener returned no parameters, and no dialog is
                // shown.
                customListener.onFail(1,"接口的getCustomParams不能返回null",needGetPermissions,isAlways);
                return;
            }
            Log.i("SDKDelegate", "onAction deniedPermissions");

            // A permanently denied permission can no longer be prompted for by the system, so only
            // the settings page can grant it.
            if (isAlways) {
                Log.i("SDKDelegate", "onAction hasAlwaysDeniedPermission");
                new AlertDialog.Builder(SYAUTH.getActivity())
                        .setCancelable(false)
                        .setTitle(customParams.getDialogSettingTitle())
                        .setMessage(customParams.getDialogSettingContent())
                        .setPositiveButton(customParams.getDialogSettingToBtnText(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the settings page; when the user comes back, the
                                        // same request is started again.
                                        SYAUTH.gotoSetting(request);
                                    }
                                })
                        .setNegativeButton(customParams.getDialogSettingExitBtnText(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Failure code 3 covers a denial that includes a
                                        // permanently denied permission.
                                        customListener.onFail(3,"拒绝的权限中包含不再询问的权限",needGetPermissions,isAlways);
                                        SYAUTH.handleCustomReject(customParams,request);
                                    }
                                }).create().show();
            } else {
                Log.i("SDKDelegate", "onAction only DeniedPermission");
                new AlertDialog.Builder(SYAUTH.getActivity())
                        .setCancelable(false)
                        .setTitle(customParams.getDialogTitle())
                        .setMessage(customParams.getDialogContent())
                        .setNegativeButton(customParams.getConfirmBtnText(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Failure code 2 covers a plain denial with no permanently
                                        // denied permission; the single button sits in the
                                        // negative slot but carries the confirm text.
                                        customListener.onFail(2,"都是拒绝的权限，没有不再询问的权限",needGetPermissions,isAlways);
                                        SYAUTH.handleCustomReject(customParams,request);
                                    }
                                }).create().show();
            }
        }
    }
}
