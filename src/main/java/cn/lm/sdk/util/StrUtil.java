package cn.lm.sdk.util;

/**
 * 字符串工具
 */
public class StrUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return the characters at the even places 0, 2, 4, ... of str
     */
    public static String getEvenStr(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += 2) {
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }
}
