/*
 * Downloads one file from url to path on the thread that calls run, creating missing parent
 * folders first. Progress, completion and failure go to the optional listener on that same thread.
 * Any exception, a status other than 200 included, is logged and ends in onFailure.
 */
package cn.lm.sdk.download;

import cn.lm.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 小文件下载 (logos and the like) in one go; run it on a worker thread (ThreadManager). The
 * listener is called on that thread.
 */
public class SmallFileDownLoader implements Runnable {

    public interface DownLoadListener {
        /** @param progress percent done, when the size is known */
        void progress(int progress);

        void onComplete();

        void onFailure();
    }

    private final String url;
    private final String path;
    private final DownLoadListener listener;

    public SmallFileDownLoader(String url, String path, DownLoadListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status but 200 becomes an exception, so the catch below reports onFailure
                // instead of writing an error body to the file.
                throw new java.io.IOException("HTTP " + status);
            }
            // This is -1 when the server sends no length; then no progress is reported.
            long total = conn.getContentLength();
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && listener != null) {
                        // Whole percent: total 20000 and done 8192 gives 40. lastPercent keeps the
                        // same value from being sent twice.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.progress(percent);
                        }
                    }
                }
            } finally {
                // Both streams are closed before onComplete, so the file is fully written when the
                // listener reads it.
                out.close();
                in.close();
            }
            if (listener != null) {
                listener.onComplete();
            }
        } catch (Exception e) {
            Logger.d("download failed: " + url + " " + e);
            if (listener != null) {
                listener.onFailure();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
