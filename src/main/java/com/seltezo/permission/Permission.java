/*
 * Turns permissions into display names: group maps each permission to a group word, and
 * transformText looks up the string resource named permission_name_ plus that word. Names keep
 * first-seen order, and repeats are dropped by comparing the looked-up text. For example CAMERA,
 * READ_CONTACTS, WRITE_CONTACTS and BLUETOOTH give two names, the camera name then the contacts
 * name, since both contacts permissions share one group and BLUETOOTH maps to null.
 */
package com.seltezo.permission;

import android.Manifest;
import android.content.Context;

import com.seltezo.permission.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    /**
     * 权限转成可读的权限组名（permission_name_*），去重并保持顺序；不认识的权限跳过。
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<String>();
        for (String permission : permissions) {
            String group = group(permission);
            if (group == null) {
                continue;
            }
            // Every word that group returns needs a matching string resource, found by name at run
            // time.
            String name = context.getString(ResourceUtils.getStringId(context, "permission_name_" + group));
            // Deduplicates on the text, so two groups whose texts were equal would merge into one
            // entry; contains scans the list each time.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private static String group(String permission) {
        // A String switch compares with equals; a null permission throws NullPointerException.
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return "calendar";
            case Manifest.permission.CAMERA:
                return "camera";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return "contacts";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                return "location";
            case Manifest.permission.RECORD_AUDIO:
                return "microphone";
            // Eight permissions share the phone group.
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.READ_PHONE_NUMBERS:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.ANSWER_PHONE_CALLS:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
                return "phone";
            case Manifest.permission.BODY_SENSORS:
                return "sensors";
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                return "sms";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "storage";
            default:
                return null;
        }
    }
}
