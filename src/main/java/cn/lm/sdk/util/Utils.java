package cn.lm.sdk.util;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 输入校验及系统属性
 */
public class Utils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_NUMBER = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern LOGIN_NAME = Pattern.compile("^[A-Za-z0-9]{5,20}$");
    private static final Pattern REGISTER_NAME = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{5,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    /**
     * 手机号: 11 digits starting with 13-19
     */
    public static boolean phoneValidation(String mobile) {
        return PHONE.matcher(mobile).matches();
    }

    /**
     * 身份证号: 15 digits, or 17 digits and a digit or X
     */
    public static boolean idNumberValidation(String idNumber) {
        return ID_NUMBER.matcher(idNumber).matches();
    }

    /**
     * 登录用户名: 5-20 letters or digits
     */
    public static boolean usernameValidationForLogin(String userName) {
        return LOGIN_NAME.matcher(userName).matches();
    }

    /**
     * 注册用户名: 5-20 letters and digits, with at least one of each
     */
    public static boolean usernameValidationForRegister(String userName) {
        return REGISTER_NAME.matcher(userName).matches();
    }

    /**
     * 密码: 6-20 letters or digits
     */
    public static boolean passwordValidation(String password) {
        return PASSWORD.matcher(password).matches();
    }

    /**
     * 读取系统属性 (android.os.SystemProperties), defaultValue when it can't be read
     */
    public static String getProperties(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
