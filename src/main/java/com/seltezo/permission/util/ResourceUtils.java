/*
 * Looks up a string resource id by name in the running package; getIdentifier gives 0 when no such
 * string exists.
 */
package com.seltezo.permission.util;

import android.content.Context;

/**
 * 按名字查资源，库不依赖宿主的R类。
 */
public class ResourceUtils {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
