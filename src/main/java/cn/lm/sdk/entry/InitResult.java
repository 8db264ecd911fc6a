package cn.lm.sdk.entry;

import org.json.JSONObject;

/**
 * 初始化结果: the backend's init answer (logos, help address, notices, register screen choice).
 */
public class InitResult {
    /** "1": the logos below replace the built-in ones */
    public String isdisplay;
    private String light_logo;
    private String dark_logo;
    private String left_logo;
    private String right_logo;
    private String login_logo;
    /** 客服地址, parts joined by "_" */
    private String helpUrl;
    private String hongbao;
    /** 登录公告, null when there is none */
    private String loginNotice;
    /** 1: the register form asks for the real name too; 2: a new account gives it right after registering */
    private int regUiCfg;

    /** Reads the decrypted data of the init answer. */
    public InitResult(JSONObject data) {
        isdisplay = data.optString("isdisplay");
        light_logo = data.optString("light_logo");
        dark_logo = data.optString("dark_logo");
        left_logo = data.optString("left_logo");
        right_logo = data.optString("right_logo");
        login_logo = data.optString("login_logo");
        helpUrl = data.optString("help_url");
        hongbao = data.optString("hongbao");
        String notice = data.optString("login_notice");
        loginNotice = notice.length() == 0 ? null : notice;
        regUiCfg = data.optInt("reg_ui_cfg");
    }

    public String getIsdisplay() {
        return isdisplay;
    }

    public String getLight_logo() {
        return light_logo;
    }

    public String getDark_logo() {
        return dark_logo;
    }

    public String getLeft_logo() {
        return left_logo;
    }

    public String getRight_logo() {
        return right_logo;
    }

    public String getLogin_logo() {
        return login_logo;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getHongbao() {
        return hongbao;
    }

    public String getLoginNotice() {
        return loginNotice;
    }

    public int getRegUiCfg() {
        return regUiCfg;
    }
}
