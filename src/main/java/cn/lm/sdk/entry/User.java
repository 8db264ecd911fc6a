/*
 * Pairs an account name with a password; neither setter checks or changes its value.
 */
package cn.lm.sdk.entry;

/**
 * 账号名及密码
 */
public class User {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
