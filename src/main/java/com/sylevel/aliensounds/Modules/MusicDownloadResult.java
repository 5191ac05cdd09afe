package com.sylevel.aliensounds.Modules;

/**
 * An audio file found in the download folder: its name and its path.
 */
public class MusicDownloadResult {
    private int id;
    private String name;
    private String ringtone;

    public MusicDownloadResult(int id, String name, String ringtone) {
        this.id = id;
        this.name = name;
        this.ringtone = ringtone;
    }

    public String getName() {
        return name;
    }

    /**
     * The file's path.
     */
    public String getRingtone() {
        return ringtone;
    }
}
