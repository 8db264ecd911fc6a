/*
 * Stores the last user's name and password in the private "lm_sdk_user" preferences file, apart
 * from SpUtils' file.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lm.sdk.entry.User;

/**
 * 最近登录的账号 (name and password) kept in the app's preferences.
 */
public class SharedPre {
    private static final String SP_NAME = "lm_sdk_user";

    public static void setUser(Context context, User user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("name", user.getName());
        editor.putString("password", user.getPassword());
        // apply returns at once and writes to disk in the background.
        editor.apply();
    }
}
