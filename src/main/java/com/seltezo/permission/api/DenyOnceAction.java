/*
 * Denied callback that records each still-missing permission in SYAUTH's stored deny map and then
 * reports a rejection through SYAUTH.authlistener. If all permissions turn out to be held, it
 * reports success instead.
 */
package com.seltezo.permission.api;

import com.seltezo.permission.Action;
import com.seltezo.permission.AndPermission;
import com.seltezo.permission.runtime.PermissionRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Remembers the denied permissions and reports the rejection.</p>
 */
class DenyOnceAction implements Action<List<String>> {

    final PermissionRequest request;

    /**
     * Create an instance.
     */
    DenyOnceAction(PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void onAction(List<String> permissions) {
        // The list is checked again because the permissions may already be held by now; in that
        // case no record is written.
        if (AndPermission.hasPermissions(SYAUTH.getActivity(), SYAUTH.permissionsToArray(permissions))) {
            if (SYAUTH.authlistener != null) {
                SYAUTH.authlistener.success();
            }
        } else {
            JSONObject obj = SYAUTH.loadUserDenyPermission(SYAUTH.getActivity());
            for (String permission : permissions) {
                if (!SYAUTH.hasPermission(SYAUTH.getActivity(), permission)) {
                    try {
                        // Marks the permission with "1", the value filterDenyPermissions looks for
                        // when skipping permissions in later once-only requests.
                        obj.put(permission, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The whole object is written back, so earlier entries stay alongside the new ones.
            SYAUTH.saveUserDenyPermission(SYAUTH.getActivity(), obj);
            if (SYAUTH.authlistener != null) {
                SYAUTH.authlistener.reject(request);
            }
        }
    }
}
