package com.sylevel.aliensounds.Services;

/**
 * Told on the main thread when KDDownloadFile has saved its file.
 */
public interface KDDownloadListener {
    /**
     * @param path the directory the file was saved in
     * @param name the file's name
     */
    void onFinish(String path, String name);
}
