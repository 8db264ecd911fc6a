package cn.lm.sdk.apiAndCallback;

/**
 * 常量
 */
public class Constants {
    /** 支付页面的来源地址 (Referer / base URL of the payment page) */
    public static final String BASIC_GAMECENTER_URL = "https://pay.example/";
}
