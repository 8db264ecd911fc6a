/*
 * Keeps the current JuHe login as one shared object: setters overwrite its fields one by one after
 * a login, getters expose them to the media, and clear returns it to the logged-out state. Each
 * field starts at a non-null value, and no method synchronises access.
 */
package com.gartavia.utils;

/**
 * The logged-in JuHe user. There is one: JuHeSdk fills it at each login and clears it at logout,
 * and the media read the user id from it.
 */
public class JuHeUserInfo {

    /**
     * Created eagerly when the class loads, so getInstance needs no lock and always returns the
     * same object.
     */
    private static final JuHeUserInfo instance = new JuHeUserInfo();

    /**
     * These starting values are the same ones clear writes, so a freshly loaded instance and one
     * after logout look alike.
     */
    private int code = -1;
    private String msg = "";
    private String channel_id = "";
    private String channel_name = "";
    private String channel_userid = "";
    private String juhe_userid = "";
    private String juhe_username = "";
    private String juhe_nickname = "";
    private String juhe_token = "";

    public static JuHeUserInfo getInstance() {
        return instance;
    }

    /**
     * The private constructor keeps instance the only object of this class.
     */
    private JuHeUserInfo() {
    }

    /** Back to no user: code -1 and empty fields. */
    public void clear() {
        code = -1;
        msg = "";
        channel_id = "";
        channel_name = "";
        channel_userid = "";
        juhe_userid = "";
        juhe_username = "";
        juhe_nickname = "";
        juhe_token = "";
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters accept null, so a field set to null stays null until the next set or clear.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_userid() {
        return channel_userid;
    }

    public void setChannel_userid(String channel_userid) {
        this.channel_userid = channel_userid;
    }

    public String getJuhe_userid() {
        return juhe_userid;
    }

    public void setJuhe_userid(String juhe_userid) {
        this.juhe_userid = juhe_userid;
    }

    public String getJuhe_username() {
        return juhe_username;
    }

    public void setJuhe_username(String juhe_username) {
        this.juhe_username = juhe_username;
    }

    public String getJuhe_nickname() {
        return juhe_nickname;
    }

    public void setJuhe_nickname(String juhe_nickname) {
        this.juhe_nickname = juhe_nickname;
    }

    public String getJuhe_token() {
        return juhe_token;
    }

    public void setJuhe_token(String juhe_token) {
        this.juhe_token = juhe_token;
    }
}
