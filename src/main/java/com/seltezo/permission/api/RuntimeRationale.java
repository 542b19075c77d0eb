/*
 * Builds a dialog that lists the readable names of the given permissions and runs exactly one of
 * two callbacks, depending on the button pressed. The dialog itself checks or grants nothing.
 */
package com.seltezo.permission.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.seltezo.permission.Permission;
import com.seltezo.permission.util.ResourceUtils;

import java.util.List;

/**
 * 系统要求先说明时弹出：列出权限名，确定后继续向系统申请，取消则按拒绝处理。
 */
public class RuntimeRationale {

    public void showRationale(Context context, List<String> permissions, final Runnable execute, final Runnable cancel) {
        // Each permission is turned into display text and the texts are joined one per line, so
        // two permissions give a two-line list.
        String names = TextUtils.join("\n", Permission.transformText(context, permissions));
        // The string is found by name at run time, and its format must take one argument: the
        // joined names.
        String message = context.getString(ResourceUtils.getStringId(context, "message_permission_rationale"), names);

        // Because it cannot be cancelled, back presses and outside taps cannot close it; only OK
        // or Cancel can, and each runs its callback.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(ResourceUtils.getStringId(context, "setting_tip"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        execute.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel.run();
                    }
                }).create().show();
    }
}
