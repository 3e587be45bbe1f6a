/*
 * Stand-in for the Luban image-compression library (top.zibin.luban), which no registry serves.
 * OnCompressListener: the callbacks of one compression, all delivered on the main thread.
 * Written from the app's callers only; the library's other callbacks are left out.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called on the main thread before the file is compressed. */
    void onStart();

    /** Called on the main thread with the compressed file, or the original file when it was skipped. */
    void onSuccess(File file);

    /** Called on the main thread when the file cannot be read, decoded or written. */
    void onError(Throwable e);
}
