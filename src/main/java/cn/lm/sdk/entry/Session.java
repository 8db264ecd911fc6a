package cn.lm.sdk.entry;

import org.json.JSONObject;

/**
 * 登录会话: the signed-in account as the backend's login answer describes it.
 */
public class Session {
    /** the account's id at the backend (user_id) */
    public String sessionId;
    /** the id reported to the game and verified by the fusion layer */
    public String oldId;
    public String userName;
    public String password;
    /** set when the account centre changed the password */
    public String newPassword;
    public String mobile;
    public String email;
    public String gameId;
    /** login time and the backend's sign over id and time */
    public String timestamp;
    public String sign;
    public int age;
    /** 1: real name given */
    public int realNameStatus;
    /** not 0: ask for the real name after login */
    public int loginRealNameCfg;
    public int chargeLimit;
    public int chargeLimitViewCfg;
    /** 1: a guest account */
    public int isVisitor;
    public int attentionHavePrizeStatus;
    /** {"mode":0|1|2,"showtype":0|1}: mode 1 or 2 asks to bind a phone, showtype 0 once a day */
    public JSONObject riskTipsCfg;
}
