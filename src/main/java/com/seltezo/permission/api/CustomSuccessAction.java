/*
 * Granted callback for custom-mode requests: it logs the grant and forwards it to the
 * CustomListener's onSuccess when a listener was supplied.
 */
package com.seltezo.permission.api;

import android.util.Log;

import com.seltezo.permission.Action;
import com.seltezo.permission.listener.CustomListener;

import java.util.List;

/**
 * <p>Log success when permissions is authorized.</p>
 */
class CustomSuccessAction implements Action<List<String>> {

    final CustomListener customListener;

    /**
     * A null listener is accepted; the grant is then only logged.
     */
    CustomSuccessAction(CustomListener listener) {
        this.customListener = listener;
    }

    @Override
    public void onAction(List<String> permissions) {
        Log.i("SDKDelegate", "onAction success");
        if (customListener != null) {
            customListener.onSuccess();
        }
    }
}
