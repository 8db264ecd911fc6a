package cn.lm.sdk.util;

/**
 * 本地账号文件的加解密 (AES, see Encryption) with the SDK's own file key.
 */
public class AesUtil {
    private static final String FILE_KEY = "lm_sdk_user_file";

    /**
     * @return the text encrypted for a local file, "" if it can't be
     */
    public String getEncString(String str) {
        return Encryption.encrypt(str, FILE_KEY);
    }

    /**
     * @return the plain text of a local file's content, "" if it can't be read
     */
    public String getDesString(String str) {
        return Encryption.decrypt(str, FILE_KEY);
    }
}
