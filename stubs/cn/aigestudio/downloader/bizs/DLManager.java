// A small stand-in for outside code that no registry serves: downloads a url into a file on a
// background thread with HttpURLConnection and reports through a SimpleDListener.
package cn.aigestudio.downloader.bizs;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.aigestudio.downloader.interfaces.SimpleDListener;

public class DLManager {

    /** The status passed to onError when the download fails with an IOException. */
    public static final int ERROR_IO = -1;

    private static DLManager instance;

    private DLManager() {
    }

    /** One manager for the app; the context is not needed by this stand-in. */
    public static synchronized DLManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLManager();
        }
        return instance;
    }

    /**
     * Starts downloading url into dirPath/fileName on a new thread (the directory is made if
     * missing). Callbacks run on that thread: onPrepare, onStart, onProgress..., then onFinish,
     * or onError with the HTTP status (or ERROR_IO), in which case a partial file is deleted.
     * The boolean is accepted for the callers' signature and not used.
     */
    public void dlStart(final String url, final String dirPath, final String fileName,
                        boolean unused, final SimpleDListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, dirPath, fileName, listener);
            }
        }, "DLManager-" + fileName).start();
    }

    private void download(String url, String dirPath, String fileName, SimpleDListener listener) {
        listener.onPrepare();
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        HttpURLConnection conn = null;
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                listener.onError(status, conn.getResponseMessage());
                return;
            }
            // the url after any redirect the connection followed
            String realUrl = conn.getURL().toString();
            listener.onStart(fileName, realUrl, conn.getContentLength());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    listener.onProgress(total);
                }
            } finally {
                out.close();
                in.close();
            }
            listener.onFinish(file);
        } catch (IOException e) {
            if (file.exists()) {
                file.delete();
            }
            listener.onError(ERROR_IO, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
