/*
 * Holds the device's saved accounts in list order and writes them out as one JSON object under the
 * key "users".
 */
package cn.lm.sdk.entry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地账号文件的内容: the accounts used on this device, most used first.
 */
public class UserInfoList {
    public static final String KEY_USERS = "users";

    private ArrayList<UserInfo> userInfos = new ArrayList<>();

    public ArrayList<UserInfo> getUserInfos() {
        // Returns the live list, so callers add, remove and reorder accounts in place.
        return userInfos;
    }

    public void setUserInfos(ArrayList<UserInfo> userInfos) {
        // A null list is replaced by an empty one, so toJson never iterates over null.
        this.userInfos = userInfos == null ? new ArrayList<UserInfo>() : userInfos;
    }

    public String toJson() {
        try {
            JSONArray users = new JSONArray();
            for (UserInfo info : userInfos) {
                users.put(info.toJsonObject());
            }
            return new JSONObject().put(KEY_USERS, users).toString();
        } catch (JSONException e) {
            // On failure it still returns valid JSON with an empty account list, {"users":[]},
            // rather than throwing.
            return "{\"" + KEY_USERS + "\":[]}";
        }
    }
}
