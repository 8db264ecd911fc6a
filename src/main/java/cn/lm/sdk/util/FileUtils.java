package cn.lm.sdk.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Deletes the directory at path with everything in it.
     *
     * @return true when nothing is left at path
     */
    public static boolean deleteDir(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
