package cn.lm.sdk.util;

import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.entry.UserInfoList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the account list that UserInfoList.toJson writes.
 */
public class UserJsonParserUtil {

    /**
     * @return the list, or null when json is empty or not such a list
     */
    public static UserInfoList parserJsonForUserInfoList(String json) {
        if (StrUtil.isNullOrEmpty(json)) {
            return null;
        }
        try {
            JSONArray users = new JSONObject(json).getJSONArray(UserInfoList.KEY_USERS);
            ArrayList<UserInfo> list = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                list.add(UserInfo.fromJson(users.getJSONObject(i)));
            }
            UserInfoList userInfoList = new UserInfoList();
            userInfoList.setUserInfos(list);
            return userInfoList;
        } catch (Exception e) {
            Logger.d("user list unreadable: " + e.getMessage());
            return null;
        }
    }
}
