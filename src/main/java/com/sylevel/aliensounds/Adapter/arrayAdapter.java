/*
 * Holds a file's path and name as a fixed pair; both are set once by the constructor and only read
 * after that.
 */
package com.sylevel.aliensounds.Adapter;

/**
 * A file's path and name.
 */
public class arrayAdapter {
    private final String filePath;
    private final String fileName;

    public arrayAdapter(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
