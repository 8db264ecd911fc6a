/*
 * Describes one saved account and converts it to and from JSON. The setters turn null into an
 * empty string, so the two names never hold null.
 */
package cn.lm.sdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地账号文件里的一个账号
 */
public class UserInfo {
    private String userName = "";
    private String userPassword = "";
    private long loginTimes;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // Keeps the empty-string rule that the field initialiser starts with, so the JSON never
        // gets a null name.
        this.userName = userName == null ? "" : userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword == null ? "" : userPassword;
    }

    public long getLoginTimes() {
        return loginTimes;
    }

    public void setLoginTimes(long loginTimes) {
        this.loginTimes = loginTimes;
    }

    /**
     * Package-private because UserInfoList.toJson is its caller. These keys must match the ones
     * fromJson reads.
     */
    JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user_name", userName);
        json.put("password", userPassword);
        json.put("login_times", loginTimes);
        return json;
    }

    public static UserInfo fromJson(JSONObject json) {
        UserInfo info = new UserInfo();
        // A missing key gives "" from optString and 0 from optLong, so a partial record still
        // loads as an account with blank values.
        info.setUserName(json.optString("user_name"));
        info.setUserPassword(json.optString("password"));
        info.setLoginTimes(json.optLong("login_times"));
        return info;
    }
}
