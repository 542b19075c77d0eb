/*
 * Runs runtime permission requests through AndPermission in several modes that differ in what
 * happens after a denial: re-requesting, showing a settings dialog, reporting a rejection, or
 * remembering the denial so the permission is never asked again. Every public mode first stores
 * the Activity and listener in shared static fields. The private request methods, the dialogs and
 * the package callback classes all read those fields, so a later call replaces the target of any
 * pending callbacks. Once-only denials are kept as a JSON object that maps permission names to
 * "1", stored through SyUtils. Package-level accessors expose the private helpers to the callback
 * classes in this package.
 */
package com.seltezo.permission.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.seltezo.permission.Action;
import com.seltezo.permission.AndPermission;
import com.seltezo.permission.Permission;
import com.seltezo.permission.Setting;
import com.seltezo.permission.listener.CustomListener;
import com.seltezo.permission.listener.authListener;
import com.seltezo.permission.runtime.PermissionRequest;
import com.seltezo.permission.util.ResourceUtils;
import com.seltezo.permission.util.SyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SYAUTH {

    /**
     * Shared by every mode; each request method returns without doing anything while this is null.
     */
    private static Activity mActivity;
    /**
     * Receives success and reject for every mode except the custom one, which reports to its own
     * CustomListener.
     */
    public static authListener authlistener;

    /**
     * Requests phone-state and external-storage access in the default mode, where a denial is
     * retried until the permissions are granted or the settings dialog appears.
     */
    public static void init(Activity context, authListener listener){
        mActivity = context;
        authlistener = listener;

        // Calls the private varargs overload, since the Activity and listener are already stored.
        requestPermission(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The private overload with the same name does the work; this method only sets the shared
     * state first.
     */
    public static void requestPermission(Activity context, authListener listener,String... permission){
        mActivity = context;
        authlistener = listener;
        requestPermission(permission);
    }

    /**
     * 权限模式
     * 请求权限，拒绝且不再询问时，弹框引导到设置页面APP权限，关闭对话框后不退出应用
     */
    public static void requestPermissionOnce(Activity context, authListener listener,String... permission){
        mActivity = context;
        authlistener = listener;
        requestPermissionOnce(permission);
    }

    /**
     * 权限模式
     * 请求权限，拒绝后回调reject，由调用方处理
     */
    public static void requestPermissionTip(Activity context, authListener listener,String... permission){
        mActivity = context;
        authlistener = listener;
        requestPermissionTip(permission);
    }

    /**
     * 权限模式
     * 拒绝后重新请求权限，不再询问时弹框到设置页面，否则退出游戏
     */
    public static void requestPermissionForce(Activity context, authListener listener,String... permission){
        mActivity = context;
        authlistener = listener;
        requestPermissionForce(permission);
    }


    /**
     * 权限模式
     * 拒绝后，弹框到设置页面，否则退出游戏
     */
    public static void requestPermissionOnceToSetting(Activity context, authListener listener,String... permission){
        mActivity = context;
        authlistener = listener;
        requestPermissionOnceToSetting(permission);
    }

    /**
     * 权限模式
     * 一次拒绝模式，判断权限是否被拒绝过，如果是，不继续弹框。
     */
    public static void requestPermissionOnceOnly(Activity context, authListener listener,String... permission){
        mActivity = context;
        authlistener = listener;
        requestPermissionOnceOnly(permission);
    }

    /**
     * 权限模式
     * 自定义模式：isShowBefore时先弹CustomParams的说明框，确认后再申请。结果由CustomSuccessAction /
     * CustomDeniedAction交给listener，拒绝后的去向由handleCustomReject决定。
     */
    public static void requestPermissionCustom(Activity context, CustomListener listener, String... permission){
        mActivity = context;
        // The custom mode leaves authlistener untouched, so only the CustomListener receives
        // results, and no rationale is attached to this request.
        final PermissionRequest request = AndPermission.with(context).runtime().permission(permission);
        request.onGranted(new CustomSuccessAction(listener)).onDenied(new CustomDeniedAction(listener, request));

        // A null listener skips the explanation dialog, and the request starts at once.
        CustomParams params = listener == null ? null : listener.getCustomParams();
        // The explanation dialog appears only while some requested permission is missing; if all
        // are held, the request starts directly and its granted callback fires.
        if(params != null && params.isShowBefore() && !AndPermission.hasPermissions(context, permission)){
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(params.getDialogTitle())
                    .setMessage(params.getDialogContent())
                    .setPositiveButton(params.getConfirmBtnText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog cannot be dismissed, so the request begins only when the
                            // button is pressed.
                            request.start();
                        }
                    }).create().show();
        }else{
            request.start();
        }
    }





    /**
     * 打开设置页面，返回后重新请求权限
     * @param request
     */
    private static void setPermission(final PermissionRequest request){
        if(mActivity == null){
            return;
        }
        // Opens the app's settings page; nothing is reported to any listener at this point.
        AndPermission.with(mActivity)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        // On return from settings the whole request runs again, and its granted or
                        // denied callbacks decide the outcome.
                        request.start();
                    }
                })
                .start();
    }


    /**
     * Settings dialog for the default, force and once-to-setting modes; its only way out other
     * than the settings page is ending the process.
     */
    public static void showSettingDialog(Context context, List<String> permissions,final PermissionRequest request) {
        if(mActivity == null){
            return;
        }
        // Lists the denied permissions below the explanation, one per line, using text from string
        // resources looked up by name.
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getResources().getString(ResourceUtils.getStringId(context, "setting_tip_always_denied_message")) + "\n" + TextUtils.join("\n", permissionNames);

        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(context.getResources().getString(ResourceUtils.getStringId(context, "setting_tip")))
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(ResourceUtils.getStringId(context, "setting_tip_goto")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setPermission(request);
                            }
                        })
                .setNegativeButton(context.getResources().getString(ResourceUtils.getStringId(context, "setting_tip_close_game")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    // Kills the app's own process, then exits the VM.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                            }
                        }).create().show();
    }

    /**
     * Same dialog as showSettingDialog, except the negative button only closes it: the app keeps
     * running and no listener is called.
     */
    public static void showSettingDialogOnce(Context context, List<String> permissions,final PermissionRequest request) {
        if(mActivity == null){
            return;
        }
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getResources().getString(ResourceUtils.getStringId(context, "setting_tip_always_denied_message")) + "\n" + TextUtils.join("\n", permissionNames);

        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(context.getResources().getString(ResourceUtils.getStringId(context, "setting_tip")))
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(ResourceUtils.getStringId(context, "setting_tip_goto")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setPermission(request);
                            }
                        })
                .setNegativeButton(context.getResources().getString(ResourceUtils.getStringId(context, "setting_tip_close")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
    }

    /**
     * Drops READ_PHONE_STATE; for example, a list of READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE
     * becomes just WRITE_EXTERNAL_STORAGE, and a list holding only READ_PHONE_STATE becomes empty.
     */
    public static List<String> removeNonNeedPermissions(List<String> deniedPermissions){
        List<String> permissionNames = new ArrayList<String>();
        for(String permission :deniedPermissions){
            if(!permission.equals(Manifest.permission.READ_PHONE_STATE)){
                permissionNames.add(permission);
            }
        }

        return permissionNames;
    }


    /**
     * Default mode: success on grant. On denial the request is re-run until the permissions are
     * granted, or until a permanent denial leads to showSettingDialog.
     */
    private static void requestPermission(final String... permission) {
        if(mActivity == null){
            return;
        }
        final PermissionRequest request = AndPermission.with(mActivity).runtime().permission(permission).rationale(new RuntimeRationale());
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.i("SYSDK", "onAction success");
                if(authlistener!=null){
                    authlistener.success();
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {

                // A denial of READ_PHONE_STATE is left out of both checks below.
                List<String> deniedPermissions = removeNonNeedPermissions(permissions);

                //如果其他的都已经拿到了，
                if(AndPermission.hasPermissions(mActivity,listToArray(deniedPermissions))){
                    if(authlistener!=null){
                        authlistener.success();
                    }
                }else{
                    Log.i("SYSDK", "onAction deniedPermissions");
                    if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                        Log.i("SYSDK", "onAction hasAlwaysDeniedPermission");
                        showSettingDialog(mActivity, deniedPermissions, request);
                    } else {
                        // Re-runs the same request, so a user who keeps denying without choosing
                        // never-ask-again is prompted each time.
                        request.start();
                    }
                }

            }
        }).start();
    }

    /**
     * Copies the list into an array of its own size, since the AndPermission checks take varargs
     * arrays.
     */
    private static String[] listToArray(List<String> permission){
        String[] permissionlist = new String[permission.size()];
        permission.toArray(permissionlist);
        return permissionlist;
    }

    /**
     * Returns the result of AndPermission.hasPermissions unchanged for all given permissions.
     */
    public static boolean hasPermission(Activity context, String... permission) {
        if(AndPermission.hasPermissions(context,permission)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Once mode: a plain denial ends with no callback at all. Only a permanent denial shows
     * showSettingDialogOnce, and its close button also leaves the listener uncalled.
     */
    private static void requestPermissionOnce(final String... permission) {
        if(mActivity == null){
            return;
        }
        final PermissionRequest request = AndPermission.with(mActivity).runtime().permission(permission).rationale(new RuntimeRationale());
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.i("SYSDK", "onAction success");
                if(authlistener!=null){
                    authlistener.success();
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                //如果其他的都已经拿到了，
                if(AndPermission.hasPermissions(mActivity,listToArray(permissions))){
                    if(authlistener!=null){
                        authlistener.success();
                    }
                }else{
                    Log.i("SYSDK", "onAction deniedPermissions");
                    if (AndPermission.hasAlwaysDeniedPermission(mActivity, permissions)) {
                        showSettingDialogOnce(mActivity, permissions, request);
                    }
                }

            }
        }).start();
    }

    /**
     * Tip mode: any denial that leaves a permission missing goes to authlistener.reject with the
     * request, so the caller can start it again.
     */
    private static void requestPermissionTip(final String... permission) {
        if(mActivity == null){
            return;
        }
        final PermissionRequest request = AndPermission.with(mActivity).runtime().permission(permission).rationale(new RuntimeRationale());
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.i("SYSDK", "onAction success");
                if(authlistener!=null){
                    authlistener.success();
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                //如果其他的都已经拿到了，
                if(AndPermission.hasPermissions(mActivity,listToArray(permissions))){
                    if(authlistener!=null){
                        authlistener.success();
                    }
                }else{
                    if(authlistener!=null){
                        authlistener.reject(request);
                    }
                }

            }
        }).start();
    }

    /**
     * Matches the default mode except that READ_PHONE_STATE is not filtered out, so its denial
     * also triggers a retry or the settings dialog.
     */
    private static void requestPermissionForce(final String... permission) {
        if(mActivity != null){
            final PermissionRequest request = AndPermission.with(mActivity).runtime().permission(permission).rationale(new RuntimeRationale());
            request.onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    Log.i("SYSDK", "onAction success");
                    if(authlistener!=null){
                        authlistener.success();
                    }
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {

                    //如果其他的都已经拿到了，
                    if(AndPermission.hasPermissions(mActivity,listToArray(permissions))){
                        if(authlistener!=null){
                            authlistener.success();
                        }
                    }else{

                        Log.i("SYSDK", "onAction deniedPermissions");
                        if (AndPermission.hasAlwaysDeniedPermission(mActivity, permissions)) {
                            Log.i("SYSDK", "onAction hasAlwaysDeniedPermission");
                            showSettingDialog(mActivity, permissions, request);
                        } else {
                            request.start();
                        }
                    }

                }
            }).start();
        }
    }

    /**
     * Every denial that leaves a permission missing goes straight to showSettingDialog, with no
     * retry, even when nothing was permanently denied.
     */
    private static void requestPermissionOnceToSetting(final String... permission) {
        if(mActivity == null){
            return;
        }
        final PermissionRequest request = AndPermission.with(mActivity).runtime().permission(permission).rationale(new RuntimeRationale());
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.i("SYSDK", "onAction success");
                if(authlistener!=null){
                    authlistener.success();
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                //如果其他的都已经拿到了，
                if(AndPermission.hasPermissions(mActivity,listToArray(permissions))){
                    if(authlistener!=null){
                        authlistener.success();
                    }
                }else{
                    Log.i("SYSDK", "onAction deniedPermissions");
                    showSettingDialog(mActivity, permissions, request);
                }

            }
        }).start();
    }

    /**
     * Returns an empty object when nothing is stored; otherwise, whatever SyUtils.strToJson parses
     * from the stored text.
     */
    private static JSONObject getUserDenyPermission(Activity context){
        // Reads and writes both use this exact key, so changing its spelling would lose the
        // entries already stored.
        String denyPermissionStr = SyUtils.getCookieInfo(context,"uesr_deny_permissions");
        JSONObject obj;
        if(denyPermissionStr == null || denyPermissionStr.equals("")){
            obj = new JSONObject();
        }else{
            obj = SyUtils.strToJson(denyPermissionStr);
        }
        return obj;
    }

    private static void setUserDenyPermission(Activity context,JSONObject obj){
        // Overwrites the whole stored object, so callers load, modify and then save.
        SyUtils.setCookieInfo(context,"uesr_deny_permissions",obj.toString());
    }

    /**
     * Returns the requested permissions not marked "1" in the stored map; for example, with CAMERA
     * stored as "1", a request for CAMERA and READ_CONTACTS returns only READ_CONTACTS. optString
     * gives an empty string for an absent name, which counts as not denied.
     */
    private static List<String> filterDenyPermissions(Activity context, String... permission){
        JSONObject obj = getUserDenyPermission(context);
        List<String> permissionList = new ArrayList<String>();
        for(String name : permission){
            if(obj.optString(name) == null || !obj.optString(name).equals("1")){
                permissionList.add(name);
            }
        }
        return permissionList;
    }

    /**
     * True only when every requested permission is marked as denied; also true for an empty
     * argument list, since nothing is left after filtering.
     */
    public static boolean isUserPermissionDenyAll(Activity context, String... permission){
        List<String> permissionList = filterDenyPermissions(context,permission);
        if(permissionList.size() == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 权限模式
     * 一次模式，如果拒绝之后，就再也不出现了，一直回调拒绝
     */
    private static void requestPermissionOnceOnly(String... permission){
        if(mActivity == null){
            return;
        }
        // Permissions already recorded as denied are left out of the request and never prompted
        // for again.
        List<String> permissionList = filterDenyPermissions(mActivity,permission);
        // Everything requested was denied before, so the rejection is reported at once with a null
        // request, as there is nothing to restart.
        if(permissionList.size() == 0){
            if(authlistener!=null){
                authlistener.reject(null);
            }
            return;
        }

        // The request and its callbacks see only the filtered set.
        final String[] requestPermissions = listToArray(permissionList);

        final PermissionRequest request = AndPermission.with(mActivity).runtime().permission(requestPermissions).rationale(new RuntimeRationale());
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.i("SYSDK", "onAction success");
                if(authlistener!=null){
                    authlistener.success();
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {

                // Re-checks the reported list because it may already be held; in that case nothing
                // is recorded.
                if(AndPermission.hasPermissions(mActivity,listToArray(permissions))){
                    if(authlistener!=null){
                        authlistener.success();
                    }
                }else{
                    JSONObject obj = getUserDenyPermission(mActivity);
                    for(String deniedPermission : permissions){
                        // Only permissions still missing are marked, so one granted in the
                        // meantime can still be asked for later.
                        if(!hasPermission(mActivity,deniedPermission)){
                            try {
                                obj.put(deniedPermission,"1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Saved before reject is called, so a caller that requests again from its
                    // reject handler already sees the new entries.
                    setUserDenyPermission(mActivity,obj);
                    if(authlistener!=null){
                        authlistener.reject(request);
                    }
                }

            }
        }).start();
    }

    // 供同包的回调类访问私有成员
    static Activity getActivity(){
        return mActivity;
    }

    static String[] permissionsToArray(List<String> permission){
        return listToArray(permission);
    }

    static JSONObject loadUserDenyPermission(Activity context){
        return getUserDenyPermission(context);
    }

    static void saveUserDenyPermission(Activity context,JSONObject obj){
        setUserDenyPermission(context,obj);
    }

    /**
     * Settings route used by CustomDeniedAction: it opens the settings page and restarts the
     * request on return.
     */
    static void gotoSetting(PermissionRequest request){
        setPermission(request);
    }

    /**
     * 自定义模式被拒绝后：isRepeatRequest再申请一次；否则isExit时像showSettingDialog的关闭按钮一样结束游戏；
     * 否则什么也不做，游戏继续。
     */
    static void handleCustomReject(CustomParams params, PermissionRequest request){
        // params must be non-null, and CustomDeniedAction calls this only after checking it; if
        // both flags are set, the repeat wins and the process is not ended.
        if(params.isRepeatRequest()){
            request.start();
        }else if(params.isExit()){
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

}
