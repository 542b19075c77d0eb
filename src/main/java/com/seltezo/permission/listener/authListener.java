/*
 * Receives one of two outcomes, success or a rejection that carries the refused request.
 */
package com.seltezo.permission.listener;

import com.seltezo.permission.runtime.PermissionRequest;

/**
 * SYAUTH各模式的结果回调。reject带上请求对象，调用方可再次start；OnceOnly模式下可能为null。
 */
public interface authListener {

    void success();

    void reject(PermissionRequest request);
}
