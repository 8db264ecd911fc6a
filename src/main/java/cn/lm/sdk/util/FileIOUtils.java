/*
 * Writes a string to a file as UTF-8 and reports the outcome as a boolean instead of throwing.
 * Missing parent directories are created first.
 */
package cn.lm.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件读写工具类
 */
public class FileIOUtils {

    /**
     * 把字符串以 UTF-8 写入文件，覆盖原有内容；所在目录不存在时先创建。
     *
     * @return 写入成功返回 true
     */
    public static boolean writeFileFromString(String filePath, String content) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // A null parent means a bare file name in the current directory, so nothing is created. An
        // existing directory skips mkdirs.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Logger.d("create dir failed: " + dir);
            return false;
        }
        // FileOutputStream without append truncates an existing file. If write or the implicit
        // close throws IOException, the result is false.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
