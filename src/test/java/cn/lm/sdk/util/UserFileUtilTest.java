/*
 * Exercises the encrypted account store on mounted external storage. UserFileUtil saves accounts,
 * orders them by use, deletes them and returns the newest. FileUtil reads the same store, and on
 * its first read moves it from the per-package file to the shared file. Saved-APK names are
 * checked as well.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.os.Environment;

import cn.lm.sdk.entry.Game;
import cn.lm.sdk.entry.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The encrypted account files: UserFileUtil saves, reads, deletes; FileUtil reads them and moves them. */
@RunWith(RobolectricTestRunner.class)
public class UserFileUtilTest {
    private Context context;
    private File packageFile;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // With storage reported as mounted, both utilities write under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        packageFile = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/lm_user_info.properties");
    }

    private static UserInfo user(String name, String password) {
        UserInfo info = new UserInfo();
        info.setUserName(name);
        info.setUserPassword(password);
        return info;
    }

    private static List<String> names(List<UserInfo> users) {
        List<String> names = new ArrayList<>();
        for (UserInfo info : users) {
            // Each entry is "name:password:loginTimes", so order, latest password and count can
            // all be compared as one string.
            names.add(info.getUserName() + ":" + info.getUserPassword() + ":" + info.getLoginTimes());
        }
        return names;
    }

    @Test
    public void savesMostUsedFirstEncryptedAndDeletes() throws Exception {
        // Debug logging is on while saving, so the log check below sees everything the store would
        // log.
        Logger.setDebuggable(true);
        UserFileUtil store = UserFileUtil.getInstance(packageFile.getAbsolutePath());
        store.saveUser(user("alice", "pw-a1"), context);
        for (int i = 1; i <= 4; i++) {
            store.saveUser(user("bob", "b" + i), context);
        }
        Logger.setDebuggable(false);
        // the SDK's debug log shows no stored password
        assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("pw-a1")));
        // After four saves, bob comes first with his latest password b4 and a count of 3; alice,
        // saved once, follows with a count of 1.
        assertEquals("[bob:b4:3, alice:pw-a1:1]", names(store.getUsers()).toString());
        String onDisk = new String(Files.readAllBytes(packageFile.toPath()), StandardCharsets.UTF_8);
        assertFalse(onDisk.contains("alice"));
        // The file holds no plain account name, and AesUtil.getDesString turns the file text back
        // into text that contains it.
        assertTrue(new AesUtil().getDesString(onDisk).contains("alice"));

        // The password given is empty, so the match is made on the name alone.
        store.deleteUser(user("bob", ""), context);
        assertEquals("[alice:pw-a1:1]", names(store.getUsers()).toString());
        assertEquals("alice", store.getUserNew(context).getUserName());
    }

    @Test
    public void fileUtilReadsTheUserAndMovesTheStoreToTheSharedFile() {
        UserFileUtil.getInstance(packageFile.getAbsolutePath()).saveUser(user("carol", "c1"), context);
        assertEquals("carol", FileUtil.getUserInfo(context).getUserName());
        // the first read moves the accounts to the file all the SDK's games share
        File shared = new File(Environment.getExternalStorageDirectory(), FileUtil.INFO_DIR + FileUtil.QIANXI_USERINF_NEW);
        // The move happens after the read returns, so waitFor polls until the package file is gone
        // and the shared file exists.
        TestBackend.waitFor(() -> !packageFile.exists() && shared.exists());
        assertEquals("carol", FileUtil.getUserInfo(context).getUserName());

        FileUtil.saveUtmaInfo(context, "utma-1");
        assertEquals("utma-1", FileUtil.getUtmaInfo(context));

        // a game's download file is named after the URL's last part, with or without an extension
        Game game = new Game();
        game.id = 7;
        game.name = "g1";
        // The name is the URL's last path part without its extension, then _id_name__.apk;
        // "update.apk" gives "update_7_g1__.apk", and "12345" with no extension gives
        // "12345_7_g1__.apk".
        assertEquals("update_7_g1__.apk", FileUtil.getSavedApkFile(game, "https://dl.example/g1/update.apk").getName());
        assertEquals("12345_7_g1__.apk", FileUtil.getSavedApkFile(game, "https://dl.example/download/12345").getName());
    }
}
