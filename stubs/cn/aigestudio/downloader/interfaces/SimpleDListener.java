// A small stand-in for outside code that no registry serves: the download listener that
// DLManager calls; every callback does nothing unless a subclass overrides it.
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public class SimpleDListener {

    /** Called first, before the connection is opened. */
    public void onPrepare() {
    }

    /** Called once the server has answered; fileLength is the Content-Length, or -1 if unknown. */
    public void onStart(String fileName, String realUrl, int fileLength) {
    }

    /** Called after each chunk written, with the number of bytes saved so far. */
    public void onProgress(int progress) {
    }

    /** Called when a download is stopped, with the number of bytes saved so far. */
    public void onStop(int progress) {
    }

    /** Called when the whole file has been saved. */
    public void onFinish(File file) {
    }

    /** Called on an HTTP error status or an I/O failure. */
    public void onError(int status, String error) {
    }
}
