/*
 * Keeps a small encrypted list of remembered accounts in one file, chosen through getInstance.
 * read decrypts the file and hands it to the JSON parser, and write turns the list back into JSON,
 * encrypts it and replaces the whole file. saveUser merges a login into the list, deleteUser drops
 * an account, and getUser, getUserNew and getUsers read it back. Each of these holds a lock on the
 * class object around its read or read-modify-write, so they never overlap even across instances.
 * getUser, and saveToPackageUser when called, also copy the list on a background thread to an
 * external-storage path while the default preference "first" is false.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.lm.sdk.download.ThreadManager;
import cn.lm.sdk.entry.User;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.entry.UserInfoList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class UserFileUtil {
    public final static String TAG = "UserFileUtil";
    /**
     * Static, so it names the file of whichever instance was built last; read and write use this
     * current value.
     */
    private static String fileName = "";
    private static UserFileUtil instance = null;

    private UserFileUtil(String file) {
        fileName = file;
    }

    public static UserFileUtil getInstance(String file) {
        try {
            // The cached instance is replaced whenever the stored path does not end with the
            // requested one. For example, a stored "/a/b/u.dat" is kept for "u.dat" but replaced
            // for "v.dat".
            if ((instance == null) || !fileName.endsWith(file)) {
                synchronized (UserFileUtil.class) {
                    instance = new UserFileUtil(file);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return instance;
    }

    /**
     * Stores the credentials through SharedPre first, then rewrites the file so the entry with the
     * highest login count comes first and at most five accounts are kept. Parse or I/O errors are
     * printed and swallowed.
     */
    public synchronized void saveUser(UserInfo userInfo, Context context) {
        if (userInfo == null) {
            return;
        }
        try {
            User user = new User();
            user.setName(userInfo.getUserName());
            user.setPassword(userInfo.getUserPassword());
            SharedPre.setUser(context, user);
            synchronized (UserFileUtil.class) {
                // 把当前读出来的内容写入文件中
                UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(read());
                ArrayList<UserInfo> resultList = new ArrayList<>();
                // A null or empty list goes to the else branch, which starts a new list holding
                // only this user with a count of 1.
                if (userInfoList != null && userInfoList.getUserInfos().size() != 0) {
                    // Scans for the largest login count. Only a strictly larger count replaces the
                    // candidate, so on ties the earliest entry wins; counts A:3, B:5, C:1 give
                    // maxUser B.
                    long maxLogintimes = userInfoList.getUserInfos().get(0).getLoginTimes();
                    UserInfo maxUser = userInfoList.getUserInfos().get(0);
                    for (int i = 1; i < userInfoList.getUserInfos().size(); i++) {
                        long tempLoginTimes = userInfoList.getUserInfos().get(i).getLoginTimes();
                        if (tempLoginTimes > maxLogintimes) {
                            maxLogintimes = tempLoginTimes;
                            maxUser = userInfoList.getUserInfos().get(i);
                        }
                    }
                    // 次数全为0 则将本次用户信息放进首个
                    if (maxLogintimes == 0) {
                        maxUser = userInfo;
                    }
                    boolean sign = false;
                    // If the leader is the user logging in, the stored object is updated in place
                    // with its count plus one and the new password.
                    if (maxUser.getUserName().equals(userInfo.getUserName())) {
                        maxUser.setLoginTimes(maxUser.getLoginTimes() + 1);
                        maxUser.setUserPassword(userInfo.getUserPassword());
                        sign = true;
                    }
                    resultList.add(maxUser);
                    int num = 0;
                    // Otherwise the incoming user goes second, and num counts it so one fewer slot
                    // is left for the rest.
                    if (!sign) {
                        resultList.add(userInfo);
                        num = num + 1;
                    }
                    // Copies the other accounts in stored order and skips the leader's name. num
                    // counts entries after the leader, and additions happen only while num is 0 to
                    // 3, so the list holds at most five. Tracing A:3, B:5, C:1 with C logging in
                    // gives [B:5, C, A:3].
                    for (int i = 0; i < userInfoList.getUserInfos().size(); i++) {
                        if (num <= 3) { // 最多保存5个账号
                            String name = userInfoList.getUserInfos().get(i).getUserName();
                            if (!maxUser.getUserName().equals(name)) {
                                UserInfo info = userInfoList.getUserInfos().get(i);
                                // An old entry for the incoming name is not copied. Its count plus
                                // one goes onto userInfo, which is already in resultList, so C
                                // above ends at 2.
                                if (userInfo.getUserName().equals(name)) {
                                    userInfo.setLoginTimes(info.getLoginTimes() + 1);
                                } else {
                                    resultList.add(info);
                                    num = num + 1;
                                }
                            }
                        }
                    }
                } else {
                    userInfoList = new UserInfoList();
                    userInfo.setLoginTimes(1);
                    resultList.add(userInfo);
                }
                // The whole file is replaced by the new list, so entries beyond the five kept are
                // lost.
                userInfoList.setUserInfos(resultList);
                write(userInfoList.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户信息
     *
     * @param userInfo
     * @param context
     */
    public synchronized void deleteUser(UserInfo userInfo, Context context) {
        if (userInfo == null) {
            return;
        }
        try {
            synchronized (UserFileUtil.class) {
                // 把当前读出来的内容写入文件中
                UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(read());
                if (userInfoList != null && userInfoList.getUserInfos().size() != 0) {
                    for (int i = 0; i < userInfoList.getUserInfos().size(); i++) {
                        String name = userInfoList.getUserInfos().get(i).getUserName();
                        if (userInfo.getUserName().equals(name)) {
                            userInfoList.getUserInfos().remove(i);
                            write(userInfoList.toJson());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first stored entry, which saveUser keeps as the most used account, and passes
     * the list to saveToNewUserInfo. An empty list makes get(0) throw; the throw is caught, so
     * null comes back just as when the parser returns null.
     */
    public UserInfo getUser(Context context) {
        try {
            synchronized (UserFileUtil.class) {
                UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(read());
                if (userInfoList != null) {
                    saveToNewUserInfo(userInfoList, context);
                    return userInfoList.getUserInfos().get(0);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getUser, but without the copy step.
     */
    public UserInfo getUserNew(Context context) {
        try {
            synchronized (UserFileUtil.class) {
                UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(read());
                if (userInfoList != null) {
                    return userInfoList.getUserInfos().get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用户信息迁移
     *
     * @param userInfoList
     * @param context
     */
    private void saveToNewUserInfo(final UserInfoList userInfoList, final Context context) {
        boolean isMove = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first", false);
        if (!isMove) {
            Logger.d("用户迁移中 公共数据库..");
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String data = userInfoList.toJson();
                    try {
                        File newFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/lm/USER.DAT");
                        String path = newFile.getParentFile().getAbsolutePath();
                        File file = new File(path);
                        if (!file.exists() || !file.isDirectory()) {
                            file.mkdirs();
                        }
                        if (!newFile.exists() || !newFile.isFile()) {
                            newFile.createNewFile();
                        }
                        FileWriter writer = new FileWriter(newFile, false);
                        writer.write(new AesUtil().getEncString(data));
                        writer.close();
                        FileUtils.deleteDir(new File(fileName).getParentFile().getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 用户通行证迁移
     *
     * @param userInfoList
     * @param context
     */
    public void saveToPackageUser(final UserInfoList userInfoList, final Context context) {
        boolean isMove = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first", false);
        if (!isMove) {
            Logger.d("用户迁移中到独立系统..");
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String data = userInfoList.toJson();
                    FileWriter writer = null;
                    File newFile = new File(Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "lm_user_info.properties");
                    String path = newFile.getParentFile().getAbsolutePath();
                    File file = new File(path);
                    if (!file.exists() || !file.isDirectory()) {
                        file.mkdirs();
                    }
                    try {
                        if (!newFile.exists() || !newFile.isFile()) {
                            newFile.createNewFile();
                        }
                        writer = new FileWriter(newFile, false);
                        writer.write(new AesUtil().getEncString(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the parsed list itself, or null when parsing yields null or throws.
     */
    public ArrayList<UserInfo> getUsers() {
        try {
            synchronized (UserFileUtil.class) {
                UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(read());
                if (userInfoList != null) {
                    return userInfoList.getUserInfos();
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    private boolean sdcardState() {
        boolean state;
        String satus = Environment.getExternalStorageState();
        if (satus.equals(android.os.Environment.MEDIA_MOUNTED)) {
            state = true;
        } else {
            state = false;
        }
        return state;
    }

    /**
     * Joins the file's lines with no separators, then decrypts the joined text. A missing file
     * gives an empty string. If reading or decrypting throws, whatever content holds at that point
     * is returned.
     */
    private String read() {
        String content = "";

        File file = new File(fileName);
        BufferedReader reader = null;

        if (file.exists() && file.isFile()) {
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                //逐行读取
                while ((line = reader.readLine()) != null) {
                    content += line;
                }
                content = new AesUtil().getDesString(content);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;

    }

    /**
     * Takes the directory as everything up to and including the last '/', creates it and the file
     * if needed, then overwrites the file with the encrypted text. Errors are printed and
     * swallowed, so callers cannot detect a failed write.
     */
    private void write(String data) {
        try {
            Logger.d("write content, fileName==" + fileName);
            File file = new File(fileName);
            String path = fileName.substring(0, fileName.lastIndexOf("/") + 1);
            // 创建文件夹
            File dir = new File(path);
            // 判断文件夹是否存在
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            FileWriter writer;
            writer = new FileWriter(file, false);
            writer.write(new AesUtil().getEncString(data));
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
