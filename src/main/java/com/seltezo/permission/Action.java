/*
 * Generic one-method callback receiving a value of type T.
 */
package com.seltezo.permission;

/**
 * 权限结果回调
 */
public interface Action<T> {

    void onAction(T data);
}
