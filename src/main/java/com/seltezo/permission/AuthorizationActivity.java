/*
 * Starts the main activity after a one-time request for storage-write and phone-state permissions
 * completes. The grant and rejection callbacks both make the same StartMainActivity call, so a
 * refusal does not stop that flow.
 */
package com.seltezo.permission;

import android.util.Log;

import com.dravirel.sdk.AuthActivity;
import com.seltezo.permission.api.SYAUTH;
import com.seltezo.permission.listener.authListener;
import com.seltezo.permission.runtime.PermissionRequest;

public class AuthorizationActivity extends AuthActivity {
	
	private final String TAG="SDKDelegate";

    @Override
    public void requestPermission() {
        Log.i(TAG, "~~AuthorizationActivity(default) requestPermission");
        // Both permission strings are passed as varargs after the listener, which gets success or
        // reject depending on the result.
        SYAUTH.requestPermissionOnceOnly(this, new authListener() {
            @Override
            public void success() {
                Log.i(TAG, "AuthorizationActivity(default) requestPermissionForce success~~");
                StartMainActivity();

            }

            @Override
            public void reject(PermissionRequest request) {
                // The rejected request is only logged here; nothing from it is used before the
                // same call as on success.
                Log.i(TAG, "AuthorizationActivity(default) requestPermissionForce reject non force~~");
                StartMainActivity();
            }
        },"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"
        );
    }
}
