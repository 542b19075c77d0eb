/*
 * Implementations probe a protected resource and report whether reading it worked; they may throw
 * instead of returning.
 */
package com.seltezo.permission.checker;

/**
 * 实际读取一次受保护的数据，确认权限真的可用。
 */
interface PermissionTest {

    boolean test() throws Throwable;
}
